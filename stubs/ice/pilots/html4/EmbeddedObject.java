// Stand-in for the HTML pilot's renderer: a document embedded by iframe, object or embed.
package ice.pilots.html4;

import ice.storm.Viewport;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

/**
 * A child viewport of the document's pilot viewport, with a pilot of its own that shows the
 * embedded page.
 */
class EmbeddedObject extends Viewport implements ObjectPainter {

    /** The box of the layout that laid the object out last. */
    ObjectBox box;

    /**
     * Creates the object under parent and loads the source into its own pilot.
     */
    EmbeddedObject(Viewport parent, URL source) {
        super(parent);
        new ThePilot(this).load(source);
    }

    /**
     * Returns the box of the last layout.
     */
    ObjectBox getBox() {
        return box;
    }

    /**
     * Returns null: the stand-in puts no pilot on a screen.
     */
    Component getPilotComponent() {
        return null;
    }

    /**
     * Draws the object's frame.
     */
    public void paint(Graphics g) {
        g.setColor(Color.gray);
        g.drawRect(0, 0, box.width - 1, box.height - 1);
    }
}
