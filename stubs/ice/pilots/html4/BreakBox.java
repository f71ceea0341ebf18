// Stand-in for the HTML pilot's renderer: a line break.
package ice.pilots.html4;

/**
 * A br, at the end of the line it ends.
 */
class BreakBox extends CSSBox {

    /**
     * Creates the box of a br element.
     */
    BreakBox(DElement element, CSSStyle css) {
        super(element, css);
    }
}
