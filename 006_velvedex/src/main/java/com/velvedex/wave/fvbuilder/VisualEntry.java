package com.velvedex.wave.fvbuilder;

/**
 * The <code>VisualEntry</code> object contains information of
 * <code>View</code> which will be displayed by webtop as visual items.
 * One <code>VisualEntry</code> object actually describe one view item
 * which will be displayed as one column within the view list.
 *
 *
 * @see View
 *
 */

public interface VisualEntry {

    /**
     * Get field name.
     *
     * @return the field name.
     */
    public String getFieldName();

    /**
     * Get display field title.
     *
     * @return the display field title.
     */
    public String getFieldTitle();

    /**
     * Set display field title.
     *
     * @param fieldTitle the field title.
     */
    public void setFieldTitle(String fieldTitle);

    /**
     * Get data justify.
     *
     * @return the data justify.
     */
    public String getDataJustify();

    /**
     * Set data justify.
     *
     * @param dataJustify the data justify.
     */
    public void setDataJustify(String dataJustify);

    /**
     * Get title justify.
     *
     * @return the title justify.
     */
    public String getTitleJustify();

    /**
     * Set title justify.
     *
     * @param titleJustify the title justify.
     */
    public void setTitleJustify(String titleJustify);

    /**
     * Get column width.
     *
     * @return the column width.
     */
    public int getColumnWidth();

    /**
     * Set column width.
     *
     * @param columnWidth the column width.
     */
    public void setColumnWidth(int columnWidth);

    /**
     * Get sequence number.
     *
     * @return the sequence number.
     */
    public int getSequenceNumber();

    /**
     * Set sequence number.
     *
     * @param sequenceNumber the sequence number.
     */
    public void setSequenceNumber(int sequenceNumber);

    /**
     * Get field type.
     *
     * @return the field type.
     */
    public int getFieldType();

    /**
     * Get the view where this visual entry belong to.
     * It is a read-only property.
     *
     * @return the <code>View</code> object.
     */
    public View getView();

}
