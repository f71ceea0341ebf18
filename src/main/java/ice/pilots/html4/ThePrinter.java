package ice.pilots.html4;

import ice.debug.Debug;
import ice.storm.Viewport;
import ice.storm.print.AbstractStormPrinter;
import ice.storm.print.PageDecoration;
import ice.storm.print.StormPageFormat;
import ice.util.Defs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Paints a Java 2 Platform Printing job based on a CSSLayout tree
 */
class ThePrinter extends AbstractStormPrinter {



    /**
     * A correction factor applied to the scale of printed content, read from the
     * "ice.pilots.html4.printScaleAdjustment" property as a percentage.
     */
    private static final double ZOOM_ADJUSTMENT_FACTOR = Defs.intProperty ("ice.pilots.html4.printScaleAdjustment", 77) / 100.;

    /**
     * Contains a cached vector of the page layout for the current doc.
     * Establisted in getPageCount();
     */
    private Vector pageLayoutCache = new Vector();

    /**
     * Displays the document to be printed (or viewed in preview as is the case for this component)
     */
    private HTMLDocument htmlDocument;

    /**
     * A vector filled with elements of type <code>PageBreak</code>.
     * These represent natural page breaks.
     * getPageCount() sets this vector to null once pagination is done.
     */
    private Vector naturalPageBreaks = new Vector();

    /**
     * A vector filled with elements of type <code>Integer</code>.
     * These represent forced/style determined page breaks.
     * getPageCount() sets this vector to null once pagination is done.
     */
    private Vector forcedPageBreaks = new Vector();

    /**
     * Contains table pagebreaks (used to allow width breaks!!!).
     */
    private Vector naturalTablePageBreaks = new Vector();

    /**
     * This is the reference width for scale-to-fit, assigned by every constructor after its layout.
     */
    private int originalWidth = 0;

    /**
     * Set only by the viewport constructor.
     */
    private Viewport viewport = null;

    /**
     * The viewport constructor fills this with the viewport and all its children; beyond that,
     * only dispose() uses it.
     */
    private Vector viewports = null;

    /**
     * The zoom level that will be used for paint operations.
     * The scale value is is 256 based.  See [CSSBox] declaration for more information.
     */
    private int zoom = (int)Math.round (256 * ZOOM_ADJUSTMENT_FACTOR);

    /**
     * Creates a printer for the given document and lays it out for the imageable area.
     */
    protected ThePrinter (StormData sdata, DDocument doc, CSSMatcher matcher) {
        // create a printable html document
        htmlDocument = new HTMLDocument (this, sdata, doc, matcher);
        htmlDocument.layout((int)super.pageFormat.getImageableWidth(), (int)super.pageFormat.getImageableHeight());
        // Captured from this first layout; scale-to-fit divides the imageable width by it.
        this.originalWidth = htmlDocument.getWidth();
    }

    /**
     * Creates a printer for an existing print layout.
     */
    protected ThePrinter (CSSLayout layout) {
        // create a printable html document
        this.htmlDocument = (HTMLDocument)layout;
        htmlDocument.setPrintBack(super.pageFormat.isBackgroundVisible());
        htmlDocument.layout((int)super.pageFormat.getImageableWidth(), (int)super.pageFormat.getImageableHeight());
        this.originalWidth = htmlDocument.getWidth();
    }

    /**
     * Creates a printer for an existing print layout shown in the given viewport,
     * including its child viewports.
     */
    protected ThePrinter(CSSLayout layout, Viewport viewport) {
        this.viewports = new Vector();
        viewport.getViewAndAllChildren(this.viewports);
        this.viewport = viewport;
        // create a printable html document
        this.htmlDocument = (HTMLDocument)layout;
        // A frameset owned by the pilot is laid out at the imageable size before the document
        // itself.
        if(viewport.getPilot() instanceof ThePilot) {
            FramesetData framesetData = ((ThePilot)viewport.getPilot()).framesetData;
            if(framesetData != null) {
                framesetData.layout(0,0,(int)super.pageFormat.getImageableWidth(),(int)super.pageFormat.getImageableHeight());
            }
        }
        htmlDocument.setPrintBack(super.pageFormat.isBackgroundVisible());
        htmlDocument.layout((int)super.pageFormat.getImageableWidth(), (int)super.pageFormat.getImageableHeight());
        this.originalWidth = htmlDocument.getWidth();
    }    

    /**
     * Paints the content and the page decorations of the requested page.
     * Clipping and page number indexing is handled by this method.
     */
    public void printPage(Graphics graphics, int pageNumber) {
        // With no pages counted, a placeholder message is drawn instead of content.
        if(super.numberOfPages > 0) {
            // ensure page number is within bounds
            if(pageNumber < 0) {
                pageNumber = 0;
            }
            else if(pageNumber > super.numberOfPages - 1) {
                pageNumber = super.numberOfPages - 1;
            }
            // The graphics origin is offset by margins 2 and 1 and limited to the imageable size,
            // so content coordinates start at 0,0 inside the imageable area.
            Graphics gPage = graphics.create((int)super.pageFormat.getMargin(2), (int)super.pageFormat.getMargin(1),
                (int)super.pageFormat.getImageableWidth(), (int)super.pageFormat.getImageableHeight());
            // paint the flow content
            Point[] pfl = (Point[])this.pageLayoutCache.elementAt(pageNumber);
            // set the clippling and translation point on the new graphics context
            gPage.setClip(0, 0, (pfl[1].x - pfl[0].x), (pfl[2].y - pfl[0].y));
            // The clip is set before the translation, so it stays on the page-sized region. The
            // translation then shifts document coordinates so that the page's top-left corner, for
            // example y 950, lands at the origin.
            gPage.translate(-pfl[0].x, -pfl[0].y);
            htmlDocument.setImageablePrintArea(
                pfl[0].x, pfl[0].y, (int)super.pageFormat.getImageableWidth(), (int)super.pageFormat.getImageableHeight());
            // paint
            htmlDocument.paint(gPage);
            // paint the child viewports
            try {                
                // A RuntimeException from child viewports is logged so the page decorations are
                // still painted. finally releases gPage in every case.
                this.paintChildViewports(this.viewport, gPage,null);
            } catch(RuntimeException e) {
                Debug.ex(e);
            } finally {
                gPage.dispose();
            }
            // create a seperate graphics context for the paint so no clippling/map transformations take place
            Graphics g = graphics.create(0, 0, (int)super.pageFormat.getPageWidth(), (int)super.pageFormat.getPageHeight());
            // initialize the graphics context for the page decorations
            g.translate(0, 0);
            // Decorations get the full page, margins included, not just the imageable area.
            g.setClip(0, 0, (int)super.pageFormat.getPageWidth(), (int)super.pageFormat.getPageHeight());
            // draw the page decorations
            Vector decs = super.pageFormat.getDecoration();
            // Iterating from the end paints the first decoration last, so it ends up over the
            // others wherever they overlap.
            for(int i=decs.size()-1; i>=0; --i) { 
                ((PageDecoration)decs.elementAt(i)).paint(g, pageNumber, super.numberOfPages, super.pageFormat);
            }
            // dispose the graphics object
            g.dispose();
        }
        else {
            // no renderable content
            graphics.setColor(Color.black);
            graphics.setFont(new Font("dialog", Font.PLAIN, 14));
            // drawString places the text's left baseline at the centre, so the message begins
            // there rather than being centred.
            graphics.drawString("No renderable content", (int)super.pageFormat.getImageableWidth()/2,
                (int)super.pageFormat.getImageableHeight()/2);
        }
    }
    
    private void paintFrameset(FramesetInfo framesetInfo, Graphics g, int iX, int iY) {
        g.setColor(Color.lightGray);
        // The gray fill covers a full page from the frameset origin and shows through the divider
        // gaps between frames.
        g.fillRect(iX, iY, (int)super.pageFormat.getPageWidth(), (int)super.pageFormat.getPageHeight());
        // Divider widths start at 4 and keep the last Viewport child's values, so a nested
        // FramesetInfo child advances by the previous divider.
        int x_divider = 4;
        int y_divider = 4;
        int x = iX;
        int y = iY;
        int w = 0;
        int h = 0;
        int iter = 0;
        for(int i=0; i < framesetInfo.children.size(); i++) {
            w = framesetInfo.viewportSizes[iter];
            h = framesetInfo.viewportSizes[iter+1];
            iter += 2;            
            if(framesetInfo.children.elementAt(i) instanceof Viewport) {
                Viewport child = (Viewport) framesetInfo.children.elementAt(i);
                x_divider = ((FramesDivider) framesetInfo.framesetDividers.elementAt(i)).x_width;
                y_divider = ((FramesDivider) framesetInfo.framesetDividers.elementAt(i)).y_width;
                if(child.getPilot() instanceof ThePilot) {
                    // get the child viewports embedded pilot
                    ThePilot thePilot = (ThePilot)child.getPilot();
                    // layout the embedded object using the area provided (i.e. it's size)
                    Rectangle r = new Rectangle(x, y, w, h);
                    // layout the embedded object using the size provided
                    thePilot.getCSSLayout().setLayoutZoom(this.zoom);
                    thePilot.getCSSLayout().layout(r.width, r.height);
                    // The first layout at the printer zoom measures the natural width. The zoom is
                    // then rescaled to fill r, so a width of 300 against a laid-out width of 600
                    // gives a zoom of 128, followed by a second layout.
                    if(super.pageFormat.isScaleToFitEnabled()) {
                        // get a zoom hint so that the HTML textual content is scaled to
                        // completely fill the image area requested by the parent's content
                        int zoomHint = (int)Math.round(
                            (1. / thePilot.getCSSLayout().getWidth())
                                * r.width * 256
                        );
                        // start the layout and paint cycle for the embedded object
                        thePilot.getCSSLayout().setLayoutZoom(zoomHint);
                        thePilot.getCSSLayout().layout(r.width, r.height);
                    }
                    // create the drawing context for the embedded object
                    Graphics gChild = g.create(r.x, r.y, r.width, r.height);
                    // let the pilot paint into this buffer
                    thePilot.getCSSLayout().inPrintMode = true;
                    // Print mode is switched on only around this paint and switched back off
                    // afterwards.
                    thePilot.getCSSLayout().paint(gChild);
                    thePilot.getCSSLayout().inPrintMode = false;
                    // dispose the drawing context
                    gChild.dispose();                    
                }
            } else if(framesetInfo.children.elementAt(i) instanceof FramesetInfo) {
                paintFrameset((FramesetInfo)framesetInfo.children.elementAt(i),g,x,y);
            }
            
            // Orientation 2 places children left to right and 1 places them top to bottom. Any
            // other value paints every child at the same origin.
            if(framesetInfo.getOrientation() == 2) {
                x += w + x_divider;
            } else if(framesetInfo.getOrientation() == 1) {
                y += h + y_divider;
            }            
        }
    }
    
    private void paintChildViewports(Viewport viewport, Graphics g, Rectangle displaySize) {
        // a printer built without a viewport has no frames or embedded objects to paint
        if(viewport == null) return;
        if(viewport.getPilot() instanceof ThePilot) {
            FramesetData framesetData = ((ThePilot)viewport.getPilot()).framesetData;
            if(framesetData != null) {
                if(displaySize != null) {
                    framesetData.layout(0, 0, displaySize.width, displaySize.height);
                } else {
                    framesetData.layout(0, 0, (int)super.pageFormat.getImageableWidth(), (int)super.pageFormat.getImageableHeight());
                }
                paintFrameset(framesetData.frameset,g, 0, 0);
            }
        }
        
        // A null enumeration makes the loop do nothing. Painting a frameset above does not stop
        // embedded children from being painted as well.
        for(Enumeration kids = viewport.getChildren(); kids != null && kids.hasMoreElements(); ) {
            Object child = kids.nextElement();
            if(child instanceof EmbeddedObject) {
                // get the embedded object
                EmbeddedObject eo = (EmbeddedObject)child;
                // only objects whose box has the lowest misc flag set are painted here
                if((eo.box.css.misc & 1) != 0) {
                    // get the object's Pilot interface
                    if(eo.getPilot() instanceof ThePilot) {
                        // get the child viewports embedded pilot
                        ThePilot thePilot = (ThePilot)eo.getPilot();
                        // get the object's bounding box
                        ObjectBox objectBox = eo.getBox();                        
                        // make sure an embedded object was in fact created
                        if(objectBox != null) {
                            // layout the embedded object using the size provided
                            thePilot.getCSSLayout().setLayoutZoom(this.zoom);
                            // get the rectangle range within which the embedded object will be contained
                            Rectangle r = new Rectangle();
                            // r receives the box's absolute position and size. The size drives the
                            // layout and the position places the child graphics.
                            objectBox.findAbsolutePosition(r);
                            thePilot.getCSSLayout().layout(r.width, r.height);
                            // create the drawing context for the embedded object
                            Graphics gChild = g.create(r.x, r.y, r.width, r.height);
                            // let the pilot paint into this buffer
                            if(thePilot.framesetData != null) {
                                // A nested frameset is laid out in the object's own rectangle,
                                // passed as displaySize, instead of the imageable area.
                                paintChildViewports(thePilot.getPilotViewport(), gChild, r);
                            } else {
                                thePilot.getCSSLayout().paint(gChild);
                            }
                            // dispose the drawing context
                            gChild.dispose();
                        }
                    }
                }
            }
        }
    }
    
    public Dimension getDimension() {
        return new Dimension(htmlDocument.getWidth(), htmlDocument.getHeight());
    }
    
    /**
     * Prints the whole document without pagination.
     */
    public void print(Graphics graphics) {
        // create a seperate graphics context for the paint so no clippling/map transformations take place
        Graphics g = graphics.create(0, 0, htmlDocument.getWidth(), htmlDocument.getHeight());
        // The print area covers the whole document, so print() paints everything without page
        // clipping.
        htmlDocument.setImageablePrintArea(
            0, 0, htmlDocument.getWidth(), htmlDocument.getHeight());
        // paint
        htmlDocument.paint(g);
        this.paintChildViewports(this.viewport, g, null);
        // dispose the graphics object
        g.dispose();
    }

    /**
     * Called when the printer is no longer needed and should clean up any resources.
     */
    public void dispose() {
        // clear the flow content
        htmlDocument.clear();
        // clear the child vector
        if (this.viewports != null) this.viewports.removeAllElements();
        // clear the page layout cache
        if (this.pageLayoutCache != null) this.pageLayoutCache.removeAllElements();
        // clear the vector of natural page breaks
        if (this.naturalPageBreaks != null) this.naturalPageBreaks.removeAllElements();
        // clear the vector of forced page breaks
        if (this.forcedPageBreaks != null) this.forcedPageBreaks.removeAllElements();
        // clear the vector of natural table page breaks
        if (this.naturalTablePageBreaks != null) this.naturalTablePageBreaks.removeAllElements();
    }

    /**
     * Selection shortening comes after super stores the format because it flags super.pageFormat,
     * which must already be the new format. The background preference goes last, to the document
     * that is printed.
     */
    public void setStormPageFormat(StormPageFormat pageFormat) {
        // call parent class method to set the new StormPageFormat
        super.setStormPageFormat(pageFormat);
        // check if we have a print selection restriction
        if(pageFormat.isPrintSelected()) {
            // shorten the document to include only the selection
            this.shortenDocumentViaSelection();
        }
        // get and apply the background visibility preference to the rendering engine
        htmlDocument.setPrintBack(pageFormat.isBackgroundVisible());
    }

    /**
     * Sets the scale of the document
     */
    public void setZoom(int zoom) {
        // set the scale
        double scale = Math.abs(zoom) / (double)256;
        // A zoom of 384 gives a scale of 1.5. When getPageCount repaginates, it recomputes
        // this.zoom from the page format scale, replacing the value set here.
        super.pageFormat.setScale(scale);
        // Sets a hint to the layout engine to fit the content to the
        // page header in width and if necessary, paginate the content's height. 
        if(super.pageFormat.isScaleToFitEnabled()) {
            // use the requested zoom unchanged
            this.zoom = zoom;
        } else {
            // this communicates a visual zoom to the layout engine
            this.zoom = (int)Math.round(zoom * ZOOM_ADJUSTMENT_FACTOR);
        }
        // force pagination
        getPageCount();
    }

    /**
     * Paints an embedded object through the print document.
     */
    public void paintCallback(Graphics g, ObjectPainter object) {
        htmlDocument.paintCallback(g, object);
    }

    public int getPageCount() {

        // A missing format is replaced by a default one, and its changed flag then decides whether
        // pagination runs.
        if (super.pageFormat == null) {
            super.pageFormat = new StormPageFormat();

        }

        // Pagination runs only when the imageable area is flagged as changed; otherwise the cached
        // page count is returned unchanged.
        if (super.pageFormat.hasImageableAreaChanged()) {

            // Scale-to-fit divides the imageable width by the first laid-out width. For example,
            // 468 / 936 gives a scale of 0.5 and a zoom of 128.
            if (super.pageFormat.isScaleToFitEnabled()) {
                // get a zoom hint so that the HTML textual content is scaled to
                // completely fill the image area of of the page
                double zoomHint = (1. / this.originalWidth)
                    * super.pageFormat.getImageableWidth();
                // set the zoom based on our hint algorithm
                super.pageFormat.setScale(zoomHint);
                // calculate a new cumulative zoom level
                this.zoom = (int)Math.round(256 * super.pageFormat.getScale());
            }
            else {
                // With the default factor of 77 and a scale of 1.0, the zoom is round(256 * 0.77)
                // = 197.
                this.zoom = (int)Math.round(256 * ZOOM_ADJUSTMENT_FACTOR * super.pageFormat.getScale());
            }
            // apply this zoom level to the html document
            htmlDocument.setLayoutZoom(this.zoom);
            // make sure the layout is current wrt. to the imageable size
            htmlDocument.layout(
                    (int)super.pageFormat.getImageableWidth(),
                    (int)super.pageFormat.getImageableHeight()
                    );
            // create the vectors used to cache content divisions for
            // later retrival by the printPage() method
            this.pageLayoutCache = new Vector(5);
            // create a vector filled with elements of type <code>PageBreak</code> that represent
            // the vertical offsets where natural page break lines should be drawn (these are also break candidates)
            this.naturalPageBreaks = new Vector();
            // create a vector filled with elements of type <code>Integer</code> that represent
            // the vertical offsets where user defined forced page break lines should be drawn
            this.forcedPageBreaks = new Vector(5);
            // create a vector filled with elements of type <code>VerticalTablePageBreaks</code> to contain any
            // table in the document which needs to be broken paritally across its width
            this.naturalTablePageBreaks = new Vector(5);
            // using the CSSBoxTree root, traverse the tree and record natural, forced
            // and table page breaks
            this.recordHorizontalPageBreaks(htmlDocument.topBox);
            // sort the above
            ThePrinter.sortPageBreaks(naturalPageBreaks, true);
            ThePrinter.sortPageBreaks(forcedPageBreaks, false);
            // we should have page breaks information now gathered, and thus
            // can now compute page partitions based on this
            int y_offset = 0;
            // this is the initial starting flow point
            Point[] pfl = {
                new Point(0, 0),
                new Point((int)super.pageFormat.getImageableWidth(), 0)
            };
            // paginate the content via a semi-smart algorithm that
            // utilizes the recorded page breaks to influence cut points
            // and loop until the entire document has been consumed
            while(y_offset < htmlDocument.getHeight()) {
                // always request a y-offset that represents the virtual bottom of the page
                y_offset = this.findHorizontalPageBreak(y_offset, (int)super.pageFormat.getImageableHeight());
                // the page spans from the prior cut line down to the new one
                Point[] cfl = {
                    new Point(pfl[0].x, pfl[0].y),
                    new Point(pfl[1].x, pfl[1].y),
                    new Point(0, y_offset),
                    new Point((int)super.pageFormat.getImageableWidth(), y_offset)
                };
                // cache this
                this.pageLayoutCache.addElement(cfl);
                // set the starting bounds of the next flow based on
                // the prior ending flow cut line
                pfl[0] = new Point(cfl[2].x, cfl[2].y);
                // The next page starts exactly at this cut. Each break search returns a value
                // above y_offset while the imageable height is positive, which ends the loop. The
                // last page may run past the document bottom: a height of 2000 with 950-high pages
                // gives 0–950, 950–1900 and 1900–2850.
                pfl[1] = new Point(cfl[3].x, cfl[3].y);
            }
            // set the vectors of natural page breaks and forced page breaks to  null
            this.naturalPageBreaks.removeAllElements();
            // Both break vectors are valid only during a repagination. They are recreated at its
            // start, which is why dispose() checks them for null.
            this.naturalPageBreaks = null;
            this.forcedPageBreaks.removeAllElements();
            this.forcedPageBreaks = null;

            // copy the vector
            Vector pageLayoutCache = (Vector)this.pageLayoutCache.clone();
            // For an empty document the page list stays empty. numberOfPages, currentPageIndex and
            // the changed flag then keep their previous values.
            if(pageLayoutCache.size() > 0) {
                // now take into account tables which are wider than the printed page width
                // by first examining all for the annoyign condition, and secondly by
                // doing whatever we can to layout as good as possible with the available column
                // pass count
                int pn = 0;
                // Loops over the original page list while the split pages go into the copy. pn is
                // the current page's index in the copy. It advances once for each inserted column
                // page and once for each original page, so every insertion lands directly after
                // the page it splits.
                for(int i=0; i < this.pageLayoutCache.size(); i++) {
                    // get the page corners
                    Point[] cfl = (Point[])this.pageLayoutCache.elementAt(i);
                    // get the widest table
                    Vector newColumnBreaks = new Vector(10);
                    // This placeholder has a total width of 0 and no column breaks. Only a table
                    // that reaches the page with a right edge above 0 replaces it, so a page
                    // without such a table is never split.
                    VerticalTablePageBreaks vptb = new VerticalTablePageBreaks(0, 0, 0, 0, null);
                    for(int j=0; j < this.naturalTablePageBreaks.size(); j++) {
                        VerticalTablePageBreaks t = (VerticalTablePageBreaks)this.naturalTablePageBreaks.elementAt(j);
                        // check if the page contents contain a "wide" table
                        if(t.contains(cfl)) {
                            // if this table is wider than the one in our local object vptb,
                            // set our local object equal to it
                            if(t.getTotalWidth() > vptb.getTotalWidth()) {
                                // keep the wider table
                                vptb = t;
                                // create a vector of all the valid column breaks
                                Enumeration e = vptb.getColumnBreaks().elements();
                                // Breaks from every table that in turn became the widest are
                                // appended here. The list can therefore mix breaks from more than
                                // one table; the sort below also removes duplicate offsets.
                                for(; e.hasMoreElements(); ) {
                                    newColumnBreaks.addElement(e.nextElement());
                                }
                            }

                        }
                    }
                    // presort the new column breaks
                    ThePrinter.sortPageBreaks(newColumnBreaks, false);
                    // paginate based on the column breaks
                    if(vptb.getTotalWidth() > super.pageFormat.getImageableWidth()) {
                        // break for as many "columns" are needed to print
                        // make this page be equal to the column break left edge
                        if(vptb.getColumnBreaks() != null) {
                            // force column breaking
                            int cp = 0;
                            // reset the main page range construction reference
                            pfl[0] = cfl[1];
                            pfl[1] = cfl[3];
                            int count = 0;
                            // Splits one row band into columns across a table wider than the page.
                            // With an imageable width of 468, a table right edge of 1000 and no
                            // smart column breaks, cp becomes 468, 936 and then 1404. That gives
                            // pages spanning x 0–468, 468–936 and 936–1404, and the loop stops
                            // once cp passes 1000.
                            for(; cp <= vptb.getTotalWidth();) {
                                cp = this.findVerticalPageBreak(cp, (int)super.pageFormat.getImageableWidth(), newColumnBreaks);
                                // The first column narrows the page already in the list instead of
                                // adding a new one. Vector.clone copies only element references,
                                // so the Point arrays are shared and this change also reaches the
                                // copy.
                                if (count == 0) {
                                    // the first column narrows the existing page
                                    cfl[1].x = cp;
                                    cfl[3].x = cp;
                                    // pfl now shares these Point objects with the narrowed page,
                                    // so the next column page starts at this page's right edge.
                                    pfl[0] = cfl[1];
                                    pfl[1] = cfl[3];
                                }
                                else {
                                    // Each column page has its left corners at the previous
                                    // column's right corners and its right corners at cp. It is
                                    // inserted immediately after the page it belongs to.
                                    Point[] cfl2 = {
                                        pfl[0],
                                        new Point(cp, pfl[0].y),
                                        pfl[1],
                                        new Point(cp, pfl[1].y)
                                    };
                                    // cache this
                                    pageLayoutCache.insertElementAt(cfl2, pn+1);
                                    // get the next
                                    pn++;
                                    pfl[0] = cfl2[1];
                                    pfl[1] = cfl2[3];
                                }
                                count++;
                            }
                        }
                    }
                    // get the next object
                    pn++;
                }
                // apply this list to this object's cache
                this.pageLayoutCache = pageLayoutCache;
                // determine the number of pages needed to span the printable area
                super.numberOfPages = this.pageLayoutCache.size();
                // reset the print job
                super.currentPageIndex = -1;
                // reset the image area change flag
                super.pageFormat.setImageableAreaChangedFlag(false);
            }
        }

        return super.numberOfPages;
    }



    /**
     * Replaces htmlDocument with a document holding only the selected element, using the same
     * StormData and matcher. The flag is set even without a selection, and the next getPageCount
     * gives the new document its first layout and pagination.
     */
    private void shortenDocumentViaSelection () {
        // get the selection root element
        DElement selection = htmlDocument.doc.getPilot().getCSSLayout().getSelectionDElement();
        // check if the selection was not null
        if(selection != null) {
            // grab the current document's DOM
            DOM dom = DOM.getInstance(htmlDocument.sdata);

            // create a new shortened dom tree
            DDocument doc = new DDocument(htmlDocument.doc.getPilot(), dom);
            // append the selection
            doc.appendDChild(selection);
            // reset the document to point to the shortened view for the layout/paint engine
            htmlDocument = new HTMLDocument(this, htmlDocument.sdata, doc, htmlDocument.matcher);
        }
        // flag the imageable area as changed so the document is paginated again
        super.pageFormat.setImageableAreaChangedFlag(true);
    }

    /**
     * Gets the scale of the document
     */
    public int getZoom() {
        // In scale-to-fit mode this getter also writes the computed scale into the page format.
        if(super.pageFormat.isScaleToFitEnabled()) {
            // get a zoom hint so that the HTML textual content is scaled to
            // completely fill the image area of of the page
            double zoomHint = (1. / this.originalWidth)
                * super.pageFormat.getImageableWidth();
            // set the zoom based on our hint algorithm
            super.pageFormat.setScale(zoomHint);
            // calculate a new cumulative zoom level and return the result
            return (int)Math.round(super.pageFormat.getScale() * 256);
        }
        else {
            return (int)Math.round(super.pageFormat.getScale() * 256 * ZOOM_ADJUSTMENT_FACTOR);
        }
    }

    /**
     * Gets the CSSLayout engine for the current document.
     * 
     * @return The root CSSLayout.
     */
    protected CSSLayout getCSSLayout () {
        return htmlDocument.getCSSLayout();
    }

    /**
     * Returns where the page starting at yFlowStart ends. That is the first forced break within
     * the page, else a smart-paging candidate, else the full page height.
     */
    private int findHorizontalPageBreak(int yFlowStart, int flowHeight) {
        // check if we have any forced page breaks in which case they have highest priority
        if(this.forcedPageBreaks.size() > 0) {
            for(int i=0; i < this.forcedPageBreaks.size(); i++) {
                // get the potential page break row
                int pb = ((Integer)this.forcedPageBreaks.elementAt(i)).intValue();
                // The window is (yFlowStart, yFlowStart + flowHeight], so a forced break exactly
                // at the page top never produces an empty page. With a start of 950 and a height
                // of 950, a forced break at 1200 ends the page at 1200, even though room remains.
                if(pb > yFlowStart && pb <= (yFlowStart + flowHeight)) {
                    // return as break point
                    return pb;
                }
            }
        }
        // if smart paging is turned on, try to find a page break that is
        // a table break near the previous best page break, otherwise,
        // find a best match row component of a table and use this as a cut point.
        // The algorithm for finding a best cut point is to find the one that fits the page
        // without suffering from too much orphaning of document fluff.
        if(super.pageFormat.isHtmlSmartPagingEnabled()) {
            // use only 10% of the requested  flow height as a percentage to look backword in the document, specifically
            // when this allows us to preserve an integral table
            int tolerance = flowHeight / 10;
            // A candidate must be the last natural break that fits, lying beyond a quarter of the
            // page, while the next break falls inside the following page. With a start of 0 and a
            // height of 950, pb must be in (237, 950] and npb in (950, 1900). The list is sorted,
            // so only one adjacent pair can straddle the page bottom.
            for(int i=0; i < (this.naturalPageBreaks.size() - 1); i++) {
                // get the potential page break row
                PageBreak pb = (PageBreak)this.naturalPageBreaks.elementAt(i);
                PageBreak npb = (PageBreak)this.naturalPageBreaks.elementAt(i+1);
                // never use a page break that is at a position that is
                //(in the case of the first one on the page -- because of table headers) under
                // a quarter of the page into the flow
                if(
                    pb.y > yFlowStart
                    && pb.y <= (yFlowStart + flowHeight)
                    && pb.y > (yFlowStart + (flowHeight / 4))
                    && npb.y > yFlowStart + flowHeight
                    && npb.y < yFlowStart + flowHeight + flowHeight
                    ) {
                    // well, this is valid, but it if is not a table break, we should go back up the naturalPageBreaks vector
                    // and look for a historical table break in case we can avoid the perils of global tables and
                    // grab an integral table in to the content
                    if(!pb.tableBreak) {
                        // go back and look for other alternatives
                        for(int j=i-1; j >= 0; j--) {
                            // get a prior page break element to examine
                            PageBreak jpb = (PageBreak)this.naturalPageBreaks.elementAt(j);
                            // Searches upward for the nearest table break within a tenth of the
                            // page. With a height of 950 the tolerance is 95, so a plain break at
                            // 900 gives way to a table break at 830. The search stops at the first
                            // break more than 95 above, because the list is ascending.
                            if((pb.y - jpb.y) <= tolerance && jpb.tableBreak) {
                                return jpb.y;
                            }
                            else if((pb.y - jpb.y) > tolerance) {
                                break;
                            }
                        }
                    }
                    return pb.y;
                }
            }
        }

        return yFlowStart + flowHeight;
    }

    /**
     * This is the column counterpart for wide tables. It uses a smart break from newColumnBreaks
     * when one fits, otherwise the full imageable width. Forced breaks play no part here.
     */
    private int findVerticalPageBreak(int xFlowStart, int flowWidth, Vector newColumnBreaks) {
        // set this to be the auto table page break and *think* about if smart paging
        // is on, we can preserve our table better
        if(newColumnBreaks.size() > 0) {
            // is smart preserving of integral tables enabled?
            if(super.pageFormat.isHtmlSmartPagingEnabled()) {
                for(int i=0; i < newColumnBreaks.size() - 1; i++) {
                    // get the potential page break row
                    int cb = ((Integer)newColumnBreaks.elementAt(i)).intValue();
                    // The bounds here are strict on both sides, unlike the row search: cb must be
                    // in (start, start + width) and ncb in (start + width, start + 2 * width).
                    int ncb = ((Integer)newColumnBreaks.elementAt(i+1)).intValue();
                    // the break must fall within this flow and the next break within the following one
                    if(
                        cb > xFlowStart
                        && cb < xFlowStart + flowWidth
                        && ncb > xFlowStart + flowWidth
                        && ncb < xFlowStart + flowWidth + flowWidth
                        ) {
                        // only accept table breaks that are over 50% of the flow width
                        if(((double)(cb - xFlowStart) / flowWidth) > 0.5) {
                            // A column cut must leave more than half the width used. With a start
                            // of 468 and a width of 468, only breaks between 702 and 936 qualify.
                            return cb;
                        }
                    }
                }
            }
        }
        return xFlowStart + flowWidth;
    }

    /**
     * Uses a recursive algorithm to find cut points in the document.
     * Significant CSS elements and inlined content are analyzed for their potential suitability for
     * page cuts.  Table rows, line breaks, block boxes and inline boxes are recorded.
     */
    private void recordHorizontalPageBreaks(CSSBox box) {
        // check for table boxes and line breaks first
        if(box instanceof TableBox && super.pageFormat.isHtmlSmartPagingEnabled()) {
            // Only tables wider than the imageable width with known column widths are kept for
            // column splitting. Row breaks are recorded either way.
            TableBox tableBox = (TableBox)box;
            // determine if the table is wider than the page (looking for an integral table that we can
            // flow across pages)
            if(tableBox.width > super.pageFormat.getImageableWidth() && tableBox.colWidth != null) {
                // store break information for later
                this.naturalTablePageBreaks.addElement(new VerticalTablePageBreaks(tableBox));
            }
            // get the first table row group
            CSSBox tbox = tableBox.getfirstRowGroup();
            // walk the consecutive row group boxes (these have rows as children)
            for(; tbox != null && tbox instanceof TableRowGroupBox; tbox = tbox.next) {
                TableRowGroupBox trgb = (TableRowGroupBox)tbox;
                // get the first row
                CSSBox xbox = trgb.firstRow;
                // get the last row
                CSSBox lbox = trgb.lastRow;
                for(; xbox != null; xbox = xbox.next) {
                    // get an absolute coordinate position
                    Point start = new Point();
                    xbox.findAbsolutePosition(start);
                    int border = 0;
                    int spacing = 0;
                    // Missing attributes come back as -1 and count as 0. Without an element both
                    // values stay 0.
                    if(tableBox.element != null) {
                        // get the border spec from the element
                        border = tableBox.element.getAttributeAsInt("border");
                        // coerce to zero if not already
                        if(border == -1) border = 0;
                        // get the cell spacing
                        spacing = tableBox.element.getAttributeAsInt("cellspacing");
                        // coerce to zero if not already
                        if(spacing == -1) spacing = 0;
                    }
                    // get the borders width from the element
                    int borderWidth = tableBox.css.border_top_width;
                    // The CSS border width takes precedence, and the border attribute is used only
                    // when it is 0. A row top at 500 with a border of 1 and cellspacing of 2 gives
                    // a cut at 497.
                    borderWidth = (borderWidth == 0 ? border : borderWidth);
                    // top of row
                    this.naturalPageBreaks.addElement(new PageBreak(
                            start.y - (borderWidth + spacing), true
                            )
                    );
                    borderWidth = 0;
                    // bottom of row
                    if(xbox.equals(lbox)) {
                        // apply the bottom border width
                        borderWidth = tableBox.css.border_bottom_width;
                        borderWidth = (borderWidth == 0 ? border : borderWidth);
                        // bottom of row
                        this.naturalPageBreaks.addElement(new PageBreak(
                            start.y + xbox.height + (borderWidth + spacing), true
                            )
                        );
                    }
                    else {
                        // Rows other than the last get a bottom cut at the plain row bottom. Only
                        // the last row adds the bottom border and spacing, for example a top of
                        // 500 and a height of 40 give 543.
                        this.naturalPageBreaks.addElement(new PageBreak(
                            start.y + xbox.height, true
                            )
                        );
                    }

                    // go to immeadiate children
                    CSSBox child = xbox.getFirstChild();
                    for(; child != null; child = child.next) {
                        this.recordHorizontalPageBreaks(child);
                    }
                }
            }
        }
        else if(box instanceof BreakBox && super.pageFormat.isHtmlSmartPagingEnabled()) {
            Point bp = new Point();
            box.findAbsolutePosition(bp);
            // found a potential page break area, check for it being at a BR
            this.naturalPageBreaks.addElement(new PageBreak(bp.y, false));
        }
        else if(box instanceof BlockBox) {
            int before = 0;
            int after = 0;

            BlockBox blockBox = (BlockBox)box;            
            before = blockBox.css.getPageBreak(0);
            after = blockBox.css.getPageBreak(1);
            if(before != 0 || after != 0) {
                Point bp = new Point();
                blockBox.findAbsolutePosition(bp);
                // Both forced breaks are measured from above the top border. A box at 300 with a
                // 2-pixel top border and a height of 100 yields 298 before and 398 after.
                bp.y -= blockBox.css.border_top_width;
                    
                // Only the value 1 records a forced break, and other non-zero values add none.
                // Forced breaks are recorded whether smart paging is on or not.
                if(before == 1) {
                    this.forcedPageBreaks.addElement(new Integer(bp.y));
                }
                if(after == 1) {
                    this.forcedPageBreaks.addElement(new Integer(bp.y + blockBox.height));
                }
            }
            
            // record the y-offset of the top and the bottom of this and all the individual verticle scan lines
            // for determining attractive page breaks
            
            if(super.pageFormat.isHtmlSmartPagingEnabled()) {            
                Point bp = new Point();
                blockBox.findAbsolutePosition(bp);
                // add the top of the box
                this.naturalPageBreaks.addElement(new PageBreak(bp.y, false));
                // scan the lines
                int i=0;
                int y = bp.y;
                int lastY = bp.y;
                // Line breaks accumulate from the box top. Starting at 100, line heights of 20, 20
                // and 0 give 120 and 140, and nothing is added for the zero-height line.
                for(int j=0; i < 10 && (j + 3) < blockBox.lines.length; ) {
                    // advance by the line height stored in the third entry of each line triple
                    y += blockBox.lines[j+2];
                    if(y != lastY) {
                        // only add if its not already there
                        lastY = y;
                        this.naturalPageBreaks.addElement(new PageBreak(y, false));
                    }
                    j+=3;
                }
                // add the bottom of the box
                this.naturalPageBreaks.addElement(new PageBreak(bp.y + blockBox.height, false));
            }
            // move to all immeadiate children
            CSSBox child = blockBox.first;
            for(; child != null; child = child.next) {
                this.recordHorizontalPageBreaks(child);
            }
        }
        else if(box instanceof InlineBox) {
            if(super.pageFormat.isHtmlSmartPagingEnabled()) {
                Point bp = new Point();
                box.findAbsolutePosition(bp);
                // found a potential page break area
                this.naturalPageBreaks.addElement(new PageBreak(bp.y, false));
            }
            // move to all immeadiate children
            CSSBox child = box.getFirstChild();
            for(; child != null; child = child.next) {
                this.recordHorizontalPageBreaks(child);
            }
        }
    }

    /**
     * Surround the sorting routine because the two vectors are different types and this method
     * resolve in knowing the type of the vector....
     */
    private static void sortPageBreaks(Vector vPageBreaks, boolean type) {
        // use <code>QuickSort</code> to sort the vector
        quickSort(vPageBreaks, 0, vPageBreaks.size() - 1, type);
        // Deduplication compares neighbours only, so it must follow the sort.
        removeDuplication(vPageBreaks, type);
    }

    /**
     * Sorts the range of the vector in place with a recursive quick sort.
     */
    private static void quickSort(Vector list, int start, int end, boolean type) {
        // Ranges of zero or one element end the recursion, and so does an empty vector, whose end
        // is -1.
        if (start >= end) return; //End of sort

        // The middle element becomes the pivot at start, so already sorted input still splits
        // evenly.
        swap(list, start, (start + end)/2);
        int left = start;

        for (int i = start + 1; i <= end; ++i) {
            // this is a modifiec example that allows for vectors of any type to be sorted

            if(type) {
                // type is "true"
                int a = ((PageBreak)list.elementAt(i)).y;
                int b = ((PageBreak)list.elementAt(start)).y;
                if (a < b) {
                    ++left;
                    swap(list, left, i);
                }
            }
            else {
                // type is "false"
                int a = ((Integer)list.elementAt(i)).intValue();
                int b = ((Integer)list.elementAt(start)).intValue();
                if (a < b) {
                    ++left;
                    swap(list, left, i);
                }
            }
        }

        // Places the pivot after every smaller element; elements equal to it stay on its right.
        swap(list, start, left);
        quickSort(list, start, left - 1, type);
        quickSort(list, left + 1, end, type);
    }

    /**
     * Called by the quick sort routine.
     */
    private static void swap(Vector list, int left, int right) {
        Object temp = list.elementAt(left);
        list.setElementAt(list.elementAt(right), left);
        list.setElementAt(temp, right);
    }

    /**
     * Removes duplication from the sorted vector.
     * Duplication of int's occurs in the above call if two neighboring block boxes
     * share the same top position (such as two consecutive tables within the same flow).
     */
    private static void removeDuplication(Vector list, boolean type) {
        for (int i = list.size()-1; i > 0; --i) {
            // this is a modifiec example that allows for vectors of any type to be sorted
            if(type) {
                // type is "true"
                int a = ((PageBreak)list.elementAt(i-1)).y;
                int b = ((PageBreak)list.elementAt(i)).y;
                // When a table break and a plain break share a y, the table break survives.
                // Otherwise the later element of the pair is removed.
                if (a == b) {
                    // breaks at identical positions -- remove one, preferring to keep a table break
                    if(((PageBreak)list.elementAt(i-1)).tableBreak != ((PageBreak)list.elementAt(i)).tableBreak
                        && ((PageBreak)list.elementAt(i)).tableBreak) {
                        if(((PageBreak)list.elementAt(i)).tableBreak) {
                            // remove the one that was not a table break
                            list.removeElementAt(i-1);
                        }
                    }
                    else {
                        list.removeElementAt(i);
                    }
                }
            }
            else {
                // type is "false"
                int a = ((Integer)list.elementAt(i-1)).intValue();
                int b = ((Integer)list.elementAt(i)).intValue();
                if (a == b) {
                    list.removeElementAt(i);
                }
            }
        }
    }

    /**
     * A vertical offset that is a candidate for a page break.
     */
    private class PageBreak {

        /**
         * Absolute document y offset of the candidate cut.
         */
        int y;

        /**
         * True for table row edges; smart paging and removeDuplication prefer these.
         */
        boolean tableBreak;

        PageBreak(int y, boolean tableBreak) {
            this.y = y;
            this.tableBreak = tableBreak;
        }
    }

    /**
     * The bounds and column break offsets of a table wider than the page.
     */
    class VerticalTablePageBreaks {

        private int x;

        private int y;

        private int width;

        private int height;

        private Vector columnBreaks;

        VerticalTablePageBreaks(int x, int y, int width, int height, Vector columnBreaks) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.columnBreaks = columnBreaks;
        }

        VerticalTablePageBreaks(TableBox tableBox) {
            this.x = tableBox.ox;
            this.y = tableBox.oy;
            this.width = tableBox.width;
            this.height = tableBox.height;
            // allocate storage for the column breaks
            int[] columnWidths = tableBox.colWidth;
            this.columnBreaks = new Vector(columnWidths.length);
            // calculate the x coordinate for potential breaks
            int bx = this.x;
            int spacingAttr = 0;
            int borderLeft = 0;
            int borderRight = 0;
            spacingAttr = tableBox.element.getAttributeAsInt("cellspacing");
            // missing attributes come back as -1 and count as 0, as in the row code
            if(spacingAttr == -1) spacingAttr = 0;
            borderLeft = tableBox.css.border_left_width;
            borderLeft = (borderLeft == 0 ? tableBox.element.getAttributeAsInt("border") : borderLeft);
            if(borderLeft == -1) borderLeft = 0;
            borderRight = tableBox.css.border_right_width;
            borderRight = (borderRight == 0 ? tableBox.element.getAttributeAsInt("border") : borderRight);
            if(borderRight == -1) borderRight = 0;
            // Each break is the running right edge of a column. With x 10, left and right borders
            // of 1, spacing of 2 and columns of 100, 200 and 150, the breaks are 113, 315 and 470.
            // A single column of 100 gives 116.
            for(int i=0; i < columnWidths.length; i++) {
                if(i == 0) {
                    // this is the left most column -- add left border & the spacing
                    bx += borderLeft + spacingAttr + columnWidths[i];
                    if(columnWidths.length == 1) {
                        // this is the only column -- add right border
                        bx += spacingAttr + borderRight;
                    }
                    this.columnBreaks.addElement(new Integer(bx));
                }
                else if(i == (columnWidths.length - 1)) {
                    // this is the rightmost column -- add right border
                    bx += columnWidths[i] + spacingAttr + borderRight + spacingAttr;
                    this.columnBreaks.addElement(new Integer(bx));
                }
                else {
                    bx += columnWidths[i] + spacingAttr;
                    this.columnBreaks.addElement(new Integer(bx));
                }
            }
        }

        public boolean contains(Point[] cfl) {
            /*
             * The table must reach into the bounding range both vertically
             * and horizontally.
             */
            // the first point is the top and the third point represents the bottom
            boolean result = false;
            if(cfl == null) throw new NullPointerException();
            int top = cfl[0].y;
            int bottom = cfl[2].y;
            int left = cfl[0].x;
            int right = cfl[1].x;
            // A table meets the page vertically when its top lies in [top, bottom), or when it
            // starts above the page and its bottom reaches the page top.
            if(
                (this.y >= top & this.y < bottom)
                ) {
                result = true;
            }
            else if(this.y < top &
                (this.y + this.height >= bottom || this.y + this.height >= top) ) {
                result = true;
            }
            if(result) {
                // check width status
                result = false;
                // Horizontally, a left edge in [left, right) matches, and so does a table that
                // starts left of the page with a right edge reaching left.
                if(
                    (this.x >= left & this.x < right)
                    ) {
                    result = true;
                }
                else if(this.x < left &
                    (this.x + this.width >= left || (this.x + this.width < right && this.x + this.height >= left)) ) {
                    result = true;
                }
            }
            return result;
        }

        public String toString() {
            String s = "";
            s += "Table "
                +"x="+this.x
                +" y="+this.y
                +" w="+this.width
                +" h="+this.height+" ";
            s += "Colum Breaks: ";
            Enumeration e = this.columnBreaks.elements();
            for(; e.hasMoreElements(); ) {
                s += ((Integer)e.nextElement()).intValue() + " ";
            }
            return s;
        }

        public void setX (int x) {
            this.x = x;
        }

        public int getTableArea () {
            return width * height;
        }

        public int getTotalWidth () {
            // This is the table's right edge in document coordinates, not its width. For example,
            // x 10 and width 1000 give 1010, which getPageCount compares with the imageable width.
            return x + width;
        }

        public void setColumnBreaks (Vector columnBreaks) {
            this.columnBreaks = columnBreaks;
        }

        public void setHeight (int height) {
            this.height = height;
        }

        public void setWidth (int width) {
            this.width = width;
        }

        public void setY (int y) {
            this.y = y;
        }

        public int getX () {
            return x;
        }

        public int getY () {
            return y;
        }

        public int getWidth () {
            return width;
        }

        public int getHeight () {
            return height;
        }

        public Vector getColumnBreaks () {
            return columnBreaks;
        }
    }

    /**
     * The CSSLayout used to paint the document content onto each
     * page's graphics context.
     */
    static class HTMLDocument extends CSSLayout {

        final ThePrinter thePrinter;

        /**
         * Creates a printable HTML document.
         */
        HTMLDocument (ThePrinter thePrinter, StormData sdata, DDocument d, CSSMatcher matcher) {
            super(sdata, d, matcher);
            this.thePrinter = thePrinter;
            // switch the layout/paint engine to print mode
            super.inPrintMode = true;
            super.doc = d;
        }

        /**
         * Paints an object, printing its component directly where possible.
         */
        void paintCallback (Graphics g, ObjectPainter object) {
            if (object instanceof Component) {
                ((Component)object).printAll(g);
            }
            else if (object instanceof EmbeddedObject) {
                // get the embedded object
                EmbeddedObject eo = (EmbeddedObject)object;
                // get the object's Pilot component
                Component eoPilotComponent = eo.getPilotComponent();
                // A pilot component is printed directly only when larger than 2 by 2 pixels;
                // smaller or absent ones fall back to the inherited painter.
                if(
                    eoPilotComponent != null
                    && eoPilotComponent.getSize().width > 2 && eoPilotComponent.getSize().height > 2
                    ) {
                    eoPilotComponent.printAll(g);
                }
                else {
                    // use any painter
                    super.paintCallback(g, object);
                }
            }
            else {
                // use any painter
                super.paintCallback(g, object);
            }
        }

        /*
         * Gets the layout engine.
         */
        CSSLayout getCSSLayout () {
            // Returns this document itself, so ThePrinter.getCSSLayout() yields it.
            return this;
        }

        /**
         * Assigns additional information regarding the clip area on the
         * page available for [imageable] print content.
         */
        void setImageablePrintArea (int x, int y, int w, int h) {
            super.setImageablePrintArea(new Rectangle(x, y, w, h));
        }

    }

}
