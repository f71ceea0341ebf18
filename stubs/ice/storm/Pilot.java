// Stand-in for the browser framework: a pilot is what shows one kind of document in a viewport.
package ice.storm;

/**
 * Shows a document in a viewport.
 */
public abstract class Pilot {

    /** The viewport this pilot shows its document in. */
    private Viewport viewport;

    /**
     * Makes this the viewport's pilot.
     */
    protected Pilot(Viewport viewport) {
        this.viewport = viewport;
        viewport.pilot = this;
    }

    /**
     * Returns the viewport this pilot shows its document in.
     */
    public Viewport getPilotViewport() {
        return viewport;
    }
}
