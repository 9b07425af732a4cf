/*
 * Builds the form fields and the client script for editing one view's columns and sort order. The
 * page that uses it calls setLocale, then writes the fields from doEditExistingViewPage inside a
 * form named FORM_NAME, and adds the script from getViewScript. The script's element names
 * (field0, title0, sortField0, data, viewName and the rest) must match the names the page writer
 * gives. Rows are numbered from 0 with no gaps, so the script can stop at the first index that has
 * no element.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.SortColumn;
import com.velvedex.wave.view.View;
import com.velvedex.wave.view.ViewBox;
import com.velvedex.wave.view.VisualEntry;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

/**
 * The editor of one view on the Views admin page: a table of the view's columns (field, title,
 * width, title and data justification) and one of its sort columns, each with empty rows to add
 * more, and the script that, on Apply, encodes the form into the "data" field as the view's
 * WAVE data text (what View.modifyFromString reads). Rows with no field name are left out.
 */
public class ViewBuilder
{
    /**
     * The page must give its form this name, because the script finds every field through
     * document.forms[FORM_NAME].
     */
    public static final String FORM_NAME = "ViewBuilder";

    /**
     * Blank rows written after the existing columns and after the existing sort columns, so up to
     * three new entries of each kind can be added per Apply.
     */
    private static final int EMPTY_ROWS = 3;

    /**
     * The options of both justify selects; a blank row starts on the first one.
     */
    private static final String[] JUSTIFY = VisualEntry.JUSTIFY;

    /**
     * The options of each sort order select; a blank sort row starts on the first one.
     */
    private static final String[] ORDER = SortColumn.ORDER_BY;

    /**
     * Null until setLocale is called, and passed to getTranslator unchanged.
     */
    private Locale _locale;

    public void setLocale(Locale locale)
    {
        _locale = locale;
    }

    /** The editor needs no script file: its script is the inline one of getViewScript. */
    public String[] getScriptList(String viewName)
    {
        return new String[0];
    }

    public String[] getStyleSheetList()
    {
        // An empty array rather than null, so callers can loop over it without a check.
        return new String[0];
    }

    public String getViewScript(String viewName, String osName)
    {
        // waveValue wraps a value in double quotes after putting a backslash before each backslash
        // and double quote, so a"b becomes "a\"b". encodeFormData writes the datasource only when
        // it is not empty, skips rows whose field is empty, and counts sequenceNumber only over
        // the rows it keeps, so if rows 0 and 2 are filled they get 0 and 1.
        return "function NCOWebtopInit() {\n"
            + "  document.forms['" + FORM_NAME + "'].elements['field0'].focus();\n"
            + "}\n"
            + "function waveValue(v) {\n"
            + "  return '\"' + v.replace(/\\\\/g, '\\\\\\\\').replace(/\"/g, '\\\\\"') + '\"';\n"
            + "}\n"
            + "function encodeFormData() {\n"
            + "  var f = document.forms['" + FORM_NAME + "'];\n"
            + "  var data = 'view(viewName=' + waveValue(f.elements['viewName'].value) + ',acl=' + waveValue(f.elements['acl'].value);\n"
            + "  if (f.elements['datasource'].value != '') data += ',datasource=' + waveValue(f.elements['datasource'].value);\n"
            + "  data += ')\\n{\\ncolumns\\n{\\n';\n"
            + "  for (var i = 0, n = 0; f.elements['field' + i]; i++) {\n"
            + "    if (f.elements['field' + i].value == '') continue;\n"
            + "    data += 'visualEntry(fieldName=' + waveValue(f.elements['field' + i].value)\n"
            + "      + ',fieldTitle=' + waveValue(f.elements['title' + i].value)\n"
            + "      + ',columnWidth=' + waveValue(f.elements['width' + i].value)\n"
            + "      + ',titleJustify=' + waveValue(f.elements['titleJustify' + i].value)\n"
            + "      + ',dataJustify=' + waveValue(f.elements['dataJustify' + i].value)\n"
            + "      + ',sequenceNumber=' + waveValue('' + n++) + ')\\n';\n"
            + "  }\n"
            + "  data += '}\\nsorting\\n{\\n';\n"
            + "  for (var i = 0, n = 0; f.elements['sortField' + i]; i++) {\n"
            + "    if (f.elements['sortField' + i].value == '') continue;\n"
            + "    data += 'sortColumn(fieldName=' + waveValue(f.elements['sortField' + i].value)\n"
            + "      + ',order=' + waveValue(f.elements['sortOrder' + i].value)\n"
            + "      + ',sequenceNumber=' + waveValue('' + n++) + ')\\n';\n"
            + "  }\n"
            + "  f.elements['data'].value = data + '}\\n}\\n';\n"
            + "}\n";
    }

    /**
     * Writes the editor's tables and fields, then opens the table the Views page puts its
     * buttons row in. A view that cannot be read is reported in place of the tables.
     */
    public void doEditExistingViewPage(PrintWriter out, String viewName, String osName)
    {
        NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator(_locale, "views");
        out.println("<TABLE><TR><TD>");
        try
        {
            ViewBox viewBox = ViewBox.getInstance();
            View view = viewBox.getView(viewName);
            // An empty or missing osName is replaced with the data source that ViewBox records for
            // the view.
            if (osName == null || osName.length() == 0)
                osName = viewBox.getOS(viewName);

            // This field starts empty; encodeFormData writes the encoded view into it.
            out.println("<INPUT TYPE=hidden NAME=\"data\" VALUE=\"\">");
            out.println("<INPUT TYPE=hidden NAME=\"VIEWS\" VALUE=\"" + Utility.convertToEntities(viewName) + "\">");
            out.println("<INPUT TYPE=hidden NAME=\"viewName\" VALUE=\"" + Utility.convertToEntities(viewName) + "\">");
            out.println("<INPUT TYPE=hidden NAME=\"acl\" VALUE=\"" + Utility.convertToEntities(view.getAcl()) + "\">");
            out.println("<INPUT TYPE=hidden NAME=\"datasource\" VALUE=\"" + Utility.convertToEntities(osName) + "\">");

            out.println("<TABLE class=\"borderSegment\"><TR>"
                + "<TH>" + translator.str("label.field", "Field") + "</TH>"
                + "<TH>" + translator.str("label.title", "Title") + "</TH>"
                + "<TH>" + translator.str("label.width", "Width") + "</TH>"
                + "<TH>" + translator.str("label.titlejustify", "Title justify") + "</TH>"
                + "<TH>" + translator.str("label.datajustify", "Data justify") + "</TH></TR>");
            // With i running to size plus EMPTY_ROWS, a view with 2 columns gets rows field0 to
            // field4, and the script's loop stops at field5.
            List columns = view.getVisualEntries();
            for (int i = 0; i < columns.size() + EMPTY_ROWS; i++)
            {
                // Rows past the view's columns are blank, with width 12 and the first justify
                // option as their defaults.
                VisualEntry entry = (i < columns.size()) ? (VisualEntry) columns.get(i) : null;
                out.println("<TR><TD>" + input("field" + i, (entry == null) ? "" : entry.getFieldName(), 20)
                    + "</TD><TD>" + input("title" + i, (entry == null) ? "" : entry.getFieldTitle(), 20)
                    + "</TD><TD>" + input("width" + i, (entry == null) ? "12" : "" + entry.getColumnWidth(), 4)
                    + "</TD><TD>" + select("titleJustify" + i, JUSTIFY, (entry == null) ? JUSTIFY[0] : entry.getTitleJustifyString())
                    + "</TD><TD>" + select("dataJustify" + i, JUSTIFY, (entry == null) ? JUSTIFY[0] : entry.getFieldJustifyString())
                    + "</TD></TR>");
            }
            out.println("</TABLE>");

            out.println("<TABLE class=\"borderSegment\"><TR>"
                + "<TH>" + translator.str("label.sortfield", "Sort by field") + "</TH>"
                + "<TH>" + translator.str("label.order", "Order") + "</TH></TR>");
            // The two arrays are read side by side: for each index where sortFields has a value,
            // sortOrders[i] selects the order. A null entry gives a blank row.
            String[] sortFields = view.getOrder();
            String[] sortOrders = view.getOrderType();
            for (int i = 0; i < sortFields.length + EMPTY_ROWS; i++)
            {
                boolean set = i < sortFields.length && sortFields[i] != null;
                out.println("<TR><TD>" + input("sortField" + i, set ? sortFields[i] : "", 20)
                    + "</TD><TD>" + select("sortOrder" + i, ORDER, set ? sortOrders[i] : ORDER[0])
                    + "</TD></TR>");
            }
            out.println("</TABLE>");
        }
        catch (Exception e)
        {
            // An exception anywhere above, including one from getView, ends the tables at that
            // point and writes this message. Output that was already written stays on the page.
            out.println("<P>" + Utility.convertToEntities(translator.str("errormessage.unknownerr", "Unknown error.")) + " " + Utility.convertToEntities(e.getMessage()) + "</P>");
        }
        out.println("<TABLE>");
    }

    private static String input(String name, String value, int size)
    {
        // Only the value goes through convertToEntities; the name and size always come from this
        // class.
        return "<INPUT TYPE=text NAME=\"" + name + "\" SIZE=" + size + " VALUE=\"" + Utility.convertToEntities(value) + "\">";
    }

    private static String select(String name, String[] options, String selected)
    {
        StringBuffer sb = new StringBuffer("<SELECT NAME=\"" + name + "\">");
        for (int i = 0; i < options.length; i++)
            sb.append("<OPTION").append(options[i].equals(selected) ? " SELECTED" : "").append(">").append(options[i]).append("</OPTION>");
        return sb.append("</SELECT>").toString();
    }
}
