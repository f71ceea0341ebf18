// Stand-in for the browser framework: a header or footer line on each printed page.
package ice.storm.print;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.MessageFormat;

/**
 * A line of text centred in the top or bottom margin of each page, such as "Page {0} of {1}".
 */
public class PageDecoration {

    /** The MessageFormat pattern: {0} the page number, {1} the number of pages. */
    private String pattern;

    /** True for the top margin, false for the bottom one. */
    private boolean top;

    /**
     * Creates a decoration for the top or the bottom margin.
     */
    public PageDecoration(String pattern, boolean top) {
        this.pattern = pattern;
        this.top = top;
    }

    /**
     * Draws the text for the zero based page number centred across the page, in the middle of
     * its margin.
     */
    public void paint(Graphics g, int pageNumber, int numberOfPages, StormPageFormat pf) {
        String text = MessageFormat.format(pattern,
            new Object[] {new Integer(pageNumber + 1), new Integer(numberOfPages)});
        FontMetrics fm = g.getFontMetrics();
        double middle = top ? pf.getMargin(1) / 2 : pf.getPageHeight() - pf.getMargin(3) / 2;
        g.drawString(text, (int)(pf.getPageWidth() - fm.stringWidth(text)) / 2,
            (int)middle + fm.getAscent() / 2);
    }
}
