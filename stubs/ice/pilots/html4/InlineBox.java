// Stand-in for the HTML pilot's renderer: an inline element.
package ice.pilots.html4;

/**
 * An inline element (b, i, span, a, ...), one line high, where its first word falls.
 */
class InlineBox extends CSSBox {

    /**
     * Creates the box of an inline element.
     */
    InlineBox(DElement element, CSSStyle css) {
        super(element, css);
    }
}
