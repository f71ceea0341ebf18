// Stand-in for the HTML pilot's renderer: the computed style of a box.
package ice.pilots.html4;

import java.awt.Color;

/**
 * The style values the layout and the printer read.
 */
class CSSStyle {

    /** Border widths in px. */
    int border_top_width, border_right_width, border_bottom_width, border_left_width;

    /** Flags; bit 1 marks a document painted through its own viewport (iframe, object, embed). */
    int misc;

    /** The background colour, null for none. */
    Color background;

    /** The page-break-before and page-break-after values. */
    int[] pageBreak = new int[2];

    /**
     * Returns the page break before (side 0) or after (side 1): 1 for always, 2 for avoid, else 0.
     */
    int getPageBreak(int side) {
        return pageBreak[side];
    }
}
