/*
 * A Struts form bean for the view builder page that turns a View's column and sort settings into
 * JavaScript functions that fill the page's lists. Each list builder writes a function that
 * creates one data item per field through addDisplayColumnItem or addSortColumnItem and then calls
 * renderAll on the list. The vfs and sfs arrays are shared state: getAvailableEventListItems and
 * getAvailableSortItems overwrite them from the view, and getSwapJS reads whatever they hold, so
 * it should run after those calls. Every field name and title is escaped before it goes into a
 * script string literal, and reset and validate follow the Struts form lifecycle.
 */
package com.velvedex.wave.fvbuilder;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * Form bean for the view builder page.
 */

public final class ViewForm extends Form {
    /**
     * The validate method requires this to be non-empty for every submitted action except
     * "Delete".
     */
    private String viewName = null;
    private String type = "My Views";
    private String aeljs = null;
    private String eljs = null;
    private String sbjs = null;
    private String asjs = null;
    /**
     * These are the default column and sort fields used until setViewFields or setSortFields
     * replaces them with the fields of a non-null view.
     */
    private String vfs[] = {"Serial", "Node", "Tally", "LastOccurrence", "Summary"};
    private String sfs[] = {"Severity"};

    /**
     * Return the viewName.
     */
    public String getViewName() {
        return (viewName);
    }

    /**
     * Set the viewName.
     *
     * @param viewName The new viewName
     */
    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public void setAelJS(String v) {
        this.aeljs = v;
    }

    public void setElJS(String v) {
        this.eljs = v;
    }

    public void setSbJS(String v) {
        this.sbjs = v;
    }

    public void setAsJS(String v) {
        this.asjs = v;
    }

    public String getAelJS() {
        return aeljs;
    }

    public String getElJS() {
        return eljs;
    }

    public String getSbJS() {
        return sbjs;
    }

    public String getAsJS() {
        return asjs;
    }

    /**
     * Builds data-source scripts from the current view and sort fields, the sort one with the
     * "_sort" suffix, and then the swap script that ties the named form, lists and selectors
     * together.
     */
    public String getSwapJS() {
        StringBuffer sb = new StringBuffer();
        sb.append(getDataSourceScript(getViewFields(), ""));
        sb.append(getDataSourceScript(getSortFields(), "_sort"));
        sb.append(getDataSourceSwapScript("viewForm", "os", "availableFields", "availableSortFields", "selectField", "selectSortField"));
        return sb.toString();
    }

    /**
     * Records the view's fields in vfs as a side effect, then emits addAvailableViewItems(), which
     * lists the field names that unusedFields returns when given the view's fields and the known
     * names.
     */
    public String getAvailableEventListItems(View view) {
        StringBuffer buffer = new StringBuffer();

        setViewFields(view);
        String[] viewFields = getViewFields();
        String[] tmp = getFieldnames();
        // The copy skips the first name from getFieldnames, so it is one element shorter; with
        // five names, four are compared.
        String[] allFields = new String[tmp.length - 1];

        for (int i = 0; i < allFields.length; i++)
          allFields[i] = tmp[i+1];

        String[] availableFields = unusedFields(viewFields, allFields);

        buffer.append( "function addAvailableViewItems()\n{\n" );
        buffer.append( "var newItem = null;\n" );
        for ( int i = 0; i < availableFields.length; i++ ) {
          // An available field uses its own name as the title, is left-justified for both data and
          // title, and gets width 25.
          addDisplayColumnItem( availableFields[i],
                                "left",
                                availableFields[i],
                                "left",
                                25,
                                buffer,
                                "NCOWebtopAvailableFieldsList",
                                i,
				view );
        }

        buffer.append( "NCOWebtopAvailableFieldsList.renderAll();\n" );
        buffer.append( "}\n" );
        return buffer.toString();
    }

    /**
     * Works like getAvailableEventListItems but for sort columns: it overwrites sfs from the view
     * and offers every unused field as ascending.
     */
    public String getAvailableSortItems(View view) {
        StringBuffer buffer = new StringBuffer();
        setSortFields(view);

        String[] sortFields = getSortFields();
        String[] tmp = getFieldnames();
        String[] allFields = new String[tmp.length - 1];

        for (int i = 0; i < allFields.length; i++)
          allFields[i] = tmp[i+1];

        String[] availableFields = unusedFields(sortFields, allFields);

        buffer.append( "function addAvailableSortItems()\n{\n" );
        buffer.append( "var newItem = null;\n" );
        for ( int i = 0; i < availableFields.length; i++ ) {
          addSortColumnItem( buffer,
                             availableFields[i],
                             "asc",
                             "NCOWebtopAvailableSortFieldsList",
                             i );
        }

        buffer.append( "NCOWebtopAvailableSortFieldsList.renderAll();\n" );
        buffer.append( "}\n" );
        return buffer.toString();
    }

    /**
     * Emits addEventListItems(), which fills the event list from the view's visual entries, or
     * from five default fields with titles from Constants when the view is null.
     */
    public String getEventListItems(View view) {
        String[] viewFields = {"Serial", "Node", "Tally", "LastOccurrence", "Summary"};
        String[] fieldTitles = Constants.DEFAULT_FIELD_TITLES;
        VisualEntry[] ves = null;

      if (view != null) {
        ves = view.getVisualEntrys();
        int len = ves.length;
        viewFields = new String[len];
        fieldTitles = new String[len];
        for (int i = 0; i < len; i++) {
            viewFields[i] = ves[i].getFieldName();
            fieldTitles[i] = ves[i].getFieldTitle();
        }
      }

      StringBuffer buffer = new StringBuffer();
      String fieldNameJustify = null;
      String columnTitleJustify = null;
      int columnWidth = 25;

      buffer.append( "function addEventListItems()\n{\n" );
      buffer.append( "var newItem = null;\n" );

      for ( int i = 0; i < viewFields.length; i++ ) {
        // With no view, justification and width come from the Constants default arrays at the same
        // position as the field.
        if (ves == null) {
          fieldNameJustify = Constants.DEFAULT_FIELD_NAME_JUSTIFY[i];
          columnTitleJustify = Constants.DEFAULT_COLUMN_TITLE_JUSTIFY[i];
          columnWidth = Constants.DEFAULT_COLUMN_WIDTH[i];
        } else {
          fieldNameJustify = ves[i].getDataJustify();
          columnTitleJustify = ves[i].getTitleJustify();
          columnWidth = ves[i].getColumnWidth();
        }

        // If building an item throws NullPointerException, that item is left out and the loop goes
        // on to the next field.
        try {
          addDisplayColumnItem( viewFields[i],
                                fieldNameJustify,
                                fieldTitles[i],
                                columnTitleJustify,
                                columnWidth,
                                buffer,
                                "NCOWebtopEventListViewList",
                                i,
                                view );
        }
        catch (NullPointerException nE){}
      }

      buffer.append( "NCOWebtopEventListViewList.renderAll();\n" );
      buffer.append( "}\n" );
      return buffer.toString();
    }

    /**
     * Emits addSortedByItems() from the view's sort columns, or a single "Severity" column when
     * the view is null.
     */
    public String getSortedByItems(View view) {
        StringBuffer buffer = new StringBuffer();
        String[] sortFields = {"Severity"};
        SortColumn sc[] = null;

      if (view != null) {
        sc = view.getSortColumns();
        int len = sc.length;
        sortFields = new String[len];
        for (int i = 0; i < len; i++)
            sortFields[i] = sc[i].getFieldName();
      }

      String ascension = null;
      buffer.append( "function addSortedByItems()\n{\n" );
      buffer.append( "var newItem = null;\n" );

      for ( int i = 0; i < sortFields.length; i++ ) {
        // Default ordering is taken from Constants.DEFAULT_ASCENSION by position, because no view
        // is present.
        if (sc == null)
          ascension = Constants.DEFAULT_ASCENSION[i];
        else
          ascension = sc[i].getOrderType();
        addSortColumnItem( buffer,
                           sortFields[i],
                           ascension,
                           "NCOWebtopSortedByList",
                           i );
      }

        buffer.append( "NCOWebtopSortedByList.renderAll();\n" );
      buffer.append( "}\n" );
      return buffer.toString();
    }

    /**
     * Returns the stored array itself, which setSortFields may already have replaced.
     */
    private String[] getSortFields() {
        return sfs;
    }

    private String[] getViewFields() {
        return vfs;
    }

    /**
     * A null view leaves vfs unchanged, so it keeps the defaults or the fields of the last
     * non-null view.
     */
    private void setViewFields(View view) {
        if (view != null) {
            VisualEntry[] ves = view.getVisualEntrys();
            int len = ves.length;
            String[] fields = new String[len];

            for (int i = 0; i < len; i++)
                fields[i] = ves[i].getFieldName();
            vfs = fields;
        }
    }

    private void setSortFields(View view) {
        if (view != null) {
            SortColumn sc[] = view.getSortColumns();
            int len = sc.length;
            String[] sortFields = new String[len];

            for (int i = 0; i < len; i++)
                  sortFields[i] = sc[i].getFieldName();
            sfs = sortFields;
        }
    }

    /**
     * Writes two script lines, for example fieldName "Severity" with "desc" at index 0 gives new
     * NCOWebtopSortDataItem( "Severity",1,0 ) followed by listName.addDataItem.
     */
    private void addSortColumnItem( StringBuffer buffer,
                                    String fieldName,
                                    String ascDesc,
                                    String listName,
                                    int index ) {
        int asc = getAscendancy(ascDesc);
        buffer.append( "newItem = new NCOWebtopSortDataItem( \"" + escapeScriptString(fieldName) + "\"," + asc + "," + index + " );\n" );
        buffer.append( listName + ".addDataItem( newItem , false , false );\n" );
    }


    // 0 = ascending, 1 = descending
    private int getAscendancy( String ascendString ) {
        // Only the exact lowercase "asc" maps to 0; null, "ASC" and any other text map to 1.
        if ( "asc".equals(ascendString) ) return 0;
        else return 1;
    }


    /**
     * Writes one column item into the buffer; a null field name writes nothing.
     */
    private void addDisplayColumnItem( String fieldName,
                                       String fieldNameJustify,
                                       String columnTitle,
                                       String columnTitleJustify,
                                       int columnWidth,
                                       StringBuffer buffer,
                                       String listName,
                                       int index,
                                       View view ) {
        if ( fieldName == null ) return;

        VisualEntry vEntry = null;
        if (view != null)
          vEntry = view.getVisualEntry(fieldName);
        // default field type when the view has no entry for the field
        int type = 2;
        // The field type comes from the view's entry for this field name, not from the caller, so
        // it is looked up again even when the caller holds the entry.
        if (vEntry != null)
          type = vEntry.getFieldType();

        int fieldNameJustifyInt = getJustify( fieldNameJustify );
        int columnTitleJustifyInt = getJustify( columnTitleJustify );
        // For example "Node", "left", "Node", "left", 25, index 1, type 2 produces new
        // NCOWebtopViewDataItem( "Node",0,"Node",0,25,1,2 ).
        buffer.append( "newItem = new NCOWebtopViewDataItem( \"" + escapeScriptString(fieldName) + "\"," +
            fieldNameJustifyInt + ",\"" +
            escapeScriptString(columnTitle) + "\"," +
            columnTitleJustifyInt + "," +
            columnWidth + "," +
            index + "," + type + " );\n" );
        buffer.append( listName + ".addDataItem( newItem , false , false );\n" );
    }


    // encodes a value for use inside a double-quoted JavaScript string literal
    private static String escapeScriptString( String value ) {
        // String.valueOf writes a null value as the text "null".
        String s = String.valueOf( value );
        StringBuffer sb = new StringBuffer( s.length() );
        for ( int i = 0; i < s.length(); i++ ) {
            char c = s.charAt( i );
            if ( c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
                 || c == '&' || c == '\u2028' || c == '\u2029' ) {
                String hex = Integer.toHexString( c );
                sb.append( "\\u" ).append( "0000".substring( hex.length() ) ).append( hex );
            } else {
                sb.append( c );
            }
        }
        return sb.toString();
    }


    // 0 = left, 1 = centre, 2 = right
    private int getJustify( String justifyString ) {
        // Both spellings give centre; null or any unknown value falls through to left (0).
        if ( "center".equals (justifyString) || "centre".equals(justifyString) ) {
            return 1;
        }
        else if ( "right".equals(justifyString) )
            return 2;
        else return 0;
    }

    /**
     * Struts calls this before it populates the bean from a request, which returns type, action,
     * name, os and the script strings to their defaults.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        type = "My Views";
        action = null;
        this.viewName = null;
        os = defaultOs;
        // Java script
        aeljs = null;
        eljs = null;
        sbjs = null;
        sbjs = null;
        asjs = null;
    }

    /**
     * The error is raised only when an "action" request parameter is present and is not "Delete";
     * a request with no action always passes.
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
      ActionErrors errors = new ActionErrors();

      String act = request.getParameter("action");

      // For example, action "Save" with viewName "" adds error.viewName.required under the key
      // "viewName".
      if ( act!=null && !act.equals( "Delete" ) && ( viewName == null || viewName.length() < 1 ) ) {
        errors.add("viewName", new ActionError("error.viewName.required"));
      }

      return (errors);
    }

}
