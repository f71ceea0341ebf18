// Stand-in for the HTML pilot's renderer: a box of the layout tree.
package ice.pilots.html4;

import java.awt.Point;

/**
 * A laid-out box; a table row is a plain CSSBox whose children are its cells.
 */
class CSSBox {

    /** The enclosing box, the next sibling and the first child. */
    CSSBox parent, next, first;

    /** The last child, where add appends. */
    private CSSBox last;

    /** The offset in the parent box. */
    int ox, oy;

    /** The size. */
    int width, height;

    /** The element the box shows, null for an anonymous box. */
    DElement element;

    /** The box's style. */
    CSSStyle css;

    /**
     * Creates a box for the element with its style.
     */
    CSSBox(DElement element, CSSStyle css) {
        this.element = element;
        this.css = css;
    }

    /**
     * Returns the first child.
     */
    CSSBox getFirstChild() {
        return first;
    }

    /**
     * Sets p to the sum of the offsets of this box and its ancestors.
     */
    void findAbsolutePosition(Point p) {
        p.setLocation(0, 0);
        for (CSSBox b = this; b != null; b = b.parent) p.translate(b.ox, b.oy);
    }

    /**
     * Appends a child at the offset.
     */
    void add(CSSBox child, int x, int y) {
        child.parent = this;
        child.ox = x;
        child.oy = y;
        if (first == null) first = child;
        else last.next = child;
        last = child;
    }
}
