// Stand-in for the HTML pilot's renderer: a frameset element and its frames.
package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.Viewport;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A frameset: its frames, each a Viewport with a pilot of its own, and nested framesets.
 */
class FramesetInfo {

    /** A Viewport per frame, a FramesetInfo per nested frameset. */
    Vector children = new Vector();

    /** A FramesDivider per child. */
    Vector framesetDividers = new Vector();

    /** The width and height of each child, two entries a child. */
    int[] viewportSizes;

    /** 2 for cols (left to right), 1 for rows (top to bottom). */
    private int orientation;

    /** The divider width. */
    private int border;

    /** The cols or rows entries. */
    private Vector sizes = new Vector();

    /**
     * Reads the frameset element; each frame gets a Viewport under the pilot's, with a pilot
     * loading its src resolved against base.
     */
    FramesetInfo(ThePilot pilot, DElement frameset, URL base) {
        String list = frameset.getAttribute("cols");
        orientation = list != null ? 2 : 1;
        if (list == null) list = frameset.getAttribute("rows");
        for (StringTokenizer t = new StringTokenizer(list == null ? "" : list, ","); t.hasMoreTokens(); ) {
            sizes.addElement(t.nextToken().trim());
        }
        border = frameset.getAttributeAsInt("border");
        if (border < 0) border = 4;
        for (Enumeration e = frameset.children.elements(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            if (!(o instanceof DElement)) continue;
            DElement child = (DElement)o;
            if (child.name.equals("frameset")) {
                children.addElement(new FramesetInfo(pilot, child, base));
            } else if (child.name.equals("frame")) {
                try {
                    URL source = new URL(base, child.getAttribute("src"));
                    Viewport viewport = new Viewport(pilot.getPilotViewport());
                    new ThePilot(viewport).load(source);
                    children.addElement(viewport);
                } catch (MalformedURLException x) {
                    Debug.ex(x);
                    continue;
                }
            } else {
                continue;
            }
            framesetDividers.addElement(orientation == 2 ? new FramesDivider(border, 0) : new FramesDivider(0, border));
        }
        viewportSizes = new int[2 * children.size()];
    }

    /**
     * Returns 2 for cols, 1 for rows.
     */
    int getOrientation() {
        return orientation;
    }

    /**
     * Sizes the children and nested framesets for an area: px entries (100), percent entries
     * (30%) of it, and shares (*, 2*) of what the others and the dividers leave.
     */
    void layout(int width, int height) {
        int n = children.size();
        int[] length = new int[n];
        int left = (orientation == 2 ? width : height) - Math.max(0, n - 1) * border;
        int all = left;
        int shares = 0;
        for (int i = 0; i < n; i++) {
            String size = i < sizes.size() ? (String)sizes.elementAt(i) : "*";
            if (size.endsWith("*")) {
                length[i] = -Math.max(1, CSSMatcher.px(size));
                shares -= length[i];
                continue;
            }
            length[i] = size.endsWith("%") ? all * CSSMatcher.px(size) / 100 : CSSMatcher.px(size);
            left -= length[i];
        }
        for (int i = 0; i < n; i++) {
            if (length[i] < 0) length[i] = Math.max(0, left * -length[i] / shares);
            viewportSizes[2 * i] = orientation == 2 ? length[i] : width;
            viewportSizes[2 * i + 1] = orientation == 2 ? height : length[i];
            if (children.elementAt(i) instanceof FramesetInfo) {
                ((FramesetInfo)children.elementAt(i)).layout(viewportSizes[2 * i], viewportSizes[2 * i + 1]);
            }
        }
    }
}
