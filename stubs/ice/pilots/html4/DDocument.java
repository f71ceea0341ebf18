// Stand-in for the HTML pilot's renderer: the root of a parsed page.
package ice.pilots.html4;

/**
 * A parsed page, shown by a pilot.
 */
class DDocument extends DElement {

    /** The pilot that shows the page. */
    private ThePilot pilot;

    /**
     * Creates an empty document of the DOM for the pilot.
     */
    DDocument(ThePilot pilot, DOM dom) {
        super("#document");
        this.pilot = pilot;
    }

    /**
     * Returns the pilot that shows the page.
     */
    ThePilot getPilot() {
        return pilot;
    }
}
