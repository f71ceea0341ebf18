// Stand-in for the HTML pilot's renderer: what a loaded page shares between its parts.
package ice.pilots.html4;

import java.net.URL;

/**
 * The data of one loaded page.
 */
class StormData {

    /** The page's address; frame, iframe and object sources resolve against it. */
    URL base;

    /** The page's one DOM, made by DOM.getInstance. */
    DOM dom;

    /**
     * Creates the data of the page at base.
     */
    StormData(URL base) {
        this.base = base;
    }
}
