package com.velvedex.wave.fvbuilder;

/**
 * The <code>SortColumn</code> object describes one sort key of a
 * <code>View</code>: a field, its order ("asc" or "desc") and its
 * position among the view's sort columns.
 *
 *
 * @see View
 *
 */

public interface SortColumn {

    /**
     * Get field name.
     *
     * @return the field name.
     */
    public String getFieldName();

    /**
     * Get the order as stored, "asc" or "desc".
     *
     * @return the order.
     */
    public String getOrder();

    /**
     * Set the order.
     *
     * @param order the order, "asc" or "desc".
     */
    public void setOrder(String order);

    /**
     * Get the order as one of <code>Constants.ORDER_BY</code>.
     *
     * @return the order type.
     */
    public String getOrderType();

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
     * Get the view where this sort column belong to.
     *
     * @return the <code>View</code> object.
     */
    public View getView();

}
