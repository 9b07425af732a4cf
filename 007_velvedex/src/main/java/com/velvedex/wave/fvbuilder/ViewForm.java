/*
 * Struts form bean for a view editor that builds JavaScript source strings which, run in the page,
 * fill client-side list widgets with a view's display columns, its sort columns and the fields
 * still free for each. getAvailableEventListItems and getAvailableSortItems first copy a non-null
 * view's field names into vfs and sfs, then take the superclass field names, minus the first, that
 * those arrays leave out. getSwapJS reads vfs and sfs, so its output depends on whether those
 * calls ran first on this instance. reset restores the defaults, and validate requires a non-empty
 * view name unless the request action is "Delete".
 */
package com.velvedex.wave.fvbuilder;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * Form bean for view.
 * 
 */
public final class ViewForm extends Form 
{
    /**
     * Stays null until set; validate reports it as missing while it is null or empty.
     */
    private String viewName = null;
    /**
     * Default type label, which reset puts back.
     */
    private String type = "My Views";
    /** Holds available field JS Code for view. */
    private String aeljs = null;
    /**
     * This Form Property is used by Form Action to store value.
     */
    private String eljs = null;
    /**
     * Script strings held until reset sets them to null again.
     */
    private String sbjs = null;
    private String asjs = null;

  /**
   * View fields.
   */
    private String[] vfs = {"Serial", "Node", "Tally", "LastOccurrence", "Summary"};

  /**
   * Sort fields.
   */
    private String[] sfs = {"Severity"};


    /**
     * Returns the view name property.
     */
    public String getViewName()
    {
        return  viewName;
    }   // getViewName

   /**
    * @param   name   set view name property.
    */
    public void setViewName(String name)
    {
        viewName = name;
    }   // setViewName

    /**
     * set Available fields JS.
     * @param js
     */
    public void setAelJS(String js)
    {
        aeljs = js;
    }

    /**
     * set Event list JS.
     * @param js
     */
    public void setElJS(String js)
    {
        eljs = js;
    }

    /**
     * set Sort By List JS.
     * @param js
     */
    public void setSbJS(String js)
    {
        sbjs = js;
    }

    /**
     * set Available sort fields JS.
     * @param js
     */
    public void setAsJS(String js)
    {
        asjs = js;
    }

    /**
     * return Available fields JS.
     */
    public String getAelJS()
    {
        return aeljs;
    }

    /**
     * return Event List JS.
     */
    public String getElJS()
    {
        return eljs;
    }

    /**
     * return Sort By List JS.
     */
    public String getSbJS()
    {
        return sbjs;
    }

    /**
     * return available sort field JS.
     */
    public String getAsJS()
    {
        return asjs;
    }

    /**
     * Return swap js.
     */
    public String getSwapJS()
    {
        StringBuffer sb = new StringBuffer();
        // Writes a data-source script for the view fields with no suffix and one for the sort
        // fields with "_sort". Both arrays are the defaults unless setViewFields or setSortFields
        // stored a view's fields earlier on this instance.
        sb.append(getDataSourceScript(getViewFields(), ""));
        sb.append(getDataSourceScript(getSortFields(), "_sort"));
        sb.append(getDataSourceSwapScript("viewForm", "os", "availableFields", "availableSortFields", "selectField", "selectSortField"));
        return sb.toString();
    }   // getSwapJS

  /**
   * Return available eventlist items.
   */
    public String getAvailableEventListItems(View view, Locale locale)
    {
        StringBuffer buffer = new StringBuffer();
        // With a null view, vfs keeps whatever it held before: the five defaults, or fields from
        // an earlier view.
        setViewFields(view);
        String[] ufs = getViewFields();
        String fieldnames[] = getFieldnames();
        // Drops the first superclass field name, so at least one name is needed, or the size is
        // negative and the allocation throws. Example: {"A", "Serial", "Node"} gives {"Serial",
        // "Node"}.
        String[] fns = new String[fieldnames.length - 1];

        for(int i = 0; i < fns.length; i++)
        {
            fns[i] = fieldnames[i + 1];
        }
        String[] availfields = unusedFields(ufs, fns);
        // Titles come back in the same order, so vals[i] is the title for availfields[i].
        String[] vals = ViewBuilderHelper.getDefaultTitlesForColumns(availfields, locale);

        buffer.append("function addAvailableViewItems()\n{\n");
        buffer.append("var newItem = null;\n");

        for(int i = 0; i < availfields.length; i++)
        {
            // Every available field is written left-justified with width 25, and its refid is its
            // index in availfields.
            addDisplayColumnItem(availfields[i], "left", vals[i], "left", 25, buffer,   "NCOWebtopAvailableFieldsList", i , view);
        }
        // renderAll is emitted once, after every addDataItem, so the list draws with all of its
        // items.
        buffer.append("NCOWebtopAvailableFieldsList.renderAll();\n");

        buffer.append("}\n");

        return  buffer.toString();
    }   // getAvailableEventListItems

  /**
   * Return Sort list list items.
   */
    public String getAvailableSortItems(View view)
    {
        StringBuffer buffer = new StringBuffer();
        // As with the view fields, a null view leaves sfs at its earlier value.
        setSortFields(view);
        String[] sortfields = getSortFields();
        String fieldnames[] = getFieldnames();
        String[] fns = new String[fieldnames.length - 1];

        for(int i = 0; i < fns.length; i++)
        {
            fns[i] = fieldnames[i + 1];
        }
        String[] availfields = unusedFields(sortfields, fns);

        buffer.append("function addAvailableSortItems()\n{\n");
        buffer.append("var newItem = null;\n");

        for(int i = 0; i < availfields.length; i++)
        {
            // Free sort fields are all offered ascending, which getAscendancy turns into 0.
            addSortColumnItem(buffer, availfields[i], "asc", "NCOWebtopAvailableSortFieldsList", i);
        }
        buffer.append("NCOWebtopAvailableSortFieldsList.renderAll();\n");

        buffer.append("}\n");

        return  buffer.toString();
    }

    /**
     * Get eventlist items.
     *
     * @param sqlView   The view to take the columns from, or null for the defaults.
     */
    public String getEventListItems(View sqlView, Locale locale)
    {
        String[]            fieldnames = {"Serial", "Node", "Tally", "LastOccurrence", "Summary"};
        String[]            columntitles = null;
        VisualEntry[]       visualArray = null;
        // With a view, names and titles come from its visual entries in order; without one, the
        // five default fields get localized default titles.
        if (sqlView != null)
        {
            visualArray = sqlView.getVisualEntrys();
            int len = visualArray.length;
            fieldnames = new String[len];
            columntitles =  new String[len];
            for (int i = 0; i < len; i++)
            {
                fieldnames[i] = visualArray[i].getFieldName();
                columntitles[i] = visualArray[i].getFieldTitle();
            }
        } 
        else 
        {
            columntitles = ViewBuilderHelper.getDefaultTitlesForColumns(fieldnames, locale);
        }// make default titles

        StringBuffer buffer = new StringBuffer();
        String fieldNameJustify = null;
        String columnTitleJustify = null;
        int columnWidth = 25;

        buffer.append("function addEventListItems()\n{\n");
        buffer.append("var newItem = null;\n");

        for(int i = 0; i < fieldnames.length; i++)
        {
            if (visualArray == null)
            {
                // The default justify and width arrays are read by the same index, so each needs
                // at least five entries to match the default names.
                fieldNameJustify = Constants.DEFAULT_FIELD_NAME_JUSTIFY[i];
                columnTitleJustify = Constants.DEFAULT_COLUMN_TITLE_JUSTIFY[i];
                columnWidth = Constants.DEFAULT_COLUMN_WIDTH[i];
            } 
            else 
            {
                fieldNameJustify = visualArray[i].getDataJustify();
                columnTitleJustify = visualArray[i].getTitleJustify();
                columnWidth = visualArray[i].getColumnWidth();
            }
            // Because the catch sits inside the loop, the remaining columns are still written
            // after a skipped one.
            try
            { // a NullPointerException here only skips this column
                addDisplayColumnItem(fieldnames[i], fieldNameJustify, columntitles[i],
                                        columnTitleJustify, columnWidth, buffer, "NCOWebtopEventListViewList", i , sqlView);
            } 
            catch (NullPointerException nE)
            {

            }
        }
        buffer.append("NCOWebtopEventListViewList.renderAll();\n");

        buffer.append("}\n");

        return  buffer.toString();
    }

    /**
     * Get the Sorted By items.
     * @param sqlView The View to get the Sort By items from
     */
    public String getSortedByItems(View sqlView)
    {
        StringBuffer buffer = new StringBuffer();
        // set defaults here, replaced by the view's sort columns if there is a view
        String[] sortcolumns = {"Severity"};
        SortColumn[] sortArray = null;
        if (sqlView != null)
        {
            // sortcolumns is rebuilt at the length of sortArray, so index i is valid in both
            // arrays within the loop below.
            sortArray = sqlView.getSortColumns();
            int len = sortArray.length;
            sortcolumns = new String[len];
            for (int i = 0; i < len; i++)
            {
                sortcolumns[i] = sortArray[i].getFieldName();
            }
        }

        String ascension = null;

        buffer.append("function addSortedByItems()\n{\n");
        buffer.append("var newItem = null;\n");

        for(int i = 0; i < sortcolumns.length; i++)
        {
            if (sortArray == null)
            {
                // Only the single default "Severity" column reads this array, at index 0.
                ascension = Constants.DEFAULT_ASCENSION[i];
            } 
            else 
            {
                // Any order type other than exactly "asc" becomes descending code 1 in
                // addSortColumnItem.
                ascension = sortArray[i].getOrderType();
            }
            addSortColumnItem(buffer, sortcolumns[i], ascension, "NCOWebtopSortedByList", i);
        }
        buffer.append("NCOWebtopSortedByList.renderAll();\n");

        buffer.append("}\n");

        return  buffer.toString();
    }

  /**
   * Get sort fields.
   */
    private String[] getSortFields()
    {
        return  sfs;
    }

    /**
     * Get view fields.
     */
    private String[] getViewFields()
    {
        return  vfs;
    }

    /**
     * set View Fields.
     */
    private void setViewFields(View view)
    {
        if (view != null)
        {
            VisualEntry visualArray[] = view.getVisualEntrys();
            int len = visualArray.length;
            String fields[] = new String[len];
            for (int i = 0; i < len; i++)
            {
                fields[i] = visualArray[i].getFieldName();
            }
            // Replaces the array held on this instance, which getSwapJS and later calls then read
            // until another non-null view replaces it.
            vfs = fields;
        }
    }

    /**
     * set sort fields.
     */
    private void setSortFields(View view)
    {
        if (view != null)
        {
	    SortColumn scObject[] = view.getSortColumns();
            int len = scObject.length;
            String sortFields[] = new String[len];
            for (int i = 0; i < len; i++)
            {
                sortFields[i] = scObject[i].getFieldName();
            }
            // Same rule as setViewFields: a null view keeps the earlier sort fields.
            sfs = sortFields;
        }
    }

    /**
     * Add sort column item.
     */
    private void addSortColumnItem(StringBuffer buffer, String fieldname, String ascendies, String targetname , int refid)
    {
        int asc = getAscendancy(ascendies);
        // The generated line builds a sort item from the quoted field name, the 0 or 1 order code
        // and refid. The next line adds it to the target list with two false flags.
        buffer.append("newItem = new NCOWebtopSortDataItem( \"" + fieldname + "\"," + asc + "," + refid + " );\n");
        buffer.append(targetname + ".addDataItem( newItem , " + false + " , " + false + " );\n");
    }

    /**
     * @param ascendString   This tries to return the ascension from the ascendString.
     *
     * @return   0 - if the string is "asc"
     *           1 - if it is different
     */
    private int getAscendancy(String ascendString)
    {
        // The literal is on the left, so null compares without throwing. null, "ASC" and "desc"
        // all give 1.
        if ("asc".equals(ascendString))
        {
            return  0;
        } 
        else 
        {
            return  1;
        }
    }

    /**
     * Emits one view data item for a display column into buffer and adds it to the list named
     * compName.
     */
    private void addDisplayColumnItem( String fieldname, String fieldNameJustify, String columntitle,
                                        String columnTitleJustify, int columnWidth, StringBuffer buffer, String compName, int refid, View view)
    {
        // A null name writes nothing, but the caller still moves its index on, so the refids of
        // later items can skip a number.
        if (fieldname == null)
        {
            return;
        }
        VisualEntry ve = null;
        if (view != null)
        {
            ve = view.getVisualEntry(fieldname);
        }
        // The field type stays 2 when there is no view or the view has no entry for this field
        // name.
        int fieldType = 2;
        if (ve != null)
        {
            fieldType = ve.getFieldType();
        }
        int fnj = getJustify(fieldNameJustify);
        int ctj = getJustify(columnTitleJustify);
        // The title goes through StringUtils.escape, which escapes quotes and control characters
        // Java-style before the title sits inside the JavaScript string quotes.
        buffer.append("newItem = new NCOWebtopViewDataItem( \"" + fieldname + "\"," + fnj + ",\"" +
                    StringUtils.escape(columntitle) + "\"," + ctj + "," + columnWidth + "," + refid + "," + fieldType + " );\n");
        buffer.append(compName + ".addDataItem( newItem , " + false + " , " + false + " );\n");
    }

/**
 * Convert between justifications.
 */
    private int getJustify(String justifyString)
    {
        // Maps "center" or "centre" to 1, "right" to 2, and anything else, null included, to 0.
        // For example "Right" gives 0, because the match is case-sensitive.
        int val = 0;
        if ("center".equals(justifyString) || "centre".equals(justifyString))
        {
            val = 1;
        } 
        else 
        {
            if ("right".equals(justifyString))
            {
                val = 2;
            } 
            else 
            {
                val = 0;
            }
        }
        return  val;
    }

    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        // Restores the per-request properties before Struts fills the form. vfs and sfs are not
        // touched, so fields copied from a view carry over.
        type = "My Views";
        action = null;
        viewName = null;
        // os and action come from the superclass; os goes back to its defaultOs value.
        os = defaultOs;
        aeljs = null;
        eljs = null;
        sbjs = null;
        sbjs = null;
        asjs = null;
    }


    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
    {
        ActionErrors errors = new ActionErrors();
        // Reads the action from the raw request parameter, not the form property; with no
        // parameter, validate returns no errors.
        String act =  request.getParameter("action");
        if(act!= null)
        {
            if(!act.equals("Delete")) // no need for view name if deleting
            {
                if (viewName != null)
                {
                    // An empty string fails the same way as null, so both add the same error under
                    // the "viewName" key.
                    if (viewName.length() < 1) {
                          errors.add("viewName",  new ActionError("error.viewName.required"));
                    }
                } 
                else 
                {
                  errors.add("viewName",  new ActionError("error.viewName.required"));
                }
            }
        } 
        return  errors;
  }   // validate
}   // ViewForm
