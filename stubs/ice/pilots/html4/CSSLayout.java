// Stand-in for the HTML pilot's renderer: a plain layout engine and painter.
package ice.pilots.html4;

import ice.debug.Debug;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Lays a document out as a tree of boxes and paints it: blocks one below the other at full
 * width, inline content wrapped into lines of one font, tables in rows and columns, embedded
 * documents in boxes of their own.
 */
class CSSLayout {

    /** The elements that lay out as blocks; all others are inline. */
    private static final String BLOCKS = ",html,body,div,p,h1,h2,h3,h4,h5,h6,ul,ol,li,dl,dt,dd,"
        + "blockquote,center,pre,form,address,hr,table,iframe,object,embed,";

    /** The page's data. */
    StormData sdata;

    /** The document laid out. */
    DDocument doc;

    /** What computes the styles. */
    CSSMatcher matcher;

    /** True when painting for print: backgrounds only with setPrintBack(true). */
    boolean inPrintMode;

    /** The root of the box tree, null before layout and after clear. */
    CSSBox topBox;

    /** The zoom, 256 for 100%. */
    private int zoom = 256;

    /** Whether backgrounds are printed in print mode. */
    private boolean printBack;

    /** Blocks wholly outside this area are not painted; null paints all. */
    private Rectangle printArea;

    /** What the user selected. */
    private DElement selection;

    /** The size of the laid-out content. */
    private int width, height;

    /** The font of the text. */
    private Font font;

    /** The metrics of the font. */
    private FontMetrics fm;

    /** The anonymous box that lines() fills. */
    private BlockBox anon;

    /** The text of the anonymous box. */
    private StringBuffer text;

    /** An int[] {start, end, height} per line of the anonymous box. */
    private Vector lines;

    /** Inline boxes that wait for their first word. */
    private Vector waiting = new Vector();

    /** Whether a space goes before the next word. */
    private boolean space;

    /**
     * Creates a layout of the document.
     */
    CSSLayout(StormData sdata, DDocument doc, CSSMatcher matcher) {
        this.sdata = sdata;
        this.doc = doc;
        this.matcher = matcher;
    }

    /**
     * Sets the zoom of the next layout, 256 for 100%.
     */
    void setLayoutZoom(int zoom) {
        this.zoom = zoom;
    }

    /**
     * Lays the document out for a width and a height.
     */
    void layout(int width, int height) {
        font = new Font("Serif", Font.PLAIN, Math.max(1, 16 * zoom / 256));
        fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(font);
        topBox = new BlockBox(doc, matcher.match(doc));
        topBox.width = width;
        // a frameset fills its viewport, and the printer paints the frames
        topBox.height = doc.find(null, "frameset") != null ? height : flow(topBox, doc, width);
        this.width = widest(topBox, 0);
        this.height = topBox.height;
    }

    /**
     * Returns the laid-out width: at least the layout width, more where a table overflows.
     */
    int getWidth() {
        return width;
    }

    /**
     * Returns the laid-out height.
     */
    int getHeight() {
        return height;
    }

    /**
     * Drops the box tree.
     */
    void clear() {
        topBox = null;
        width = height = 0;
    }

    /**
     * Sets whether backgrounds are printed in print mode.
     */
    void setPrintBack(boolean printBack) {
        this.printBack = printBack;
    }

    /**
     * Sets the area outside which blocks are not painted.
     */
    void setImageablePrintArea(Rectangle area) {
        printArea = area;
    }

    /**
     * Returns the selected element, null when there is none.
     */
    DElement getSelectionDElement() {
        return selection;
    }

    /**
     * Selects an element.
     */
    void setSelection(DElement selection) {
        this.selection = selection;
    }

    /**
     * Lays out the children of e in box, one below the other at width w; returns their height.
     */
    private int flow(CSSBox box, DElement e, int w) {
        int y = 0;
        Vector run = new Vector();
        for (Enumeration c = e.children.elements(); c.hasMoreElements(); ) {
            Object child = c.nextElement();
            if (child instanceof DElement && BLOCKS.indexOf("," + ((DElement)child).name + ",") >= 0) {
                y += lines(box, run, y, w);
                CSSBox b = block((DElement)child, w);
                box.add(b, 0, y);
                y += b.height;
            } else {
                run.addElement(child);
            }
        }
        return y + lines(box, run, y, w);
    }

    /**
     * Lays out a block element at width w.
     */
    private CSSBox block(DElement e, int w) {
        CSSStyle css = matcher.match(e);
        if (e.name.equals("table")) return table(e, css, w);
        if ((css.misc & 1) != 0) return object(e, css);
        BlockBox b = new BlockBox(e, css);
        b.width = w;
        b.height = flow(b, e, w);
        return b;
    }

    /**
     * Wraps a run of inline content into the lines of an anonymous block at y in the parent,
     * and empties the run; returns the block's height, 0 when the run has no text.
     */
    private int lines(CSSBox parent, Vector run, int y, int w) {
        anon = new BlockBox(null, matcher.match(null));
        text = new StringBuffer();
        lines = new Vector();
        space = false;
        for (Enumeration r = run.elements(); r.hasMoreElements(); ) inline(r.nextElement(), w);
        run.removeAllElements();
        waiting.removeAllElements();
        if (text.length() > lineStart()) endLine();
        if (lines.size() == 0) return 0;
        anon.text = text.toString();
        anon.lines = new int[3 * lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            System.arraycopy(lines.elementAt(i), 0, anon.lines, 3 * i, 3);
        }
        anon.width = w;
        anon.height = lines.size() * fm.getHeight();
        parent.add(anon, 0, y);
        return anon.height;
    }

    /**
     * Places text or an inline element on the lines.
     */
    private void inline(Object o, int w) {
        if (o instanceof String) {
            String s = (String)o;
            space |= s.startsWith(" ");
            for (StringTokenizer t = new StringTokenizer(s); t.hasMoreTokens(); ) {
                word(t.nextToken(), w);
                space = t.hasMoreTokens() || s.endsWith(" ");
            }
            return;
        }
        DElement e = (DElement)o;
        if (e.name.equals("br")) {
            anon.add(new BreakBox(e, matcher.match(e)), fm.stringWidth(text.substring(lineStart())),
                lines.size() * fm.getHeight());
            endLine();
            return;
        }
        InlineBox b = new InlineBox(e, matcher.match(e));
        b.height = fm.getHeight();
        anon.add(b, 0, lines.size() * fm.getHeight());
        waiting.addElement(b);
        for (Enumeration c = e.children.elements(); c.hasMoreElements(); ) inline(c.nextElement(), w);
        waiting.removeElement(b);
    }

    /**
     * Adds a word to the current line, or to a new one when it does not fit.
     */
    private void word(String word, int w) {
        String line = text.substring(lineStart());
        if (line.length() > 0 && space) word = " " + word;
        if (line.length() > 0 && fm.stringWidth(line + word) > w) {
            endLine();
            word = word.trim();
            line = "";
        }
        // the inline boxes that wait for this word start where it does
        int x = fm.stringWidth(line + (word.startsWith(" ") ? " " : ""));
        for (Enumeration e = waiting.elements(); e.hasMoreElements(); ) {
            CSSBox b = (CSSBox)e.nextElement();
            b.ox = x;
            b.oy = lines.size() * fm.getHeight();
        }
        waiting.removeAllElements();
        text.append(word);
    }

    /**
     * Returns where the current line starts in the text.
     */
    private int lineStart() {
        return lines.size() == 0 ? 0 : ((int[])lines.lastElement())[1];
    }

    /**
     * Ends the current line.
     */
    private void endLine() {
        lines.addElement(new int[] {lineStart(), text.length(), fm.getHeight()});
    }

    /**
     * Lays out a table: columns as wide as the first width attribute in them, else an equal
     * share of what is left; rows as high as their tallest cell. Border and cellspacing are
     * device px, so the printer's row and column breaks fall on the table's edges.
     */
    private CSSBox table(DElement e, CSSStyle css, int w) {
        TableBox t = new TableBox(e, css);
        t.border = css.border_left_width > 0 ? css.border_left_width : Math.max(0, e.getAttributeAsInt("border"));
        int spacing = Math.max(0, e.getAttributeAsInt("cellspacing"));
        Vector rows = new Vector();
        int columns = 0;
        for (Enumeration r = e.children.elements(); r.hasMoreElements(); ) {
            Object row = r.nextElement();
            if (row instanceof DElement && ((DElement)row).name.equals("tr")) {
                Vector cells = cells((DElement)row);
                rows.addElement(cells);
                columns = Math.max(columns, cells.size());
            }
        }
        t.colWidth = new int[columns];
        int tableWidth = e.getAttributeAsInt("width") >= 0 ? scale(e.getAttributeAsInt("width")) : w;
        int left = tableWidth - 2 * t.border - (columns + 1) * spacing;
        int shares = 0;
        for (int c = 0; c < columns; c++) {
            for (int r = 0; r < rows.size() && t.colWidth[c] == 0; r++) {
                Vector cells = (Vector)rows.elementAt(r);
                if (c < cells.size()) t.colWidth[c] = Math.max(0, scale(((DElement)cells.elementAt(c)).getAttributeAsInt("width")));
            }
            left -= t.colWidth[c];
            if (t.colWidth[c] == 0) shares++;
        }
        t.width = 2 * t.border + (columns + 1) * spacing;
        for (int c = 0; c < columns; c++) {
            if (t.colWidth[c] == 0) t.colWidth[c] = Math.max(0, left / shares);
            t.width += t.colWidth[c];
        }
        TableRowGroupBox group = new TableRowGroupBox();
        t.add(group, 0, 0);
        int y = t.border + spacing;
        for (int r = 0; r < rows.size(); r++) {
            Vector cells = (Vector)rows.elementAt(r);
            CSSBox row = new CSSBox(null, matcher.match(null));
            int x = t.border + spacing;
            for (int c = 0; c < cells.size(); c++) {
                DElement td = (DElement)cells.elementAt(c);
                BlockBox cell = new BlockBox(td, matcher.match(td));
                cell.width = t.colWidth[c];
                cell.height = flow(cell, td, cell.width);
                row.add(cell, x, 0);
                x += cell.width + spacing;
                row.height = Math.max(row.height, cell.height);
            }
            for (CSSBox cell = row.first; cell != null; cell = cell.next) cell.height = row.height;
            row.width = t.width;
            group.add(row, 0, y);
            y += row.height + spacing;
            if (group.firstRow == null) group.firstRow = row;
            group.lastRow = row;
        }
        group.width = t.width;
        t.height = group.height = y + t.border;
        return t;
    }

    /**
     * Returns the td and th children of a row.
     */
    private static Vector cells(DElement row) {
        Vector cells = new Vector();
        for (Enumeration c = row.children.elements(); c.hasMoreElements(); ) {
            Object cell = c.nextElement();
            if (cell instanceof DElement && (((DElement)cell).name.equals("td") || ((DElement)cell).name.equals("th"))) {
                cells.addElement(cell);
            }
        }
        return cells;
    }

    /**
     * Lays out an iframe, object or embed: a box of its width and height, showing the element's
     * EmbeddedObject, which is made on the element's first layout.
     */
    private CSSBox object(DElement e, CSSStyle css) {
        ObjectBox b = new ObjectBox(e, css);
        b.width = scale(e.getAttributeAsInt("width") < 0 ? 300 : e.getAttributeAsInt("width"));
        b.height = scale(e.getAttributeAsInt("height") < 0 ? 150 : e.getAttributeAsInt("height"));
        if (e.embedded == null) {
            try {
                URL source = new URL(sdata.base, e.getAttribute(e.name.equals("object") ? "data" : "src"));
                e.embedded = new EmbeddedObject(doc.getPilot().getPilotViewport(), source);
            } catch (MalformedURLException x) {
                Debug.ex(x);
            }
        }
        b.embedded = e.embedded;
        if (b.embedded != null) b.embedded.box = b;
        return b;
    }

    /**
     * Scales CSS px by the zoom.
     */
    private int scale(int px) {
        return px * zoom / 256;
    }

    /**
     * Returns the right edge of the box or of the widest box within it.
     */
    private static int widest(CSSBox box, int x) {
        int right = x + box.ox + box.width;
        for (CSSBox c = box.first; c != null; c = c.next) right = Math.max(right, widest(c, x + box.ox));
        return right;
    }

    /**
     * Paints the laid-out document.
     */
    void paint(Graphics g) {
        g.setFont(font);
        paint(g, topBox, 0, 0);
    }

    /**
     * Paints a box and its children, its parent at x, y.
     */
    private void paint(Graphics g, CSSBox b, int x, int y) {
        x += b.ox;
        y += b.oy;
        if (b instanceof BlockBox && printArea != null && !printArea.intersects(x, y, b.width, b.height)) return;
        if (b.css.background != null && (!inPrintMode || printBack)) {
            g.setColor(b.css.background);
            g.fillRect(x, y, b.width, b.height);
        }
        g.setColor(Color.black);
        if (b instanceof BlockBox) {
            BlockBox block = (BlockBox)b;
            for (int i = 0, top = y; i < block.lines.length; top += block.lines[i + 2], i += 3) {
                g.drawString(block.text.substring(block.lines[i], block.lines[i + 1]), x, top + fm.getAscent());
            }
        }
        if (b instanceof TableBox) {
            for (int i = 0; i < ((TableBox)b).border; i++) g.drawRect(x + i, y + i, b.width - 2 * i - 1, b.height - 2 * i - 1);
        } else if (b.parent != null && b.parent.parent instanceof TableRowGroupBox
            && ((TableBox)b.parent.parent.parent).border > 0) {
            g.drawRect(x, y, b.width - 1, b.height - 1);
        }
        if (b instanceof ObjectBox && ((ObjectBox)b).embedded != null) {
            Graphics o = g.create(x, y, b.width, b.height);
            paintCallback(o, ((ObjectBox)b).embedded);
            o.dispose();
        }
        for (CSSBox c = b.first; c != null; c = c.next) paint(g, c, x, y);
    }

    /**
     * Paints an object through its painter.
     */
    void paintCallback(Graphics g, ObjectPainter object) {
        object.paint(g);
    }
}
