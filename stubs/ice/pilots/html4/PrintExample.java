// Stand-in for the browser's part of a print: the start of this project.
package ice.pilots.html4;

import ice.storm.Viewport;
import ice.storm.print.PageDecoration;
import ice.storm.print.StormPageFormat;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;
import javax.imageio.ImageIO;

/**
 * Prints a page to PNG files, one a page, as the browser drives a print:
 * PrintExample [--smart] [--fit] [--back] [--zoom N] [--select ID] [--whole] PAGE.html OUTDIR
 */
public class PrintExample {

    /**
     * Loads a page into a pilot of a new viewport.
     */
    static ThePilot load(URL page) {
        ThePilot pilot = new ThePilot(new Viewport(null));
        pilot.load(page);
        return pilot;
    }

    /**
     * Makes the printer as the pilot joins it: the first printer lays the page out for print, the
     * second prints that layout with the pilot's frames and embedded documents.
     */
    static ThePrinter printer(ThePilot pilot) {
        CSSLayout l = pilot.getCSSLayout();
        return new ThePrinter(new ThePrinter(l.sdata, l.doc, l.matcher).getCSSLayout(), pilot.getPilotViewport());
    }

    /**
     * Returns a white image of the size with the painting of one page or of the whole page.
     */
    static BufferedImage paint(ThePrinter printer, int page, Dimension size) {
        BufferedImage image = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.black);
        if (page < 0) printer.print(g);
        else printer.printPage(g, page);
        g.dispose();
        return image;
    }

    /**
     * Prints the page given in the arguments.
     */
    public static void main(String[] args) throws IOException {
        StormPageFormat format = new StormPageFormat();
        String select = null;
        int zoom = -1;
        boolean whole = false;
        Vector files = new Vector();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--smart")) format.setHtmlSmartPagingEnabled(true);
            else if (args[i].equals("--fit")) format.setScaleToFitEnabled(true);
            else if (args[i].equals("--back")) format.setBackgroundVisible(true);
            else if (args[i].equals("--zoom")) zoom = Integer.parseInt(args[++i]);
            else if (args[i].equals("--select")) select = args[++i];
            else if (args[i].equals("--whole")) whole = true;
            else files.addElement(args[i]);
        }
        if (files.size() != 2) {
            System.err.println("usage: PrintExample [--smart] [--fit] [--back] [--zoom N] [--select ID] [--whole] PAGE.html OUTDIR");
            System.exit(2);
        }
        ThePilot pilot = load(new File((String)files.elementAt(0)).toURI().toURL());
        File out = new File((String)files.elementAt(1));
        out.mkdirs();
        if (select != null) {
            CSSLayout l = pilot.getCSSLayout();
            l.setSelection(l.doc.getElementById(select));
            format.setPrintSelected(true);
        }
        format.getDecoration().addElement(new PageDecoration("Page {0} of {1}", false));
        ThePrinter printer = printer(pilot);
        printer.setStormPageFormat(format);
        if (zoom >= 0) printer.setZoom(zoom);
        int pages = printer.getPageCount();
        System.out.println(pages + " pages, zoom " + printer.getZoom());
        Dimension paper = new Dimension((int)format.getPageWidth(), (int)format.getPageHeight());
        for (int i = 0; i < Math.max(1, pages); i++) {
            ImageIO.write(paint(printer, i, paper), "png", new File(out, "page-" + (i + 1) + ".png"));
        }
        if (whole) ImageIO.write(paint(printer, -1, printer.getDimension()), "png", new File(out, "whole.png"));
        printer.dispose();
    }
}
