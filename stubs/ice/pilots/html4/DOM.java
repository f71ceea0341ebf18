// Stand-in for the HTML pilot's renderer: parses a page with the JDK's HTML parser.
package ice.pilots.html4;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Stack;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Turns HTML into a tree of DElements and text.
 */
class DOM {

    /**
     * Returns the one DOM of the page.
     */
    static DOM getInstance(StormData sdata) {
        if (sdata.dom == null) sdata.dom = new DOM();
        return sdata.dom;
    }

    /**
     * Parses the page into a document of DElements (lower-case names) and String text, white
     * space runs collapsed; the text of head, title, script and style is dropped.
     */
    DDocument parse(ThePilot pilot, Reader in) throws IOException {
        final DDocument doc = new DDocument(pilot, this);
        final Stack open = new Stack();
        open.push(doc);
        new ParserDelegator().parse(in, new HTMLEditorKit.ParserCallback() {
            /** The depth inside a dropped element. */
            int dropped = 0;

            /** Opens an element, or counts the depth inside a dropped one. */
            public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                if (dropped > 0 || t == HTML.Tag.HEAD || t == HTML.Tag.SCRIPT || t == HTML.Tag.STYLE) {
                    dropped++;
                } else {
                    open.push(append(t, a));
                }
            }

            /** Closes the open element. */
            public void handleEndTag(HTML.Tag t, int pos) {
                if (dropped > 0) dropped--;
                else if (open.size() > 1) open.pop();
            }

            /** Appends an element without content. */
            public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                // an end tag the parser does not know comes with the endtag attribute
                if (dropped == 0 && !a.isDefined(HTML.Attribute.ENDTAG)) append(t, a);
            }

            /** Appends text to the open element. */
            public void handleText(char[] data, int pos) {
                if (dropped == 0) {
                    ((DElement)open.peek()).children.addElement(new String(data).replaceAll("\\s+", " "));
                }
            }

            /** Appends a new element to the open one. */
            private DElement append(HTML.Tag t, MutableAttributeSet a) {
                DElement e = new DElement(t.toString().toLowerCase());
                for (Enumeration n = a.getAttributeNames(); n.hasMoreElements(); ) {
                    Object name = n.nextElement();
                    e.attributes.put(name.toString().toLowerCase(), a.getAttribute(name).toString());
                }
                ((DElement)open.peek()).appendDChild(e);
                return e;
            }
        }, true);
        return doc;
    }
}
