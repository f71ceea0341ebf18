// Stand-in for the HTML pilot's renderer: a table.
package ice.pilots.html4;

/**
 * A table; its one child is the group of its rows.
 */
class TableBox extends BlockBox {

    /** The width of each column. */
    int[] colWidth;

    /** The border width the layout used. */
    int border;

    /**
     * Creates the box of a table element.
     */
    TableBox(DElement element, CSSStyle css) {
        super(element, css);
    }

    /**
     * Returns the first row group.
     */
    CSSBox getfirstRowGroup() {
        return first;
    }
}
