package com.velvedex.wave.fvbuilder;

import java.util.List;

/**
 *
 * <code>View</code> is an interface to represent a view.
 * Each View contains a set of
 * <code>VisualEntry</code>s and <code>SortColumn</code>s and belong to a
 * <code>ViewBox</code>.
 *
 */
public interface View extends Data{

    /**
     * Denotes a View to be of or belong to a Users View Box.
     */
    public static final int USER_VIEW_TYPE      = 0;
    /**
     * Denotes a View to be a Global View to belong to the
     * global user.
     */
    public static final int GLOBAL_VIEW_TYPE = 1;

    /**
     * <p>Update the View Type</p>
     *
     * @param viewtype The new view type
     *
     */
    public void setViewtype(int viewtype);

    /**
     * <p>Return the type of the View.</p>
     *
     * @return The type of view
     */
    public int getViewtype();

    /**
     * <p>Return the name of the View.</p>
     *
     * @return The name
     */
    public String getViewName();

    /**
     * <p>Return the View Box which we belong to.</p>
     *
     * @return The View Box which we belong to
     */
    public ViewBox getViewBox();

    /**
     * <p>Return all the <code>VisualEntry</code>s in this View sorted in the correct
     * order represented by the VisualEntry's column index.</p>
     *
     * @return All the VisualEntries in this View
     */
    public VisualEntry[] getVisualEntrys();

    /**
     * <p>Return all the <code>SortColumn</code>s in this View sorted in the correct
     * order represented by the SortColumn's column index.</p>
     *
     * @return All the SortColumns in this View
     */
    public SortColumn[] getSortColumns();

    /**
     * <p>Return the <code>VisualEntry</code> specified.</p>
     *
     * @param name The name of the VisualEntry to find
     * @return The VisualEntry if found in this and null otherwise
     */
    public VisualEntry getVisualEntry(String name);

    /**
     * <p>Create and add a <code>VisualEntry</code> specified.</p>
     *
     * @param name The name of the VisualEntry to create
     * @return The VisualEntry if created in this and null otherwise
     */
    public VisualEntry createVisualEntry(String name);

    /**
     * <p>Remove the <code>VisualEntry</code> specified.</p>
     *
     * @param ve The VisualEntry to remove
     */
    public void removeVisualEntry(VisualEntry ve);

    /**
     * <p>Return the <code>SortColumn</code> specified.</p>
     *
     * @param name The name of the SortColumn to find
     * @return The SortColumn if found in this and null otherwise
     */
    public SortColumn getSortColumn(String name);

    /**
     * <p>Create and add a <code>SortColumn</code> specified.</p>
     *
     * @param name The name of the SortColumn to create
     * @return The SortColumn if created in this and null otherwise
     */
    public SortColumn createSortColumn(String name);

    /**
     * <p>Remove the <code>SortColumn</code> specified.</p>
     *
     * @param sc The SortColumn to remove
     */
    public void removeSortColumn(SortColumn sc);

    /**
     * <p>Get the Sort Statement for this View that is filtered by the columns in the
     * given filter.</p>
     *
     * @param filter The Filter containing the whitelist for columns
     * @return The sort statement to apply
     */
    public String getFilteredSortStatement(String filter);

    /**
     * <p>Get the List of SortColumns which are whitelisted by the given filter.</p>
     *
     * @param filter The Filter containing the whitelist of columns
     * @return The list of SortColumns which match the whitelist
     */
    public List getFilteredSortColumns(String filter);

    /**
     * <p>Get the List of VisualEntries which are whitelisted by the given filter.</p>
     *
     * @param filter The Filter containing the whitelist of columns
     * @return The list of VisualEntries which match the whitelist
     */
    public List getFilteredVisualEntries(String filter);

}
