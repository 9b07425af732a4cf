package com.velvedex.ncw.beans.lwsel;

import java.io.Serializable;

/**
 * A column heading of the LWSEL table
 */
public class LwselViewHeading implements Serializable {

    /**
     * Order is kept only for callers; the headings built by LwselTableView never set it, so there
     * it stays 0.
     */
    protected int _order = 0;

    protected int _width = 0;

    protected String _columnHeading = null;

    protected String _columnField = null;

    protected String _titleJustify = null;

    /**
     * Sets the titleJustify attribute of the LwselViewHeading object
     * @param _justify The new titleJustify value
     */
    public void setTitleJustify(String _justify) {
        _titleJustify = _justify;
    }

    /**
     * Gets the titleJustify attribute of the LwselViewHeading object,
     * with "centre" turned into "center"
     * @return The titleJustify value
     */
    public String getTitleJustify() {
        // "centre" is rewritten to "center" in the stored field the first time it is read, so
        // later reads and the stored value both give "center".
        if ("centre".equals(_titleJustify))
            _titleJustify = "center";
        return _titleJustify;
    }

    /**
     * Sets the order attribute of the LwselViewHeading object
     * @param order The new order value
     */
    public void setOrder(int order) {
        _order = order;
    }

    /**
     * Gets the order attribute of the LwselViewHeading object
     * @return The order value
     */
    public int getOrder() {
        return _order;
    }

    /**
     * Sets the columnHeading attribute of the LwselViewHeading object
     * @param columnHeading The new columnHeading value
     */
    public void setColumnHeading(String columnHeading) {
        _columnHeading = columnHeading;
    }

    /**
     * Gets the columnHeading attribute of the LwselViewHeading object
     * @return The columnHeading value
     */
    public String getColumnHeading() {
        return _columnHeading;
    }

    /**
     * Sets the columnField attribute of the LwselViewHeading object
     * @param columnField The new columnField value
     */
    public void setColumnField(String columnField) {
        _columnField = columnField;
    }

    /**
     * Gets the columnField attribute of the LwselViewHeading object
     * @return The columnField value
     */
    public String getColumnField() {
        return _columnField;
    }

    /**
     * Sets the width attribute of the LwselViewHeading object
     * @param width The new width value
     */
    public void setWidth(int width) {
        _width = width;
    }

    /**
     * Gets the width attribute of the LwselViewHeading object
     * @return The width value multiplied by 5
     */
    public int getWidth() {
        // The stored width is scaled by 5 each time it is read; a stored width of 20 is returned
        // as 100, while the stored value stays 20.
        return _width * 5;
    }
}
