// Stand-in for the HTML pilot: loads a page and keeps its layout.
package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.Pilot;
import ice.storm.Viewport;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * Shows an HTML page in a viewport.
 */
class ThePilot extends Pilot {

    /** The page's frameset, null when the page has none. */
    FramesetData framesetData;

    /** The layout of the page. */
    private CSSLayout layout;

    /**
     * Makes this the viewport's pilot.
     */
    ThePilot(Viewport viewport) {
        super(viewport);
    }

    /**
     * Loads the page at url and makes its layout, and for a frameset page its frames. A page
     * that can't be read is logged and shown empty.
     */
    void load(URL url) {
        StormData sdata = new StormData(url);
        DDocument doc = new DDocument(this, DOM.getInstance(sdata));
        try {
            Reader in = new InputStreamReader(url.openStream(), "UTF-8");
            try {
                doc = DOM.getInstance(sdata).parse(this, in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Debug.ex(e);
        }
        layout = new CSSLayout(sdata, doc, new CSSMatcher());
        DElement frameset = doc.find(null, "frameset");
        if (frameset != null) framesetData = new FramesetData(new FramesetInfo(this, frameset, url));
    }

    /**
     * Returns the layout of the page.
     */
    CSSLayout getCSSLayout() {
        return layout;
    }
}
