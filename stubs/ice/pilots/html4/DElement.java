// Stand-in for the HTML pilot's renderer: an element of the parsed page.
package ice.pilots.html4;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An HTML element with its attributes and children.
 */
class DElement {

    /** The lower-case tag name. */
    String name;

    /** The attributes, lower-case names to values. */
    Hashtable attributes = new Hashtable();

    /** The children: DElements and String text. */
    Vector children = new Vector();

    /** The object an iframe, object or embed element got on its first layout. */
    EmbeddedObject embedded;

    /**
     * Creates an element without attributes or children.
     */
    DElement(String name) {
        this.name = name;
    }

    /**
     * Returns the attribute's value, null when absent.
     */
    String getAttribute(String name) {
        return (String)attributes.get(name);
    }

    /**
     * Returns the attribute as an int, -1 when absent or not a number.
     */
    int getAttributeAsInt(String name) {
        String value = getAttribute(name);
        try {
            return value == null ? -1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Appends an element to the children.
     */
    void appendDChild(DElement child) {
        children.addElement(child);
    }

    /**
     * Returns the first element, depth first from this one, whose attribute (its name, when the
     * attribute is null) has the value; null when there is none.
     */
    DElement find(String attribute, String value) {
        if (value.equals(attribute == null ? name : getAttribute(attribute))) return this;
        for (Enumeration e = children.elements(); e.hasMoreElements(); ) {
            Object child = e.nextElement();
            DElement found = child instanceof DElement ? ((DElement)child).find(attribute, value) : null;
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns the element of that id, null when there is none.
     */
    DElement getElementById(String id) {
        return find("id", id);
    }
}
