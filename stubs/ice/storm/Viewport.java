// Stand-in for the browser framework: a plain viewport tree, no window behind it.
package ice.storm;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A place where a pilot shows a document; frames and embedded objects are its children.
 */
public class Viewport {

    /** The pilot shown in this viewport. */
    Pilot pilot;

    /** Child viewports in the order made. */
    private Vector children = new Vector();

    /**
     * Creates a viewport, joining the parent's children when the parent is not null.
     */
    public Viewport(Viewport parent) {
        if (parent != null) parent.children.addElement(this);
    }

    /**
     * Returns the pilot shown in this viewport.
     */
    public Pilot getPilot() {
        return pilot;
    }

    /**
     * Returns the child viewports in the order made.
     */
    public Enumeration getChildren() {
        return children.elements();
    }

    /**
     * Adds this viewport, then every descendant, depth first.
     */
    public void getViewAndAllChildren(Vector v) {
        v.addElement(this);
        for (Enumeration e = children.elements(); e.hasMoreElements(); ) {
            ((Viewport)e.nextElement()).getViewAndAllChildren(v);
        }
    }
}
