/*
 * Checks ThePrinter's pagination and painting against small HTML pages written to a temporary
 * folder. Each test writes a page, loads it and builds its printer through PrintExample, and
 * applies a StormPageFormat. It then either reads the page rectangles back from the printer's
 * private pageLayoutCache by reflection, or paints a page into an image and counts pixels in
 * chosen regions. Positions are in points on a 612 by 792 paper, and the blank-margin checks
 * expect 72-point margins. That leaves a content area 468 wide and 648 tall.
 */
package ice.pilots.html4;

import static org.junit.jupiter.api.Assertions.*;

import ice.storm.print.PageDecoration;
import ice.storm.print.StormPageFormat;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Prints pages through ThePilot and ThePrinter joined as PrintExample joins them.
 */
class ThePrinterTest {

    /** Where the test pages are written. */
    @TempDir
    static File dir;

    /** The paper in points. */
    static final Dimension PAPER = new Dimension(612, 792);

    /** Writes a page of that name and returns its address. */
    static URL write(String name, String html) throws Exception {
        // All tests share the one static temp folder, so callers must give each page its own name.
        File page = new File(dir, name);
        FileWriter out = new FileWriter(page);
        out.write(html);
        out.close();
        return page.toURI().toURL();
    }

    /** Writes a page and returns the printer of it with the format applied. */
    static ThePrinter print(String html, StormPageFormat format) throws Exception {
        // The name carries System.nanoTime so that pages written by repeated calls don't overwrite
        // each other in the shared folder.
        ThePrinter printer = PrintExample.printer(PrintExample.load(write("p" + System.nanoTime() + ".html", html)));
        printer.setStormPageFormat(format);
        // The format is set first, and getPageCount's result is dropped: the call runs pagination
        // at that format before callers read pages or paint.
        printer.getPageCount();
        return printer;
    }

    /** Returns a format with smart paging and backgrounds set. */
    static StormPageFormat format(boolean smart, boolean back) {
        StormPageFormat format = new StormPageFormat();
        format.setHtmlSmartPagingEnabled(smart);
        format.setBackgroundVisible(back);
        return format;
    }

    /** Returns page i's corners in document coordinates: top left, top right, bottom left, bottom right. */
    static Point[] page(ThePrinter printer, int i) throws Exception {
        // Reads the private pageLayoutCache by reflection, a Vector holding one Point[] of four
        // corners per page. Renaming that field in ThePrinter breaks every test that calls page().
        Field cache = ThePrinter.class.getDeclaredField("pageLayoutCache");
        cache.setAccessible(true);
        return (Point[])((Vector)cache.get(printer)).elementAt(i);
    }

    /** Counts the pixels of the colour (or, with -1, not white) in the rectangle. */
    static int count(BufferedImage image, int x, int y, int w, int h, int rgb) {
        int n = 0;
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                // The mask drops the alpha byte so that only the RGB value is compared. The
                // rectangle must lie inside the image, as getRGB throws for points outside it.
                int p = image.getRGB(i, j) & 0xffffff;
                // With rgb -1, every non-white pixel counts, so ink of any colour or shade is
                // caught.
                if (rgb < 0 ? p != 0xffffff : p == rgb) n++;
            }
        }
        return n;
    }

    /** Returns the first box of the class, depth first. */
    static CSSBox find(CSSBox box, Class type) {
        // Preorder walk over the first and next links. It returns null when no box in the tree is
        // of that class.
        if (type.isInstance(box)) return box;
        for (CSSBox c = box.first; c != null; c = c.next) {
            CSSBox found = find(c, type);
            if (found != null) return found;
        }
        return null;
    }

    /** Returns the height of one line of text at the default print zoom. */
    static int line() throws Exception {
        // A one-word paragraph lays out as a single line, so the whole document's height is one
        // line's height at the printer's default zoom.
        return print("<p>x</p>", format(false, false)).getDimension().height;
    }

    /** Returns n lines of text. */
    static String lines(int n) {
        StringBuffer s = new StringBuffer();
        // Each line ends in a br, so the page holds n lines, each one line high.
        for (int i = 0; i < n; i++) s.append("line ").append(i).append("<br>");
        return s.toString();
    }

    /** The start prints the README's example to a PNG a page and the whole page. */
    @Test
    void startWritesEveryPageAndTheWholePage() throws Exception {
        File out = new File(dir, "start");
        // The relative example path needs the project folder as the working directory. The example
        // is expected to give at least two page images plus the whole-page image.
        PrintExample.main(new String[] {"--smart", "--whole", "examples/page.html", out.getPath()});
        assertTrue(new File(out, "page-1.png").exists());
        assertTrue(new File(out, "page-2.png").exists());
        assertTrue(new File(out, "whole.png").exists());
    }

    /** Without smart paging, pages are cut at the imageable height and tile the page. */
    @Test
    void plainCutsTileThePageAtTheImageableHeight() throws Exception {
        ThePrinter printer = print(lines(100), format(false, false));
        int height = printer.getDimension().height;
        // (height + 647) / 648 rounds up: a page 1300 tall needs (1300 + 647) / 648 = 3 pages. 648
        // is the 792-point paper less two 72-point margins, and 468 is 612 less the same two
        // margins.
        assertEquals((height + 647) / 648, printer.getPageCount());
        for (int i = 0; i < printer.getPageCount(); i++) {
            // Corner 0 is the top left and corner 2 the bottom left, so consecutive pages meet
            // exactly, with no overlap or gap. Corner 1's x is the right edge at the imageable
            // width.
            assertEquals(648 * i, page(printer, i)[0].y);
            assertEquals(648 * (i + 1), page(printer, i)[2].y);
            assertEquals(468, page(printer, i)[1].x);
        }
    }

    /** page-break-before and page-break-after: always start a new page there. */
    @Test
    void forcedBreaksStartNewPages() throws Exception {
        ThePrinter printer = print("<p>a</p><p style='page-break-before: always'>b</p>"
            + "<p style='page-break-after: always'>c</p><p>d</p>", format(false, false));
        int line = line();
        // Paragraph a alone fills page 0. The break before b starts page 1 one line down, and the
        // break after c starts page 2 with d, three one-line paragraphs down.
        assertEquals(3, printer.getPageCount());
        assertEquals(line, page(printer, 1)[0].y);
        assertEquals(3 * line, page(printer, 2)[0].y);
    }

    /** Smart paging cuts at line breaks, and at a table row within a tenth of a page above. */
    @Test
    void smartPagingCutsAtLinesAndPrefersATableRowNearTheCut() throws Exception {
        int line = line();
        // k lines reach at most 600, just short of the plain cut at 648. For a 15-point line, k is
        // 40, and the one-row table ends at 615. That is 33 above the cut, inside a tenth of a
        // page (64.8).
        int k = 600 / line;
        ThePrinter printer = print(lines(k) + "<table border=0 cellspacing=0><tr><td>row</td></tr></table>"
            + lines(100), format(true, false));
        // With no border or spacing, the single row is one line high, so the table ends one line
        // below the k lines.
        int tableBottom = (k + 1) * line;
        assertEquals(tableBottom, page(printer, 0)[2].y);
        int bottom = page(printer, 1)[2].y;
        // Page 1's cut falls a whole number of lines after page 0's, at the last line break that
        // fits within 648, so it is less than one line short of a full page.
        assertEquals(0, (bottom - tableBottom) % line);
        assertTrue(bottom <= tableBottom + 648 && bottom > tableBottom + 648 - line);
        // without smart paging the cut is the imageable height
        assertEquals(648, page(print(lines(k) + lines(100), format(false, false)), 0)[2].y);
    }

    /** A table wider than the page is split into column pages at its columns' edges. */
    @Test
    void smartPagingSplitsAWideTableIntoColumnPagesAtItsColumns() throws Exception {
        ThePrinter printer = print("<table width=1500 border=2 cellspacing=3><tr><td>a</td><td>b</td><td>c</td></tr></table>",
            format(true, false));
        // Walks from the table to its first row group, that group's first row and the row's first
        // cell. cell.ox is relative to the row, and it equals the page x only because the table,
        // the row group and the row all sit at x 0 in their parents.
        CSSBox cell = ((TableRowGroupBox)find(printer.getCSSLayout().topBox, TableBox.class).first).firstRow.first;
        // Three columns give three column pages. Page 0 ends at the first cell's right edge, page
        // 1 picks up there and ends at the second cell's right edge, and page 2 reaches past the
        // laid-out width.
        assertEquals(3, printer.getPageCount());
        assertEquals(0, page(printer, 0)[0].x);
        assertEquals(cell.ox + cell.width, page(printer, 0)[1].x);
        assertEquals(cell.ox + cell.width, page(printer, 1)[0].x);
        assertEquals(cell.next.ox + cell.next.width, page(printer, 1)[1].x);
        assertTrue(page(printer, 2)[1].x >= printer.getDimension().width);
        // without smart paging the table is cut at the page width
        assertEquals(1, print("<table width=1500><tr><td>a</td></tr></table>", format(false, false)).getPageCount());
    }

    /** setZoom repaginates at the new scale; scale to fit brings a wide page to the page width. */
    @Test
    void zoomRepaginatesAndScaleToFitBringsAWidePageToThePageWidth() throws Exception {
        ThePrinter printer = print(lines(60), format(false, false));
        int pages = printer.getPageCount();
        int height = printer.getDimension().height;
        // The expected 394 is 512 * 197 / 256, the same ratio to 256 as the default print zoom of
        // 197. Doubling the scale makes the page well over one and a half times as tall and adds
        // pages.
        printer.setZoom(512);
        assertEquals(394, printer.getZoom());
        assertTrue(printer.getDimension().height > 3 * height / 2);
        assertTrue(printer.getPageCount() > pages);

        StormPageFormat fit = format(false, false);
        fit.setScaleToFitEnabled(true);
        printer = print("<table width=936><tr><td>wide</td></tr></table>", fit);
        // The 936-point table is twice the 468 imageable width, so scale to fit is expected to
        // pick zoom 128, half of 256. Then 936 * 128 / 256 = 468.
        assertEquals(128, printer.getZoom());
        assertEquals(468, printer.getDimension().width);
    }

    /** printPage paints its page inside the margins with the footer; no page prints a message. */
    @Test
    void printPagePaintsContentInTheMarginsClippedWithTheFooter() throws Exception {
        StormPageFormat format = format(false, false);
        // The footer, with its {0} and {1} placeholders, is expected in the band from y 740 to
        // 770, below the content area.
        format.getDecoration().addElement(new PageDecoration("Page {0} of {1}", false));
        ThePrinter printer = print(lines(100), format);
        for (int i = 0; i < 2; i++) {
            BufferedImage image = PrintExample.paint(printer, i, PAPER);
            // The checks look for ink at the top left of the content area, blank left and top
            // margins, and a blank band from 720, where the 648 of content ends. They also look
            // for footer ink near the bottom centre, on each of the first two pages.
            assertTrue(count(image, 72, 72, 100, 20, -1) > 0);
            assertEquals(0, count(image, 0, 0, 72, 792, -1) + count(image, 0, 0, 612, 72, -1));
            assertEquals(0, count(image, 0, 720, 612, 20, -1));
            assertTrue(count(image, 250, 740, 112, 30, -1) > 0);
        }
        // An empty document still paints page 0, with ink expected in a band near the middle of
        // the paper, 234 to 384 across and 310 to 330 down.
        BufferedImage empty = PrintExample.paint(print("", format), 0, PAPER);
        assertTrue(count(empty, 234, 310, 150, 20, -1) > 0);
    }

    /** print paints the whole page in one image. */
    @Test
    void printPaintsTheWholePageUnpaginated() throws Exception {
        ThePrinter printer = print(lines(100), format(false, false));
        Dimension size = printer.getDimension();
        // Page -1 asks for the whole unpaginated page at its full laid-out size. Ink in the
        // bottom-left corner shows that lines past the 648 cut are painted.
        BufferedImage image = PrintExample.paint(printer, -1, size);
        assertTrue(size.height > 2 * 648);
        assertTrue(count(image, 0, size.height - 30, 50, 30, -1) > 0);
        // a printer built without a viewport paints the page alone
        CSSLayout l = PrintExample.load(write("alone.html", "<p>alone</p>")).getCSSLayout();
        // This printer is built straight from the layout's data, document and matcher, not through
        // PrintExample.printer.
        printer = new ThePrinter(l.sdata, l.doc, l.matcher);
        assertTrue(count(PrintExample.paint(printer, -1, printer.getDimension()), 0, 0, 50, 10, -1) > 0);
    }

    /** Each frame is painted in its own rectangle, gray gaps between. */
    @Test
    void framesArePaintedInTheirOwnRectanglesWithGrayGaps() throws Exception {
        // examples/frames.html is read from the project folder. getPageCount runs before painting,
        // as it does in print().
        ThePrinter printer = PrintExample.printer(PrintExample.load(new File("examples/frames.html").toURI().toURL()));
        printer.getPageCount();
        BufferedImage image = PrintExample.paint(printer, 0, PAPER);
        int gray = 0xc0c0c0;
        // 100 px, a share of 360 and two shares, 4 px gaps
        assertEquals(400, count(image, 72 + 100, 300, 4, 100, gray));
        assertEquals(400, count(image, 72 + 224, 300, 4, 100, gray));
        // the third frame's text wraps within its 240 px
        assertTrue(count(image, 300 + 130, 72, 100, 40, 0) > 0);
        // the nested rows frameset: 30% of 644, then a gap
        assertTrue(count(image, 176, 72 + 197, 100, 30, 0) > 0);
    }

    /** An iframe's page is painted inside the iframe's box. */
    @Test
    void embeddedDocumentsArePaintedInsideTheirBoxes() throws Exception {
        write("inner.html", "<p>inner text</p>");
        ThePrinter printer = print("<body><iframe src='inner.html' width=200 height=100></iframe><p>after</p>", format(false, false));
        BufferedImage image = PrintExample.paint(printer, 0, PAPER);
        // The 200 by 100 iframe is scaled by the default print zoom, 197 of 256, which gives 153
        // by 76.
        int w = 200 * 197 / 256, h = 100 * 197 / 256;
        // Inner text is expected just inside the box's top left, and a gray line along its bottom
        // edge should cover more than half the width.
        assertTrue(count(image, 72 + 2, 72 + 2, w - 4, 20, 0) > 0);
        assertTrue(count(image, 72, 72 + h - 1, w, 1, 0x808080) > w / 2);
    }

    /** Print selected prints the selection alone, with its background; an unknown id prints all. */
    @Test
    void printSelectedPrintsTheSelectionWithItsBackgroundOrAllWhenNotFound() throws Exception {
        String html = lines(100) + "<div id='s' style='background-color: #ff0000'>selected</div>";
        // Pass 0 selects by an id the page lacks, so the whole page prints, on three pages. Pass 1
        // selects the red div, which fits on one page by itself.
        for (int found = 0; found < 2; found++) {
            ThePilot pilot = PrintExample.load(write("select" + found + ".html", html));
            // The selection is set on the pilot's layout before the printer is made from the
            // pilot. Backgrounds are on, so the red fill is expected to print.
            pilot.getCSSLayout().setSelection(pilot.getCSSLayout().doc.getElementById(found == 1 ? "s" : "none"));
            StormPageFormat format = format(false, true);
            format.setPrintSelected(true);
            ThePrinter printer = PrintExample.printer(pilot);
            printer.setStormPageFormat(format);
            assertEquals(found == 1 ? 1 : 3, printer.getPageCount());
            if (found == 1) {
                assertTrue(count(PrintExample.paint(printer, 0, PAPER), 72, 72, 468, 10, 0xff0000) > 0);
            }
        }
    }

    /** Backgrounds are printed only when the format asks. */
    @Test
    void backgroundsArePrintedOnlyWhenTheFormatAsks() throws Exception {
        String html = "<div bgcolor='#00ff00'>x</div>";
        // The same green div is printed twice, with backgrounds off and then on. Only the format's
        // flag differs between the two runs.
        assertEquals(0, count(PrintExample.paint(print(html, format(false, false)), 0, PAPER), 72, 72, 468, 10, 0x00ff00));
        assertTrue(count(PrintExample.paint(print(html, format(false, true)), 0, PAPER), 72, 72, 468, 10, 0x00ff00) > 0);
    }

    /** A painter that is a Component is printed with printAll. */
    @Test
    void paintCallbackPrintsAComponentPainter() throws Exception {
        // A one-element array lets the local class record the call, since a local class can
        // capture only effectively final locals.
        final boolean[] printed = new boolean[1];
        /** Records printAll. */
        class Painter extends Component implements ObjectPainter {
            /** Records the call. */
            public void printAll(Graphics g) {
                printed[0] = true;
            }
        }
        ThePrinter printer = print("<p>x</p>", format(false, false));
        // Component's own paint(Graphics) serves as ObjectPainter's paint. So printed turns true
        // only if paintCallback uses printAll for a painter that is a Component.
        printer.paintCallback(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics(), new Painter());
        assertTrue(printed[0]);
    }

    /** dispose releases the layout. */
    @Test
    void disposeReleasesTheLayout() throws Exception {
        ThePrinter printer = print("<p>x</p>", format(false, false));
        printer.dispose();
        // After dispose, the printer reports a zero size and its layout has no box tree, while
        // getCSSLayout still returns that layout.
        assertEquals(new Dimension(0, 0), printer.getDimension());
        assertNull(printer.getCSSLayout().topBox);
    }
}
