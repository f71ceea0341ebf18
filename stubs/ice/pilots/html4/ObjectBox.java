// Stand-in for the HTML pilot's renderer: the box of an embedded document.
package ice.pilots.html4;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * The box of an iframe, object or embed element.
 */
class ObjectBox extends CSSBox {

    /** The object shown in the box. */
    EmbeddedObject embedded;

    /**
     * Creates the box of the element with its style.
     */
    ObjectBox(DElement element, CSSStyle css) {
        super(element, css);
    }

    /**
     * Sets r to the box's absolute position and its size.
     */
    void findAbsolutePosition(Rectangle r) {
        Point p = new Point();
        findAbsolutePosition(p);
        r.setBounds(p.x, p.y, width, height);
    }
}
