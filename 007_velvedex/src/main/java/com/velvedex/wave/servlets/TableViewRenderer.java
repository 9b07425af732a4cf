/*
 * Builds an HTML table from a list of event rows and appends it to a caller-supplied StringBuffer.
 * renderTable drives a fixed sequence: header cells, then the data source's colours and
 * conversions plus the user's time zone, then the rows, then the closing trailer. Each row is an
 * Object array whose element 0 is an Integer severity and element 1 an acknowledged flag;
 * displayable fields start at element 2 and line up with fieldsArray from index 0. Static setup
 * reads an optional custom TABLE tag and a pixel multiplier once, and all column widths are scaled
 * by that multiplier. reformatDate rebuilds a shared static date formatter on each call, so it is
 * synchronized.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.config.NCWColor;
import com.velvedex.ncw.datasource.config.NCWColors;
import com.velvedex.ncw.datasource.config.NCWConversion;
import com.velvedex.ncw.datasource.config.NCWConversionKey;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.abstractmap.VisualColor;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ResourceBundleManager;
import com.velvedex.wave.utility.ResourceBundleSource;
import com.velvedex.wave.utility.TimeZoneConstants;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static state and static methods; every value it emits is written straight into the
 * StringBuffer passed in.
 */
class TableViewRenderer implements InserterConstants {


    /**
     * Table that isDateTimeField and isConvertableField use to look up field descriptors by field
     * name.
     */
    private static final NCWTableReference _dbTableReference = new NCWTableReference("alerts", "status");

    /**
     * Base name of the resource bundle that getLocalisedFieldTitle reads header titles from.
     */
    protected static String RESOURCE_FILE_BASENAME = "columnheadings";

    /**
     * Set only by the static block, when the tableviewparams system property is present; it makes
     * writeTableHeader emit _CUSTOM_TABLE_TOP instead of the default bordered TABLE tag.
     */
    static boolean _useTableParams = false;

    /**
     * Shared instance whose text writeTableTrailer appends after the table when the request asks
     * for a reduced table.
     */
    static ReducedTableShown reducedTableShown = new ReducedTableShown(new Object());

    protected static String _CUSTOM_TABLE_TOP = null;

    /**
     * Factor that turns column widths from the request into pixels, e.g. width 12 becomes 120 at
     * the default of 10; the static block keeps it above zero.
     */
    protected static int _PIXEL_MULTIPLY = 10;

    private static UserBox _userBox = UserBox.getInstance();

    /**
     * Shared by every call to reformatDate and replaced on each call; only that synchronized
     * method touches it.
     */
    private static DateFormat _dateFormat;

    private static TimeZone _startTimeZone;

    static {


        // The property value is wrapped into a complete tag, e.g. "BORDER=0 CELLPADDING=2" becomes
        // "<TABLE BORDER=0 CELLPADDING=2 >" plus a newline.
        if ((_CUSTOM_TABLE_TOP = System.getProperty("tableviewparams", null)) != null) {

            _useTableParams = true;
            _CUSTOM_TABLE_TOP = "<TABLE " + _CUSTOM_TABLE_TOP + " >\n";
            if (Utility.debug()) {
                Utility.debug(99, "TableViewHandler:using tableviewparams: " + _CUSTOM_TABLE_TOP);
            }

            // The pixel multiplier is read only inside this branch, so without tableviewparams it
            // stays at 10.
            String pixelMultiply = WebtopProps.getInstance().getProperty("tableview.pixelmultiply").trim();

            // Each failed check flips valid, and valid picks whether the final log line reports
            // the value as the default.
            boolean valid = Boolean.TRUE;
            try {
                _PIXEL_MULTIPLY = Integer.parseInt(pixelMultiply);
            } catch (NumberFormatException nfe) {
                LogFile.println("WARNING: The tableview.pixelmultiply value is not of type int: " + pixelMultiply);
                valid = ! valid;
            }
            // Also catches a value that parsed but is zero or negative, since a non-positive
            // factor would produce zero or negative pixel widths.
            if (_PIXEL_MULTIPLY <= 0) {
                _PIXEL_MULTIPLY = 10;
                LogFile.println("WARNING: The value for tableview.pixelmultiply must be greater than 0.");
                valid = ! valid;
            }
            LogFile.println("tableview.pixelmultiply is set to " + (valid ? "" : "default ") + _PIXEL_MULTIPLY);
        }

    }



    /**
     * Entry point; numOfLines and data are handed on to request.evaluate through getStartPoint,
     * which sets the visible window. The clipped flag is not read here.
     */
    static final TableViewSummary renderTable(List data, String[] titles,  String[] fieldsArray, int numOfLines, boolean clipped,
            StringBuffer linebuffer, TableViewHandlerRequest request, String dataSourceName, Locale locale) {

        boolean useViewFormatting = request.useViewFormatting();

        TableViewSummary summary = null;
        TableViewColumns columns = null;

        // The header is written before the data source lookup, so header output does not depend on
        // that lookup succeeding.
        columns = writeTableHeader(linebuffer, titles, fieldsArray, request, useViewFormatting);

        NCWDataSource dataSource = null;
        NCWColors colors = null;
        NCWConversions conversions = null;

        // A failed lookup is only printed and leaves colors and conversions null; setRowColour
        // then falls back to gray and conversions are skipped where the data source is null.
        try {
            dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName);
            colors = ((NCWOSConfig) dataSource.getDataSourceConfig()).getColors();
            conversions = ((NCWOSConfig) dataSource.getDataSourceConfig()).getConversions();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }


        String userName = request.getUserName();

        TimeZone timeZone = null;


        // When the user has no time zone property, timeZone stays null and reformatDate prints raw
        // timestamps unchanged.
        String timeZoneID = _userBox.getUserProperty(userName, TimeZoneConstants.TIMEZONE);

        if (timeZoneID != null) {
            timeZone = TimeZone.getTimeZone(timeZoneID);
        }
        summary = writeTableRows(linebuffer, fieldsArray, data, numOfLines, request, null, colors, dataSource, conversions,
                timeZone, locale, useViewFormatting);


        // Attaches the column names and numbers gathered by writeTableHeader so callers get both
        // from one object.
        summary.setTableViewColumns(columns);

        writeTableTrailer(linebuffer, request, locale);

        return summary;
    }

    /**
     * Renders rows startPoint to endPoint inclusive and returns a summary of the window. E.g. 100
     * rows with a window of 20 to 39 renders 20 rows and, when counts are wanted, tallies the
     * other 80 by severity.
     */
    private static TableViewSummary writeTableRows(StringBuffer linebuffer, String[] fieldsArray, List data, int numOfLines,
            TableViewHandlerRequest request, String[] titles, NCWColors colors, NCWDataSource dataSource,
            NCWConversions conversions, TimeZone timeZone, Locale locale, boolean useViewFormatting) {

        int size = data.size();
        // Must run before getEndPoint, because getStartPoint is what calls request.evaluate and
        // fixes both ends of the window.
        int startPoint = getStartPoint(request, data, numOfLines);
        int endPoint = getEndPoint(request);
        String[] dataJustify = request.getColumnJustifies();
        int rowsRendered = 0;

        TableViewSummary summary = null;
        // Seven slots: severities 0 to 5 each have their own slot and any other value goes to slot
        // 6.
        int[] alertCount = {
            0, 0, 0, 0, 0, 0, 0
        };
        boolean provideCount = request.provideCountSummary();

        // Only rows outside the visible window are counted; the summary reports these counts as
        // the events not shown (TableViewSummaryPageElement).
        if (provideCount) {
            for (int i = 0; i < startPoint; i++) {
                Object[] row = (Object[]) data.get(i);
                addRowValue(row, alertCount);
            }

            // endPoint is inclusive, so counting resumes at the row after it.
            for (int i = endPoint + 1; i < size; i++) {
                Object[] row = (Object[]) data.get(i);
                addRowValue(row, alertCount);
            }
        }

        int[] widths = request.getWidths();
        // Assumes endPoint is below data.size(); every row in the window is cast to Object[].
        for (int i = startPoint; i <= endPoint; i++) {
            Object[] row = (Object[]) data.get(i);
            rowsRendered++;
            writeTableRow(linebuffer, i, request, fieldsArray, row, alertCount, dataJustify, colors, dataSource, conversions,
                    timeZone, locale, useViewFormatting, widths);

        }

        // Stored on the request so later code can read how many rows were actually written.
        request.setRenderedRowCount(rowsRendered);
        summary = new TableViewSummary(request.getEntityName(), startPoint, endPoint, data.size(), alertCount);

        return summary;
    }

    /**
     * row[0] must be an Integer; e.g. severity 7 or -1 increments alertCount[6].
     */
    private static final void addRowValue(Object[] row, int[] alertCount) {
        int severity = ((Integer) row[0]).intValue();
        switch (severity) {
                case 0:
                {
                alertCount[0]++;
                break;
            }
                case 1:
                {
                alertCount[1]++;
                break;
            }
                case 2:
                {
                alertCount[2]++;
                break;
            }
                case 3:
                {
                alertCount[3]++;
                break;
            }
                case 4:
                {
                alertCount[4]++;
                break;
            }
                case 5:
                {
                alertCount[5]++;
                break;
            }
                default:
                {
                alertCount[6]++;
                break;
            }
        }
    }

    /**
     * Writes the header row and reports which title each shown column carries. columns from the
     * request are 1-based indexes into titles, fieldsArray, titleJustifies and widths; a null
     * columns array shows every title in order.
     */
    private static final TableViewColumns writeTableHeader(StringBuffer linebuffer, String[] titles, String[] fieldsArray,
            TableViewHandlerRequest request, boolean useViewFormatting) {

        Locale locale = request.getLocale();
        TableViewColumns tableViewColumns = new TableViewColumns();

        int[] columns = request.getColumns();
        String[] titleJustifies = request.getTitleJustifies();
        int[] widths = request.getWidths();

        String[] columnNames = null;

        int renderType = request.getRenderType();

        // With render type 2 no opening TABLE tag is written here, while writeTableTrailer appends
        // the closing tag in every case.
        if (renderType != 2) {

            if (_useTableParams == true) {
                linebuffer.append(_CUSTOM_TABLE_TOP);
            } else {
                linebuffer.append("<TABLE BORDER=1>\n");
            }

        }

        if (columns == null) {
            columnNames = titles;
            if (!request.noHead()) {
                linebuffer.append("<TR bgcolor=\"#999999\">\n");
                for (int i = 0; i < titles.length; i++) {

                    // Any exception for one title, such as an index past the end of fieldsArray or
                    // widths, is logged at debug level and only that title's cell is lost; the
                    // loop goes on.
                    try {
                        if (widths == null || titleJustifies == null) {
                            Utility.bail(1, "No widths or titleJustifies");
                        }
                        printTableHeaders(linebuffer, fieldsArray[i], titles[i], titleJustifies[i], widths[i], locale, useViewFormatting);

                    } catch (Exception Ex) {
                        Utility.debug(1, Ex.toString());
                    }

                }
                linebuffer.append("</TR>\n");
            }

        } else {
            // Entries for out-of-range column numbers stay null. E.g. columns {3, 1} with titles
            // {"A","B","C"} gives {"C","A"}; a 0 or 4 leaves a null slot.
            columnNames = new String[columns.length];

            // Both branches emit the same header markup and fill columnNames the same way.
            if (request.renderFullTable()) {
                if (!request.noHead()) {
                    linebuffer.append("<TR bgcolor=\"#999999\">\n");
                }
                for (int i = 0; i < columns.length; i++) {
                    int j = columns[i];
                    if (j > 0 && j <= titles.length) {

                        if (!request.noHead()) {
                            printTableHeaders(linebuffer, fieldsArray[j - 1], titles[j - 1], titleJustifies[j - 1], widths[j - 1], locale, useViewFormatting);
                        }
                        columnNames[i] = titles[j - 1];
                    }

                }
                if (!request.noHead()) {
                    linebuffer.append("</TR>\n");
                }
            } else {
                if (!request.noHead()) {
                    linebuffer.append("<TR bgcolor=\"#999999\">\n");
                }
                for (int i = 0; i < columns.length; i++) {
                    int j = columns[i];
                    if (j > 0 && j <= titles.length) {
                        if (!request.noHead()) {

                            printTableHeaders(linebuffer, fieldsArray[j - 1], titles[j - 1], titleJustifies[j - 1], widths[j - 1], locale, useViewFormatting);
                        }
                        columnNames[i] = titles[j - 1];
                    }
                }
                if (!request.noHead()) {
                    linebuffer.append("</TR>\n");
                }
            }

        }
        tableViewColumns.setColumnNames(columnNames);
        tableViewColumns.setColumns(columns);
        return tableViewColumns;
    }

    /**
     * Starts the row tag, lets setRowColour finish it with a bgcolor attribute, then writes one
     * cell per shown field. alertCount is passed along but not updated for visible rows.
     */
    private static final void writeTableRow(StringBuffer linebuffer, int rowNumber, TableViewHandlerRequest request, String[] fieldsArray, Object[] row, int[] alertCount,
            String[] dataJustify, NCWColors colors, NCWDataSource dataSource, NCWConversions conversions, TimeZone timeZone, Locale locale, boolean useViewFormatting, int[] widths) {

        int[] columns = request.getColumns();

        linebuffer.append("<TR ");
        int severity = ((Integer) row[0]).intValue();
        String userName = request.getUserName();
        boolean acknowledged = isRowAcknowledged(row, dataSource);
        setRowColour(linebuffer, severity, acknowledged, alertCount, colors);

        // Row elements 0 and 1 hold severity and acknowledged state; visible fields start at 2
        int m = 2;
        if (columns == null) {
            while (m < row.length) {
                // dataJustify and widths are indexed by field position, so both must have at least
                // row.length - 2 entries; e.g. a row of length 5 writes 3 cells.
                writeTableLine(linebuffer, fieldsArray, row, m, dataJustify[m - 2], acknowledged, userName, dataSource, conversions, timeZone, locale, useViewFormatting, widths[m - 2]);
                m++;
            }

        } else {
            for (int i = 0; i < columns.length; i++) {
                int j = columns[i];

                // Column numbers count from 1 as in the header, so column j is row element j + 1;
                // out-of-range entries are skipped without emitting a cell.
                if (j > 0 && j + 1 < row.length) {
                    writeTableLine(linebuffer, fieldsArray, row, j + 1, dataJustify[j - 1], acknowledged, userName, dataSource, conversions, timeZone, locale, useViewFormatting, widths[j - 1]);
                }
            }
        }
        linebuffer.append("</TR>\n");

    }

    /**
     * Completes the opening row tag with the colour the data source sets for this severity,
     * acknowledged or unacknowledged. If colors is null or has no entry, the exception is caught
     * and gray is written.
     */
    private static final void setRowColour(StringBuffer linebuffer, int severity, boolean acked, int[] alertCount, NCWColors colors) {
        Color c = Color.gray;
        NCWColor ncwColor;
        linebuffer.append("bgcolor=\"");
        try {
            ncwColor = colors.getColor(severity);
            if (acked) {
                c = ncwColor.getAcknowledgedColor();
                linebuffer.append(VisualColor.getHexColorString(c));
            } else {
                c = ncwColor.getUnacknowledgedColor();
                linebuffer.append(VisualColor.getHexColorString(c));
            }
        } catch (Exception e) {
            if (Utility.debug()) {
                Utility.printStackTrace(e);
            }
            linebuffer.append(VisualColor.getHexColorString(Color.GRAY));
        }
        // Closes both the bgcolor attribute value and the TR tag started by writeTableRow.
        linebuffer.append("\">");
    }

    /**
     * Opens a TD whose class is the field name, adding align and NOWRAP only when view formatting
     * is on. E.g. true, "left", "Node", 12 gives TD NOWRAP align="left" class="Node" width="120";
     * width 0 drops the width attribute.
     */
    public static final void writeTableLineColumnStart(StringBuffer linebuffer, boolean useViewFormatting, String dataJustify, String fieldName, int width) {
        if (useViewFormatting) {
            linebuffer.append("<TD NOWRAP align=\"");
            linebuffer.append(dataJustify);
            linebuffer.append("\" class=\"");
            linebuffer.append(fieldName);
        } else {
            linebuffer.append("<TD class=\"");
            linebuffer.append(fieldName);
        }
        // The closing quote of the class value is written here only when a width follows;
        // otherwise the final append closes it.
        if (width != 0) {
            linebuffer.append("\"");
            linebuffer.append(" width=\"" + (_PIXEL_MULTIPLY * width));
        }
        linebuffer.append("\">");
    }

    /**
     * location is an index into row, so the field name sits at location - 2 in fieldsArray. The
     * value is converted, escaped, optionally wrapped for acknowledged rows and put into a
     * fixed-width box when a width is given.
     */
    private static final void writeTableLine(StringBuffer linebuffer, String fieldsArray[], Object[] row, int location, String dataJustify, boolean acknowledged, String userName,
            NCWDataSource dataSource, NCWConversions conversions, TimeZone timeZone, Locale locale, boolean useViewFormatting, int width) {

        String fieldName = null;
        Object fieldValue = null;

        fieldName = fieldsArray[location - 2];

        writeTableLineColumnStart(linebuffer, useViewFormatting, dataJustify, fieldName, width);

        fieldValue = row[location];
        // An empty value becomes a non-breaking space so the cell still renders with height and
        // borders.
        if (fieldValue.toString().length() == 0) {
            linebuffer.append("&nbsp;</TD>\n");
        } else {
            StringBuffer columnValueBuffer = new StringBuffer();

            // The acknowledged font wrapper is added outside escapeHtml so its tags stay as
            // markup.
            if (acknowledged) {
                columnValueBuffer.append("<font class=\"Acknowledged\">");
            }

            String finalFieldValue = maybeGetConvertedRowValue(fieldName, fieldValue, userName, conversions, dataSource, 
                    timeZone, locale);

            // Escaping happens after conversion, so converted text and formatted dates are escaped
            // as well.
            columnValueBuffer.append(escapeHtml(finalFieldValue));

            if (acknowledged) {
                columnValueBuffer.append("</font>");
            }
            writeColumValueStyle(linebuffer, columnValueBuffer.toString(), width);
            linebuffer.append("</TD>\n");
        }

    }

    /**
     * Replaces the five HTML-special characters with entities; e.g. a<b & 'c' becomes a&lt;b &amp;
     * &#39;c&#39;. Null becomes an empty string.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '&': escaped.append("&amp;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * With a non-zero width, wraps the value in a single-line, 18px-high div of _PIXEL_MULTIPLY *
     * width pixels that hides overflow behind an ellipsis; width 0 writes the value bare.
     */
    private static final void writeColumValueStyle(StringBuffer lineBuffer, String columnValue, int width) {
        if (width != 0) {
            lineBuffer.append("<div style=\"white-space: nowrap; text-overflow : ellipsis; overflow: hidden; height:18px; width:"
                    + (_PIXEL_MULTIPLY * width) + "px;" + "\">");
        }
        lineBuffer.append(columnValue);
        if (width != 0) {
            lineBuffer.append("</div>");
        }
    }

    /**
     * If the passed in field is a date/time or convertable field, then return the
     * corresponding converted value to the caller; otherwise the value unchanged.
     */
    private static String maybeGetConvertedRowValue(String fieldName, Object fieldValue, String userName, NCWConversions conversions, NCWDataSource dataSource, TimeZone timeZone,
            Locale locale) {

        // The date check comes first, so a field matching both descriptor tests is formatted as a
        // date and never converted.
        String value = fieldValue.toString();
        String finalValue = value;

        if (dataSource != null && isDateTimeField(fieldName, dataSource)) {
            // Date fields hold seconds in their string form; reformatDate turns them into
            // milliseconds.
            finalValue = reformatDate(userName, new Long(value), timeZone, locale);
        } else if (dataSource != null && isConvertableField(fieldName, dataSource)) {
            try {
                // Conversions are keyed by field name and integer value; a missing conversion or a
                // non-numeric value leaves the original text.
                NCWConversionKey key = new NCWConversionKey(fieldName, Integer.parseInt(value));
                NCWConversion conversion = conversions.getConversion(key);

                if (conversion != null) {
                    finalValue = conversion.getConversion();
                }
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
        return finalValue;
    }

    /**
     * Looks up the field's descriptor in the alerts.status table and treats types 4, 7, 8 and 1 as
     * timestamps. dataSource must be an NCWRelationalDataSource or the cast throws.
     */
    protected static boolean isDateTimeField(String fieldName, NCWDataSource dataSource) {
        NCWFieldAddress address = new NCWFieldAddress(_dbTableReference, fieldName);

        NCWFieldDes fieldDes = ((NCWRelationalDataSource) dataSource).getFieldDescriptor(address);

        int fieldType = fieldDes.getFieldType();
        boolean isDate = false;

        if (fieldType == 4 || fieldType == 7 || fieldType == 8
                || fieldType == 1) {

            isDate = true;
        }

        return isDate;
    }

    /**
     * Same descriptor lookup as isDateTimeField; only field type 0 counts as convertible.
     */
    protected static boolean isConvertableField(String fieldName, NCWDataSource dataSource) {
        boolean convertable = false;

        NCWFieldAddress address = new NCWFieldAddress(_dbTableReference, fieldName);

        NCWFieldDes fieldDes = ((NCWRelationalDataSource) dataSource).getFieldDescriptor(address);

        if (fieldDes.getFieldType() == 0) {
            convertable = true;
        }

        return convertable;
    }

    /**
     * Writes one header cell whose class is the field name plus "Title", e.g. SeverityTitle. With
     * view formatting the width attribute, CSS width and min-width all get _PIXEL_MULTIPLY * width
     * pixels, and width 0 is written as 0 rather than left out.
     */
    private static final void printTableHeaders(StringBuffer buffer, String fieldClassHeader, String header, String titleJustify, int width, Locale locale, boolean useViewFormatting) {

        if (useViewFormatting) {
            buffer.append("<TH scope=\"col\" align=\"");
            buffer.append(titleJustify);
            buffer.append("\" width=\"");
            buffer.append((_PIXEL_MULTIPLY * width));
            buffer.append("\" style=\"width:");
            buffer.append((_PIXEL_MULTIPLY * width));
            buffer.append("px;min-width:");
            buffer.append((_PIXEL_MULTIPLY * width));
            buffer.append("px;\" class=\"");
            buffer.append(fieldClassHeader);
            buffer.append("Title\">");
        } else {
            buffer.append("<TH class=\"");
            buffer.append(fieldClassHeader);
            buffer.append("Title\">");
        }

        // The title text passed in is used only as a fallback when the bundle has no entry for
        // this field.
        header = getLocalisedFieldTitle(fieldClassHeader, header, locale);

        buffer.append(header);

        buffer.append("</TH>\n");
    }

    /**
     * 
     * Get the user defined name of the passed in field. If there is no match, then
     * leave the name unaltered.
     * 
     * @param field
     * @param defaultValue
     * @param locale
     * @return String
     */
    private static synchronized String getLocalisedFieldTitle(String field, String defaultValue, Locale locale) {
        String localisedFieldTitle = defaultValue;

        try {
            ResourceBundleSource rbs = ResourceBundleManager.getInstance().getResourceBundleSource(RESOURCE_FILE_BASENAME,
                    locale);
            // Any failure, including a missing bundle or key, is logged at debug level and the
            // default title is returned.
            localisedFieldTitle = rbs.getString(field);
        } catch (Exception e) {
            Utility.debug(4, "TableViewRenderer.getLocalisedFieldTitle() no resource found for " + field);
        }

        return localisedFieldTitle;
    }

    /**
     * Always closes the table, then appends the reduced-table notice from the shared
     * reducedTableShown only when the request asks for it.
     */
    private static final void writeTableTrailer(StringBuffer linebuffer, TableViewHandlerRequest request, Locale locale) {
        linebuffer.append("</TABLE>\n");

        if (request.reducedTable()) {
            linebuffer.append(reducedTableShown.getReducedTableShownString(request, locale));
        }
    }

    /**
     * Calls request.evaluate as a side effect, which fixes the window that getEndPoint then reads.
     */
    private static int getStartPoint(TableViewHandlerRequest request, List data, int numOfLines) {
        request.evaluate(data, numOfLines);
        return request.getStartPoint();
    }

    private static int getEndPoint(TableViewHandlerRequest request) {
        return request.getEndPoint();
    }

    /**
     * Only an Integer equal to 1 in row[1] counts as acknowledged; any other number, a null or a
     * non-Integer is caught or falls through and gives false.
     */
    private static boolean isRowAcknowledged(Object[] row, NCWDataSource dataSource) {
        boolean acknowledged = false;

        try {
            Integer acked = ((Integer) row[1]);

            if (acked.intValue() == 1) {
                acknowledged = true;
            }
        } catch (Exception e) {
        }
        return acknowledged;
    }

    /**
     * Get the time formatting properties for this user, then apply them to the
     * timestamps in the table view table.
     * 
     * The TimeZone argument passed in to this method is the preferred time zone.
     * If there is none, then the timestamp is rendered as given.
     * 
     * A general exception is used to avoid any errors which will happen if the
     * properties are incorrectly set.
     * 
     * We format using the user's preferred time zone first, but then reset the
     * formatter to its original time zone.
     *
     * @param userName The user requesting this date to be altered
     * @param dateVal The table view timestamp we are being asked to alter
     * @param preferredTimeZone The timezone that this user prefers
     * @param locale The locale language setting of this user
     * @return String The timestamp modified to the users preferences
     */
    private static synchronized String reformatDate(String userName, Long dateVal, TimeZone preferredTimeZone, Locale locale) {

        // The time format is re-read for each value: "long" and "short" select locale styles, and
        // any other string is used as a SimpleDateFormat pattern.
        String timeFormat = _userBox.getUserProperty(userName, "ael_user_properties_timeformat");

        if ("long".equals(timeFormat)) {
            _dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale);
        } else if ("short".equals(timeFormat)) {
            _dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
        } else {
            _dateFormat = new SimpleDateFormat(timeFormat, locale);
        }

        // Kept so the formatter's own zone can be put back after formatting in the user's zone.
        _startTimeZone = _dateFormat.getTimeZone();
        String reformattedDate = null;

        if (preferredTimeZone != null) {
            try {
                // Timestamps are in seconds, so they are scaled to milliseconds; e.g. 1000000000
                // becomes 1000000000000.
                Date noZoneDate = new Date(dateVal.longValue() * 1000);
                // Set to the preferred timezone....
                _dateFormat.setTimeZone(preferredTimeZone);
                reformattedDate = _dateFormat.format(noZoneDate);

                // Set it back to how it was on call.
                _dateFormat.setTimeZone(_startTimeZone);
            } catch (Exception e) {
                LogFile.println("Exception whilst reformatting date '" + dateVal + "' in static table for user: \"" + userName + "\"");
                // On any formatting error the raw seconds value is shown, so the cell is never
                // empty.
                reformattedDate = dateVal.toString();
                Utility.printStackTrace(e);
            }
        } else {
            reformattedDate = dateVal.toString();
        }
        return reformattedDate;
    }

}
