// Stand-in for the HTML pilot's renderer: the rows of a table.
package ice.pilots.html4;

/**
 * A group of table rows, which are its children.
 */
class TableRowGroupBox extends CSSBox {

    /** The first and the last row. */
    CSSBox firstRow, lastRow;

    /**
     * Creates an empty row group.
     */
    TableRowGroupBox() {
        super(null, new CSSStyle());
    }
}
