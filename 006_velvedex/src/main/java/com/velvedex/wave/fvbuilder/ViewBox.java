package com.velvedex.wave.fvbuilder;

/**
 * The <code>ViewBox</code> extends <code>DataBox</code> by providing
 * view capabilities to an underlying configuration data access.
 *
 *
 * @see DataBox
 *
 */

public interface ViewBox extends DataBox {

    /**
     * Get all the <code>View</code> objects from the configuration data access.
     *
     * @return the array of <code>View</code> objects.
     */
    public View[] getViews();

    /**
     * Get a <code>View</code> object by ID from the configuration data access.
     *
     * @param viewID the ID of the view to retrieve.
     * @return the retrieved <code>View</code> object.
     */
    public View getView(String viewID); 

    /**
     * Create an empty <code>View</code> object in the configuration data access.
     *
     * @param viewID the ID of the view to create.
     * @return the created <code>View</code> object.
     */
    public View createView(String viewID);

    /**
     * Remove a <code>View</code> object from the configuration data access.
     *
     * @param view the <code>View</code> object to remove.
     */
    public void removeView(View view);

}
