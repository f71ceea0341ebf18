// Stand-in for the HTML pilot's renderer: the gap after a frame.
package ice.pilots.html4;

/**
 * The gap after a frame: x between columns, y between rows.
 */
class FramesDivider {

    /** The gap's width across columns and across rows. */
    int x_width, y_width;

    /**
     * Creates a divider of those widths.
     */
    FramesDivider(int x_width, int y_width) {
        this.x_width = x_width;
        this.y_width = y_width;
    }
}
