// Stand-in for the browser framework: what the browser's print dialog drives.
package ice.storm.print;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A print job of one document: its page format, page count and the calls the browser makes.
 */
public abstract class AbstractStormPrinter {

    /** The page format the job prints with. */
    protected StormPageFormat pageFormat = new StormPageFormat();

    /** The number of pages the last pagination found. */
    protected int numberOfPages;

    /** The page being printed, -1 before the first. */
    protected int currentPageIndex = -1;

    /**
     * Sets the page format the job prints with.
     */
    public void setStormPageFormat(StormPageFormat pageFormat) {
        this.pageFormat = pageFormat;
    }

    /** Paginates when needed and returns the number of pages. */
    public abstract int getPageCount();

    /** Paints one page, numbered from 0. */
    public abstract void printPage(Graphics g, int pageNumber);

    /** Paints the whole document unpaginated. */
    public abstract void print(Graphics g);

    /** Returns the size of the whole document. */
    public abstract Dimension getDimension();

    /** Returns the zoom, 256 for full size. */
    public abstract int getZoom();

    /** Sets the zoom, 256 for full size. */
    public abstract void setZoom(int zoom);

    /** Releases what the job holds. */
    public abstract void dispose();
}
