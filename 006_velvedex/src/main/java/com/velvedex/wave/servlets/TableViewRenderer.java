/*
 * Renders a list of alert rows as an HTML table, appending all markup to a caller-supplied
 * StringBuffer. renderTable drives the work: writeTableHeader emits the opening tag and heading
 * row, writeTableRows emits one TR per row in the request's range and tallies severities outside
 * it, and writeTableTrailer closes the table. Each row is an Object array with the severity at
 * index 0, the acknowledged flag at index 1 and the displayed values from index 2 on. A cell value
 * may be turned into a formatted date or a conversion text and is always escaped before it is
 * appended. Settings read from system properties in the static initialiser and the static date
 * formatter are shared across all callers.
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

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * TableViewRenderer
 *
 *         This is the class that handles all the routines required to
 * make an HTML table of alert row values.
 */

class TableViewRenderer implements InserterConstants
{
  /**
   * Table whose field descriptors isConvertableField looks up to decide whether a value can be
   * converted.
   */
  private static final NCWTableReference _dbTableReference =
      new NCWTableReference("alerts", "status");
  /**
   * These three names are the only fields isDateTimeField treats as timestamps in epoch seconds.
   */
  private static final String _LAST_OCCURRENCE = "LastOccurrence";
  private static final String _FIRST_OCCURRENCE = "FirstOccurrence";
  private static final String _STATECHANGE = "StateChange";

  /**
   * Resource bundle base name; getLocalisedFieldTitle looks up each header using the field name as
   * the key.
   */
  protected static String RESOURCE_FILE_BASENAME = "columnheadings";
  /**
   * Set to true only by the static initialiser when tableviewparams is present; writeTableHeader
   * then emits _CUSTOM_TABLE_TOP instead of the default table tag.
   */
  static boolean _useTableParams = false;
  /**
   * writeTableTrailer appends its text after the closing table tag when the request asks for a
   * reduced table.
   */
  static ReducedTableShown reducedTableShown = new ReducedTableShown( new Object());
  /**
   * Opening TABLE tag built from the tableviewparams system property, if set.
   */
  protected static String _CUSTOM_TABLE_TOP = null;
  /**
   * Converts a column width into pixels in printTableHeaders; it is 10 unless tableviewparams is
   * set, in which case the initialiser replaces it.
   */
  protected static int _PIXEL_MULTIPLY = 10;
  private static UserBox _userBox = UserBox.getInstance();
  /**
   * Shared by every caller, so reformatDate replaces and changes it only while holding the class
   * lock.
   */
  private static DateFormat _dateFormat;
  private static TimeZone _startTimeZone;

  /**
   * Runs once when the class loads, so changing the system properties afterwards has no effect.
   */
  static
  {
    // The property value is assigned and tested in one step; without the property the field stays
    // null and the default tag is used.
    if ( (_CUSTOM_TABLE_TOP = System.getProperty("tableviewparams", null)) != null)
    {
      _useTableParams = true;
      _CUSTOM_TABLE_TOP = "<TABLE " + _CUSTOM_TABLE_TOP + " >\n";
      if (Utility.debug())
      {
        Utility.debug(99, "TableViewHandler:using tableviewparams: " +
                      _CUSTOM_TABLE_TOP);
      }
      // Read only in the custom-parameter case, with a default of 5; for example, a width of 12
      // gives 60 pixels here but 120 with the default multiplier of 10.
      _PIXEL_MULTIPLY = Integer.getInteger("tableview.pixelmultiply", 5).intValue();
    }
  }

  /**
   * Render alerts table.
   *
   * @param data List
   * @param titles String[]
   * @param fieldsArray String[]
   * @param numOfLines int
   * @param ncm boolean
   * @param linebuffer StringBuffer
   * @param request TableViewHandlerRequest
   * @param dataSource String
   * @param locale Locale
   * @return TableViewSummary
   */
  static final TableViewSummary renderTable(List data, String[] titles,
                                     String[] fieldsArray, int numOfLines,
                                     boolean ncm, StringBuffer linebuffer,
                                     TableViewHandlerRequest request,
                                     String dataSource,
                                     Locale locale)

  {
    TableViewSummary summary = null;
    TableViewColumns columns = null;
    //Writes table header first
    columns = writeTableHeader( linebuffer, titles, fieldsArray, request);

    NCWDataSource ncwDataSource = null;
    NCWColors ccl = null;
    NCWConversions conversions = null;

    // If the lookup fails, the stack trace is printed and ccl and conversions stay null; row
    // colouring then falls back to grey and the conversion lookups fail inside their own try
    // blocks.
    try
    {
      ncwDataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSource);
      ccl = ( (NCWOSConfig) ncwDataSource.getDataSourceConfig()).getColors();
      conversions = ( (NCWOSConfig) ncwDataSource.getDataSourceConfig()).getConversions();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    String userName = request.getUserName();
    TimeZone timeZone = null;
    // The time zone is a per-user setting; when it is absent, timeZone stays null and reformatDate
    // shows timestamps as raw second counts.
    String timeZoneID = _userBox.getUserProperty(userName, TimeZoneConstants.TIMEZONE);

    if (timeZoneID != null)
    {
      // TimeZone.getTimeZone returns GMT for an ID it does not recognise rather than failing.
      timeZone = TimeZone.getTimeZone(timeZoneID);
    }
		
    // Titles are passed as null because the headings have already been written.
    summary = writeTableRows(linebuffer, fieldsArray, data, 
			     numOfLines, request, null, ccl, ncwDataSource, 
			     conversions, timeZone, locale);

    //Set the table view columns as well
    summary.setTableViewColumns(columns);

    // The trailer always writes the closing table tag, even when renderType 2 suppressed the
    // opening tag.
    writeTableTrailer( linebuffer, request, locale);

    return summary;
  }

  /**
   * Writes the rows between the request's start and end points and,
   * if requested, counts the alerts outside that range by severity.
   */
  private static TableViewSummary writeTableRows(StringBuffer linebuffer,
                                           String[] fieldsArray,
                                           List data, int numOfLines,
                                           TableViewHandlerRequest request,
                                           String[] titles, NCWColors ccl,
					   NCWDataSource source, NCWConversions conv,
					   TimeZone timeZone, Locale locale)
  {

    int size = data.size();

    // This call must come before getEndPoint, because it runs request.evaluate, which sets the
    // start and end points that both getters return.
    int startPoint = getStartPoint( request, data, numOfLines);
    int endPoint = getEndPoint(request);

    String[] dataJustify = request.getColumnJustifies();

    int rowsRendered = 0;

    TableViewSummary summary = null;

    // Seven severity buckets: slots 0 to 5 for severities 0 to 5, and slot 6 for any other value
    // (see addRowValue).
    int[] alertCount =
        {
        0, 0, 0, 0, 0, 0, 0};

    boolean provideCount = request.provideCountSummary();

    // Only rows outside the rendered range are tallied here; with 100 rows and a range of 10 to
    // 19, rows 0 to 9 and 20 to 99 are counted.
    if (provideCount == true)
    {

      // Find all the alerts up to the startPoint

      for (int n = 0; n < startPoint; n++)
      {

        Object[] row = (Object[]) data.get(n);

        addRowValue(row, alertCount);
      }

      // Find all the alerts after the endPoint

      for (int n = endPoint + 1; n < size; n++)
      {

        Object[] row = (Object[]) data.get(n);

        addRowValue(row, alertCount);
      }
    }

    // Both loops cover the same inclusive range; the view-formatting path also passes the
    // per-column data justifications.
    if (!request.useViewFormatting())
    {


      for (int n = startPoint; n <= endPoint; n++)
      {
        Object[] row = (Object[]) data.get(n);

        rowsRendered++;

        writeTableRow(linebuffer, n, request, fieldsArray, row, alertCount, ccl, source, conv, timeZone, locale);
      }
    }
    else
    {
      for (int n = startPoint; n <= endPoint; n++)
      {
        Object[] row = (Object[]) data.get(n);

        rowsRendered++;

        writeTableRow(linebuffer, n, request, fieldsArray, row, alertCount, dataJustify, ccl, source, conv, timeZone, locale);
      }
    }

    // The count covers only the rows written in this call, that is endPoint - startPoint + 1 when
    // the range is not empty.
    request.setRenderedRowCount(rowsRendered);

    // The summary reports the full list size next to the rendered range, so the caller can show
    // position within the whole set.
    summary = new TableViewSummary(request.getEntityName(), startPoint,
                                   endPoint, data.size(), alertCount);

    return summary;
  }

  /**
   * Tallies one row by its severity in row[0]; for example, a severity of 3 increments slot 3 and
   * a severity of 7 increments slot 6. The value must be an Integer, or the cast throws.
   */
  private static final void addRowValue(Object[] row, int[] alertCount)
  {

    int sv = ( (Integer) row[0]).intValue();

    switch (sv)
    {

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
      default: // other
      {
        alertCount[6]++;
      }

    }

  }

  /**
   * Writes the heading row and returns the column names in display order. When the request names
   * columns, the numbers are 1-based indexes into titles and fieldsArray.
   */
  private static final TableViewColumns writeTableHeader(StringBuffer linebuffer,
					       String[] titles,
					       String[] fieldsArray, 
					       TableViewHandlerRequest request)
  {


    Locale locale = request.getLocale();

		
    TableViewColumns tableViewColumns = new TableViewColumns();

    int columns[] = request.getColumns();
    
    String[] titleJustifies = request.getTitleJustifies();

    int[] widths = request.getWidths();

    String[] columnNames = null;

    // A render type of 2 leaves out the opening TABLE tag, so the caller is expected to supply its
    // own.
    int renderType = request.getRenderType();


    if (renderType != 2)
    {
      if (_useTableParams)
      {
        linebuffer.append(_CUSTOM_TABLE_TOP);
      }
      else
      {
        linebuffer.append("<TABLE BORDER=1>\n");
      }
    }


    // With no column selection, every title is shown in its original order.
    if (columns == null)
    {

      columnNames = titles;

      if (!request.noHead())
      {
        linebuffer.append("<TR bgcolor=\"#999999\">\n");

        for (int n = 0; n < titles.length; n++)
        {
          try
          {

            if (request.useViewFormatting())
            {
              // Formatted headers index both arrays by column, so both must be present before the
              // first heading is written.
              if (widths == null || titleJustifies == null)
              {
                Utility.bail(1, "No widths or titleJustifies");
              }

              printTableHeaders(linebuffer, fieldsArray[n], titles[n],
                                titleJustifies[n], widths[n], locale);
            }
            else
            {
					printTableHeaders(linebuffer, fieldsArray[n], titles[n], locale);
            }
          }
          catch (Exception Ex)
          {
            Utility.bail(1, Ex.toString());
          }
        }
        linebuffer.append("</TR>\n");
      }
    }
    else
    {

      // Column names are stored by display position; an out-of-range column number leaves a null
      // at that position.
      columnNames = new String[columns.length];

      if (request.renderFullTable())
      {
        if (!request.noHead())
        {
          linebuffer.append("<TR bgcolor=\"#999999\">\n");
        }

        for (int i = 0; i < columns.length; i++)
        {
          // Need to fill columnNames[]

          int j = columns[i];

          // Column numbers are 1-based, so the valid range is 1 to titles.length; for example,
          // column 3 uses titles[2] and fieldsArray[2].
          if ( (j > 0) &&
              (j <= titles.length))
          {

            if (!request.noHead())
            {
              if (request.useViewFormatting())
              {
                printTableHeaders(linebuffer, fieldsArray[j - 1], titles[j -
                                  1], 
					    titleJustifies[j - 1], widths[j - 1], locale);
              }
              else
              {
                printTableHeaders(linebuffer, fieldsArray[j - 1], titles[j -
                                  1], locale);
              }
            }

            columnNames[i] = titles[j - 1];
          }
        }
        if (!request.noHead())
        {
          linebuffer.append("</TR>\n");
        }
      }
      else
      { // is Reduced display only

        if (!request.noHead())
        {
          linebuffer.append("<TR bgcolor=\"#999999\">\n");
        }

        for (int i = 0; i < columns.length; i++)
        {
          int j = columns[i];

          if ( (j > 0) &&
              (j <= titles.length))
          {

            if (!request.noHead())
            {
              if (request.useViewFormatting())
              {
                printTableHeaders(linebuffer, fieldsArray[j - 1], titles[j -
                                  1], 
					    titleJustifies[j - 1], widths[j - 1], locale);
              }
              else
              {
                printTableHeaders(linebuffer, fieldsArray[j - 1], titles[j -
                                  1], locale);
              }
            }

            columnNames[i] = titles[j - 1];
          }
        }

        if (!request.noHead())
        {
          linebuffer.append("</TR>\n");
        }
      }
    }
    tableViewColumns.setColumnNames(columnNames);
    tableViewColumns.setColumns(columns);

    return tableViewColumns;
  }

  /**
   * Writes one data row using per-column alignment. Column j of the selection reads row[j + 1] and
   * justification dataJustifies[j - 1], because the first two row slots hold severity and
   * acknowledgement.
   */
  private static final void writeTableRow(StringBuffer linebuffer,
                                    int rowNumber,
                                    TableViewHandlerRequest request,
                                    String[] fieldsArray,
                                    Object[] row,
                                    int[] alertCount,
                                    String[] dataJustifies,
				    NCWColors ccl,
				    NCWDataSource source,
				    NCWConversions conv,
				    TimeZone timeZone,
				    Locale locale)
  {

    int[] columns = request.getColumns();

    linebuffer.append("<TR ");

    // get the severity from row
    // this should be in position 0

    int sv = ( (Integer) row[0]).intValue();

    String userName = request.getUserName();

    boolean acknowledged = isRowAcknowledged(row, source);
    
    // setRowColour finishes the TR start tag that was opened above by writing its bgcolor
    // attribute and closing bracket.
    setRowColour(linebuffer, sv, acknowledged, alertCount, ccl);

    if (columns == null)
    {

      // Starts at 2 to skip the severity and acknowledgement slots; the justification index is
      // shifted by the same 2.
      for (int m = 2; m < row.length; m++)
      {
        writeTableLine(linebuffer, fieldsArray, row, m, dataJustifies[m - 2],
                       acknowledged, userName, source, conv, timeZone, locale);
      }
    }
    else
    {

      for (int i = 0; i < columns.length; i++)
      {
        int j = columns[i];

        // The bound is checked against the row length, since the row holds two more slots than
        // there are displayed columns; for example, column 1 maps to row[2].
        if ( (j > 0) &&
            (j + 1 < row.length))
        {
          writeTableLine(linebuffer, fieldsArray, row, j + 1, dataJustifies[j - 1],
                         acknowledged, userName, source, conv, timeZone, locale);
        }
      }
    }

    linebuffer.append("</TR>\n");
  }

  /**
   * Same row layout as the overload above, but cells carry no alignment attribute; used when view
   * formatting is off.
   */
  private static final void writeTableRow(StringBuffer linebuffer,
                                    int rowNumber,
                                    TableViewHandlerRequest request,
                                    String[] fieldsArray,
                                    Object[] row,
                                    int[] alertCount,
				    NCWColors ccl,
				    NCWDataSource source,
				    NCWConversions conv,
				    TimeZone timeZone,
        Locale locale)

  {

    int[] columns = request.getColumns();

    linebuffer.append("<TR ");

    // get the severity from row
    // this should be in position 0

    int sv = ( (Integer) row[0]).intValue();

    boolean acknowledged = isRowAcknowledged(row, source);

    String userName = request.getUserName();

    setRowColour(linebuffer, sv, acknowledged, alertCount, ccl);

      if (columns == null)
      {

        for (int m = 2; m < row.length; m++)
        {
          writeTableLine(linebuffer, fieldsArray, row, m,acknowledged,
                         userName, source, conv, timeZone, locale);
        }
      }
      else
      {

        for (int i = 0; i < columns.length; i++)
        {
          int j = columns[i];

          if ( (j > 0) &&
              (j + 1 < row.length))
          {
            writeTableLine(linebuffer, fieldsArray, row, j + 1,acknowledged,
                           userName, source, conv, timeZone, locale);
          }
        }
      }

      linebuffer.append("</TR>\n");

  }

  /**
   * Writes the bgcolor attribute and closes the TR start tag; the colour depends on both the
   * severity and the acknowledged state.
   */
  private static final void setRowColour(StringBuffer linebuffer, int severity, 
					 boolean acked, int[] alertCount, 
					 NCWColors ccl)
  {

    Color c = java.awt.Color.gray;
    NCWColor ncwColor;
    linebuffer.append("bgcolor=\"");
 
    try
    {
      // A null colour set, or a lookup failure for this severity, throws and sends control to the
      // grey fallback below.
      ncwColor = ccl.getColor(severity);
      
      if (acked)
      {
	c = ncwColor.getAcknowledgedColor();
	linebuffer.append(VisualColor.getHexColorString(c));
      }
      else
      {
	c = ncwColor.getUnacknowledgedColor();
	linebuffer.append(VisualColor.getHexColorString(c));
      }
    }
    catch (Exception e)
    {
      if (Utility.debug()) {
        // Grey is appended so that the attribute is never left empty.
        e.printStackTrace();
      }
      //Apply default color just to To be sure to have a color
      linebuffer.append( VisualColor.getHexColorString( Color.GRAY ));
    }
   
    linebuffer.append("\">");
  }

  /**
   * Writes one TD cell. The field name taken from fieldsArray[location - 2] becomes the CSS class
   * and also selects date or conversion handling for the value.
   */
  private static final void writeTableLine(StringBuffer linebuffer,
                                     String[] fieldsArray, Object[] row, int location,
                                     String dataJustify,
				     boolean acknowledged, String userName,
				     NCWDataSource source,
				     NCWConversions conv,
				     TimeZone timeZone,
				     Locale locale)
  {

    String fieldName = null;
    Object fieldValue = null;

    linebuffer.append("<TD align=\"");
    linebuffer.append(dataJustify);
    linebuffer.append("\" class=\"");
    fieldName = fieldsArray[location - 2];
    linebuffer.append(fieldName);
    linebuffer.append("\">");


    fieldValue = row[location];


    // Empty values become a non-breaking space, so the cell still renders with borders and height.
    if (fieldValue.toString().length() == 0)
    {
      linebuffer.append("&nbsp;</TD>\n");
    }
    else
    {

      if (acknowledged)
      {
	 // Acknowledged rows wrap their text in a font tag with a class, so a stylesheet can mark
	 // them.
	 linebuffer.append("<font class=\"Acknowledged\">");
      }

      // The value is converted first and escaped afterwards, so text from conversions is escaped
      // as well.
      String finalFieldValue = maybeGetConvertedRowValue(fieldName, fieldValue, userName, conv, source, timeZone, locale);
      appendTextField(finalFieldValue, linebuffer);
		
      if (acknowledged)
	 {
	    linebuffer.append("</font>");
	 }

      linebuffer.append("</TD>\n");
    }
  }

  /**
   * Same cell output as the overload above, without the align attribute.
   */
  private static final void writeTableLine(StringBuffer linebuffer,
                                     String[] fieldsArray, Object[] row, int location,
				     boolean acknowledged, String userName,
				     NCWDataSource source,
				     NCWConversions conv,
				     TimeZone timeZone,
				     Locale locale)
	 {

    String fieldName = null;
    Object fieldValue = null;

    linebuffer.append("<TD class=\"");
    fieldName = fieldsArray[location - 2];
    linebuffer.append(fieldName);
    linebuffer.append("\">");

    fieldValue = row[location];

    if (fieldValue.toString().length() == 0)
    {
      linebuffer.append("&nbsp;</TD>\n");
    }
    else
    {

      if (acknowledged)
      {
	 linebuffer.append("<font class=\"Acknowledged\">");
      }

      String finalFieldValue = maybeGetConvertedRowValue(fieldName, fieldValue, userName, conv, source, timeZone, locale);
      appendTextField(finalFieldValue, linebuffer);
		
      if (acknowledged)
	 {
	    linebuffer.append("</font>");
	 }

      linebuffer.append("</TD>\n");
    }
  }

  /**
   * Returns the display text for a cell. Date fields are checked first, then convertible fields;
   * if neither applies, or nothing matches, the plain toString value is returned.
   */
  private static String maybeGetConvertedRowValue(String fieldName,
						  Object fieldValue,
						  String userName,
						  NCWConversions conversions,
						  NCWDataSource source,
						  TimeZone timeZone,
						  Locale locale)
  {

    // Check if this field is a conversion field. If so try to convert this
    // field.

    String value = fieldValue.toString();
    String finalValue = value;

    if (isDateTimeField(fieldName, source))
    {
      // The stored value is parsed as a number of epoch seconds; a non-numeric string here throws
      // NumberFormatException to the caller.
      finalValue = reformatDate(userName, new Long(value), timeZone, locale);
    }
    else
      if (source != null && isConvertableField(fieldName, source))
      {
	 try
	 {
	    // A non-numeric value makes parseInt throw; the trace is printed and the original text is
	    // kept.
	    NCWConversionKey key = new NCWConversionKey(fieldName,
            Integer.parseInt(value));
	    NCWConversion conversion = conversions.getConversion(key);
	    
	    // A code with no entry keeps its numeric text; for example, a value of 4 with no
	    // conversion stays "4".
	    if (conversion != null)
	    {
	       finalValue = conversion.getConversion();
	    }
	 }
	 catch (Exception e)
	 {
	    e.printStackTrace();
	 }
      } // eo else if conversion
    return finalValue;
  }

  /**
   * Returns true if the field name is one of the datetime fields
   * (FirstOccurrence, LastOccurrence, StateChange).
   * Used to determine formatting requirements for the given field.
   *
   * @param fieldName String
   * @param source NCWDataSource
   * @return boolean
   */
  protected static boolean isDateTimeField(String fieldName,
                                      NCWDataSource source)
  {

    boolean isDate = false;

    // Matching is exact and case-sensitive, and the source argument is not consulted.
    if ( (fieldName.equals(_FIRST_OCCURRENCE)) ||
        (fieldName.equals(_LAST_OCCURRENCE)) ||
        (fieldName.equals(_STATECHANGE)))
    {
      isDate = true;
    }
    return isDate;
  }

  /**
   * Returns true if the field is of type 0 in the alerts db,
   * i.e. its values may be looked up in the conversions.
   *
   * @param fieldName String
   * @param source NCWDataSource
   * @return boolean
   */
  protected static boolean isConvertableField(String fieldName,
                                         NCWDataSource source)
  {

    boolean convertable = false;

    NCWFieldAddress address = new NCWFieldAddress(_dbTableReference, fieldName);

    // The cast means a source that is not relational throws ClassCastException here.
    NCWFieldDes fieldDes = ( (NCWRelationalDataSource) source).getFieldDescriptor(
        address);

    if (fieldDes.getFieldType() == 0)
    {
      convertable = true;
    }

    return convertable;
  }

  /**
   * Writes a heading cell with alignment and a width in pixels; the class is the field name plus
   * the suffix Title.
   */
  private static final void printTableHeaders(StringBuffer buffer,
                                        String fieldClassHeader,
                                        String header,
                                        String titleJustify,
                                        int w, 
					Locale locale) {

    buffer.append("<TH align=\"");
    // the justify value is written unchecked, so anything other than
    // left, center and right produces an invalid align attribute.

    buffer.append(titleJustify);
    buffer.append("\" width=\"");
    // The width is written twice, as the HTML width attribute and as a CSS style; for example, w =
    // 8 with the default multiplier gives width="80" and width:80px.
    buffer.append(_PIXEL_MULTIPLY * w);
    buffer.append("\" style=\"width:");
    buffer.append(_PIXEL_MULTIPLY * w);
    buffer.append("px;\" class=\"");
    buffer.append(fieldClassHeader);
    buffer.append("Title\">");

    // The title shown comes from the resource bundle when it has a key for the field; otherwise
    // the supplied title is kept.
    header = getLocalisedFieldTitle( fieldClassHeader, header, locale);

    buffer.append(header);
    buffer.append("</TH>\n");
  }

  /**
   * Plain heading cell with no alignment or width, used when view formatting is off.
   */
  private static final void printTableHeaders(StringBuffer buffer,
      String fieldClassHeader, String header, Locale locale)
  {
    buffer.append("<TH class=\"");
    buffer.append(fieldClassHeader);
    buffer.append("Title\">");

    header = getLocalisedFieldTitle( fieldClassHeader, header, locale);

    buffer.append(header);
    buffer.append("</TH>\n");
  }

  /**
   * The bundle key is the field name, not the default title. Any failure, including a missing key,
   * keeps defaultValue and logs only at debug level 4.
   */
  private static synchronized String getLocalisedFieldTitle(String field,
      String defaultValue, java.util.Locale locale)
  {
    String localisedFieldTitle = defaultValue;

    try
    {
      //get a ResourceBundleSource from the singleton instance of ResourceBundleManager
      ResourceBundleSource rbs = ResourceBundleManager.getInstance()
          .getResourceBundleSource(RESOURCE_FILE_BASENAME, locale);
      localisedFieldTitle = rbs.getString(field);
    }
    catch(Exception e)
    {
      Utility.debug(4,"TableViewRenderer.getLocalisedFieldTitle() no resource found for "+field);
    }

    return localisedFieldTitle;
  }
  /**
   * Closes the table and, for reduced tables, appends the text from reducedTableShown after it.
   */
  private static final void writeTableTrailer(StringBuffer linebuffer,
					TableViewHandlerRequest request,
					Locale locale) {

    linebuffer.append("</TABLE>\n");

    if( request.reducedTable()) {

        linebuffer.append(	reducedTableShown.getReducedTableShownString( request, locale)
        		);

    }

  }


  private static int getStartPoint(TableViewHandlerRequest request,
                                   List data,
                                   int numOfLines)
  {

    // evaluate works out the visible range from the data and the requested line count; getEndPoint
    // depends on it having run first.
    request.evaluate(data, numOfLines);

    return request.getStartPoint();
  }

  private static int getEndPoint(TableViewHandlerRequest request)
  {
    return request.getEndPoint();
  }

  /**
   * Reads the acknowledged flag from row[1]; only the Integer 1 counts as acknowledged.
   */
  private static boolean isRowAcknowledged(Object[] row,
					   NCWDataSource source)
   {
				   
      boolean acknowledged = false;
      
      try
      {
	 // A missing slot, a null value or a type other than Integer throws, and the row is treated as
	 // unacknowledged.
	 Integer acked = (Integer) row[1];
	 
	 if (acked.intValue() == 1)
	 {
		    acknowledged = true;
	 }
      }
      catch (Exception e)
      {
	 // If there were problems working out if this row is acknowledged or not,
	 // just go with an unacknowledged state.
      }
		
      return acknowledged;
   }
  
  
  // use synchronized because of static _dateFormat
  private static synchronized String reformatDate(String userName, 
					Long dateVal,
					TimeZone preferredTimeZone,
					Locale locale)
  {
    

    // The format comes from the user's properties: "long" and "short" choose the locale's standard
    // styles, and any other value is used as a SimpleDateFormat pattern.
    String timeFormat = _userBox.getUserProperty(userName, "ael_user_properties_timeformat");

    if ("long".equals(timeFormat))
    {
      _dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale);
    }
    else if ("short".equals(timeFormat))
    {
      _dateFormat =  DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
    }
    else
    {
      try
      {
        // A null or invalid pattern throws, and the raw seconds value is returned unformatted.
        _dateFormat = new SimpleDateFormat(timeFormat, locale);
      }
      catch (Exception e)
      {
        return dateVal.toString();
      }
    }

    // The formatter's own zone is saved so that it can be restored after formatting in the user's
    // zone.
    _startTimeZone = _dateFormat.getTimeZone();
		
    String reformattedDate = null;
    
    if (preferredTimeZone!=null)
    {
      try
      {
	// Stored values are seconds and Date expects milliseconds; for example, 60 becomes 60000 ms,
	// one minute after the epoch.
	Date noZoneDate = new Date(dateVal.longValue() * 1000);

	_dateFormat.setTimeZone(preferredTimeZone);
	reformattedDate = _dateFormat.format(noZoneDate);

	_dateFormat.setTimeZone(_startTimeZone);
      }
      catch (Exception e)
      {
	LogFile.println("Exception whilst reformatting date '" + dateVal + "' in static table for user: \"" + userName + "\"");

	reformattedDate = dateVal.toString();

	e.printStackTrace();
      }
    }
    else 
    {
      // Without a user time zone, no formatting is done and the raw second count is shown.
      reformattedDate = dateVal.toString();
    }

    return reformattedDate;
  }

  /**
   * Append text field to table row with properties controlled by various flags.
   * Flag -D tableview.escapehtml=true will HTML escape all non-ascii and formatting characters within a field.
   * @param string String
   * @param lineBuffer StringBuffer
   */
  protected static void appendTextField(String string,
          StringBuffer lineBuffer)
  {
    // Boolean.getBoolean reads the system property on every call, so the escaping mode can change
    // while the program runs.
    if (Boolean.getBoolean("tableview.escapehtml"))
    {
      convertStringToHTML(string, lineBuffer);
    }
    else
    {
      appendMarkupEscaped(string, lineBuffer);
    }
  }

  /**
   * Append the string with the HTML markup characters replaced by entities.
   * @param string String
   * @param lineBuffer StringBuffer
   */
  private static void appendMarkupEscaped(String string,
          StringBuffer lineBuffer)
  {
    // Escapes the five markup characters one at a time and copies all other characters unchanged,
    // including line breaks.
    for (int i = 0; i < string.length(); i++)
    {
      char c = string.charAt(i);
      switch (c)
      {
        case '<': lineBuffer.append("&lt;"); break;
        case '>': lineBuffer.append("&gt;"); break;
        case '&': lineBuffer.append("&amp;"); break;
        case '"': lineBuffer.append("&quot;"); break;
        case '\'': lineBuffer.append("&#39;"); break;
        default: lineBuffer.append(c);
      }
    }
  }

  /**
   * Convert the string to escape any non-ASCII or formatting characters.
   * @param string String
   */
  protected static void convertStringToHTML(String string,
          StringBuffer lineBuffer)
  {
    // Tracks whether the previous character was a space so that runs of spaces alternate between
    // plain spaces and &nbsp;, which keeps their width in the browser.
    boolean lastCharBlank = false;
    char currentChar;
    for (int i = 0; i < string.length(); i++)
    {
      currentChar = string.charAt(i);
      if (' ' == currentChar)
      {
        lastCharBlank = appendBlankChar(lastCharBlank, lineBuffer);
      }
      else
      {
        lastCharBlank = false;
        appendChar(currentChar, lineBuffer);
      }
    }
  }

  /**
   * Append a blank character to line buffer.
   * @param lastCharBlank boolean
   */
  protected static boolean appendBlankChar(boolean lastCharBlank,
          StringBuffer lineBuffer)
  {
    // Three spaces in a row produce " ", "&nbsp;", " ", because the flag returned here flips on
    // each space.
    if (lastCharBlank)
    {
      lineBuffer.append("&nbsp;");
      return false;
    }
    else
    {
      lineBuffer.append(" ");
      return true;
    }
  }

  /**
   * Append non blank character to line buffer.
   * @param currentChar char
   */
  protected static void appendChar(char currentChar,
          StringBuffer lineBuffer)
  {
    int charIntValue = 0;
    if ('<' == currentChar)
    {
      lineBuffer.append("&lt;");
    }
    else if ('>' == currentChar)
    {
      lineBuffer.append("&gt;");
    }
    else if ('&' == currentChar)
    {
      lineBuffer.append("&amp;");
    }
    else if ('"' == currentChar)
    {
      lineBuffer.append("&quot;");
    }
    else if ('\n' == currentChar)
    {
      // Newlines become line-break tags so that multi-line values keep their layout in a cell.
      lineBuffer.append("<br>");
    }
    else if ((charIntValue = currentChar & 0xFFFF) >= 0xA0)
    {
      lineBuffer.append("&#").append(Integer.toString(charIntValue)).append(";");
    }
    else
    {
      lineBuffer.append(currentChar);
    }
  }
}
