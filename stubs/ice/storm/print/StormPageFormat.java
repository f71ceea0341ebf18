// Stand-in for the browser framework: the page settings a print job runs with.
package ice.storm.print;

import java.util.Vector;

/**
 * The paper, margins, scale and options of a print job. New formats are US Letter in points with
 * margins of 72 on every side.
 */
public class StormPageFormat {

    /** Paper size in points. */
    private double pageWidth = 612, pageHeight = 792;

    /** Margins counted anticlockwise from the right: right, top, left, bottom. */
    private double[] margins = {72, 72, 72, 72};

    /** The scale of printed content, 1.0 for full size. */
    private double scale = 1.0;

    /** The print options, all off at first. */
    private boolean scaleToFit, smartPaging, backgroundVisible, printSelected;

    /** The page decorations, which the host adds to. */
    private Vector decorations = new Vector();

    /** True until a printer has paginated for the current settings. */
    private boolean imageableAreaChanged = true;

    /** Returns the paper width. */
    public double getPageWidth() { return pageWidth; }

    /** Returns the paper height. */
    public double getPageHeight() { return pageHeight; }

    /** Returns the paper width less the left and right margins. */
    public double getImageableWidth() { return pageWidth - margins[0] - margins[2]; }

    /** Returns the paper height less the top and bottom margins. */
    public double getImageableHeight() { return pageHeight - margins[1] - margins[3]; }

    /** Returns a margin: 0 right, 1 top, 2 left, 3 bottom. */
    public double getMargin(int side) { return margins[side]; }

    /** Returns the scale. */
    public double getScale() { return scale; }

    /** Sets the scale; a new value flags the imageable area changed. */
    public void setScale(double scale) {
        if (scale != this.scale) imageableAreaChanged = true;
        this.scale = scale;
    }

    /** Tells whether content is scaled to the page width. */
    public boolean isScaleToFitEnabled() { return scaleToFit; }

    /** Turns scale to fit on or off; a change flags the imageable area changed. */
    public void setScaleToFitEnabled(boolean on) {
        if (on != scaleToFit) imageableAreaChanged = true;
        scaleToFit = on;
    }

    /** Tells whether pages are cut at line and table row breaks. */
    public boolean isHtmlSmartPagingEnabled() { return smartPaging; }

    /** Turns smart paging on or off; a change flags the imageable area changed. */
    public void setHtmlSmartPagingEnabled(boolean on) {
        if (on != smartPaging) imageableAreaChanged = true;
        smartPaging = on;
    }

    /** Tells whether backgrounds are printed. */
    public boolean isBackgroundVisible() { return backgroundVisible; }

    /** Turns the printing of backgrounds on or off. */
    public void setBackgroundVisible(boolean on) { backgroundVisible = on; }

    /** Tells whether only the selection is printed. */
    public boolean isPrintSelected() { return printSelected; }

    /** Turns the printing of the selection alone on or off. */
    public void setPrintSelected(boolean on) { printSelected = on; }

    /** Returns the page decorations, of type PageDecoration. */
    public Vector getDecoration() { return decorations; }

    /** Tells whether the content must be paginated again. */
    public boolean hasImageableAreaChanged() { return imageableAreaChanged; }

    /** Sets or clears the flag that the content must be paginated again. */
    public void setImageableAreaChangedFlag(boolean changed) { imageableAreaChanged = changed; }
}
