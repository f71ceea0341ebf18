// Stand-in for the HTML pilot's renderer: a block and its lines of text.
package ice.pilots.html4;

/**
 * A block box; an anonymous one (no element) holds a run of inline content as lines of text.
 */
class BlockBox extends CSSBox {

    /** The text of the lines. */
    String text = "";

    /** A triple per line: its start and end in text, and its height. */
    int[] lines = new int[0];

    /**
     * Creates a block for the element with its style.
     */
    BlockBox(DElement element, CSSStyle css) {
        super(element, css);
    }
}
