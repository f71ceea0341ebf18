// Stand-in for the HTML pilot's renderer: the frameset of a page.
package ice.pilots.html4;

/**
 * The outermost frameset of a page.
 */
class FramesetData {

    /** The outermost frameset. */
    FramesetInfo frameset;

    /**
     * Creates the data of a frameset.
     */
    FramesetData(FramesetInfo frameset) {
        this.frameset = frameset;
    }

    /**
     * Sizes the frameset and every nested one for the area at x, y.
     */
    void layout(int x, int y, int width, int height) {
        frameset.layout(width, height);
    }
}
