// Stand-in for the HTML pilot's renderer: what paints an object's box.
package ice.pilots.html4;

import java.awt.Graphics;

/**
 * Paints an object into its box.
 */
interface ObjectPainter {

    /**
     * Paints the object, g's origin at the object's corner.
     */
    void paint(Graphics g);
}
