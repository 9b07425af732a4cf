package com.velvedex.wave.applets.ael;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.renderers.JCStringCellRenderer;
import com.klg.jclass.table.DataViewModel;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.JCTableCellInfo;
import com.klg.jclass.table.SortableDataViewModel;
import com.klg.jclass.table.TableDataModel;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaJCDataSource;
import com.velvedex.wave.applets.ael.data.ConversionManager;
import com.velvedex.wave.applets.ael.data.RowCacheManager;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeEvent;
import com.velvedex.wave.applets.ael.preferences.PreferenceChangeListener;
import com.velvedex.wave.applets.ael.preferences.PreferenceManager;
import com.velvedex.wave.utility.Utility;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * An event cell is a JCCellRenderer which is responsible for
 * the conversion from raw object data into a String.
 */
public class EventCellRenderer extends JCStringCellRenderer implements PreferenceChangeListener
{
  protected ConversionManager _conversionManager;
  protected boolean _showColors = true;
  /**
   * A single CustomCellInfo is reused for every cell drawn, so each draw path must set its
   * foreground and info before it calls super.draw.
   */
  protected CustomCellInfo _myCellInfo;

  protected Color _defaultBackground;
  protected int _fontHeight = 12;
  protected String _fontName = "Dialog";

  /**
   * The font used to draw the cells
   */
  protected Font _font;

  /**
   * If the _font is changed, the row height must be altered to match that
   * of the row height.
   */
  protected JCTable _table;



  /**
   * Map between columns and their horizontal alignment.
   */
  protected Map _colAlignmentMap;



  /**
   * The name of the data source
   */
  protected String _dataSourceName = "";

  /**
   * Constructor
   */
  public EventCellRenderer(ConversionManager cm, JCTable table, String dataSourceName)
  {
    _conversionManager = cm;
    _table = table;
    _dataSourceName = dataSourceName;

    // get default color
    _defaultBackground = (Color) UIManager.get("Label.background");

    _myCellInfo = new CustomCellInfo();

    // add appropriate listeners
    PreferenceManager pm = PreferenceManager.getInstance();

    // Registering as a listener also returns the current value, which serves as the starting
    // setting.
    int height = pm.addIntegerPreferenceListener("ael_user_properties_eventlist_font_size", this);
    String fontName = pm.addStringPreferenceListener("ael_user_properties_eventlist_font_name", this);

    // use the current preference values as defaults
    setFontHeight(height);
    // The font size is applied before the font name, because setFontName keeps the size of the
    // current font.
    setFontName(fontName);


    _showColors = pm.addBooleanPreferenceListener("ael_user_properties_show_colors", this);
    pm.addPreferenceChangeListener("ael_user_properties_timeformat", this);
    pm.addPreferenceChangeListener("timezone", this);

    _colAlignmentMap = new HashMap();
  }

  /**
   * Use this method so as to not expose JC internals to anything other than
   * this class.
   */
  public void setHorizontalAlignment(int column, String justify)
  {
    int align = SwingConstants.LEFT;
    justify = justify.toLowerCase();
    // Both spellings give centre alignment; any other text, including unknown words, falls back to
    // left. A null justify throws here.
    if(justify.equals("center") || justify.equals("centre"))
    {
      align = SwingConstants.CENTER;
    }
    else
    if(justify.equals("right"))
    {
      align = SwingConstants.RIGHT;
    }
    _colAlignmentMap.put(new Integer(column), new Integer(align));
  }

  protected void setFontHeight(int height)
  {
    if (_font == null)
    {
      _font = new Font("Dialog", Font.PLAIN, 12);
    }

    // The comparison uses the unclamped height, and the new font is derived from that raw height,
    // so the 8 to 72 range only limits _fontHeight and not the font size that is drawn.
    if (height == _fontHeight)
    {
      return;
    }
    // Out-of-range values keep the previous _fontHeight: 5 keeps the old value, and 100 also keeps
    // it.
    _fontHeight = height > 7? height : _fontHeight;
    _fontHeight = height < 73? height : _fontHeight;
    Font newFont = _font.deriveFont((float)height);
    _font = newFont;

    validateTableRowHeight();
  }

  protected void setFontName(String name)
  {
    if (_font == null)
    {
      _font = new Font("Dialog", Font.PLAIN, 12);
    }
    // Setting the same name again is skipped, which avoids recomputing the row height. A null name
    // throws here.
    if (name.equals(_font.getName()))
    {
      return;
    }
    _fontName = name;
    Font newFont = new Font(name, _font.getStyle(), _font.getSize());
    _font = newFont;

    validateTableRowHeight();
  }

  /**
   * When the _font has been changed, we must alter the row height to
   * match the new font.
   */
  protected void validateTableRowHeight()
  {
    if (_table == null || _font == null)
    {
      return;
    }

    int numRows = _table.getNumRows();
    // getGraphics returns null until the table can be displayed, so the row heights are left
    // unchanged until then.
    Graphics g = _table.getGraphics();

    if (g == null)
    {
      return;
    }

    FontMetrics fm = g.getFontMetrics(_font);

    // get max height
    int maxPixels = fm.getHeight() + 4;

    try
    {
      // update each row, including the header row (-1)
      for (int i = -1; i < numRows; i++)
      {
        _table.setPixelHeight(i, maxPixels);
      }
    }
    catch(Exception e)
    {
      Object[] args = {e.getMessage()};
      ErrorMessages.println("E0062", ErrorMessages.E0062, args);
    }
  }

  /**
   * A cell renderer needs to decide what to do for a given cell. This
   * method must know enough to draw the cell defining things in the info
   * object and store the data in the data object. This renderer works on
   * JCTableCellInfo's. Note that the info object is declared as a JCCellInfo.
   * This is because the implementation of this interface is not reliant on
   * JCTableCellInfo.
   *
   * @param g  The Graphics object to draw into
   * @param info  The object that describes the cell
   * @param object  The datum for this cell. This renderer can handle the data object
   *  in a number of ways.
   * @param selected  Is the cell selected
   */
  public void draw(Graphics g, JCCellInfo info, Object object, boolean selected)
  {
    // Non-table cells, header cells, non-Nova data sources and empty values all use the same plain
    // path: the default background, black text, and the value with one leading space.
    if (object == null || !(info instanceof JCTableCellInfo))
    {
      g.setColor(_defaultBackground);

      Rectangle rc = info.getDrawingArea();
      g.fill3DRect(rc.x, rc.y, rc.width, rc.height, true);

      // clear the drawing area...
      if (object != null)
      {
        object = " " + object.toString();
      }
      _myCellInfo.setForeground(Color.black);
      _myCellInfo.setInfo(info);
      super.draw(g, _myCellInfo, object, selected);
      return;
    }
    JCTableCellInfo cellInfo = (JCTableCellInfo) info;
    JCTable table = cellInfo.getTable();

    int row = cellInfo.getRow();
    int column = cellInfo.getColumn();
    _myCellInfo.setHorizontalAlignment(getHorizontalAlignment(column));

    TableDataModel ds = table.getDataSource();
    if (! (ds instanceof NovaJCDataSource))
    {
      g.setColor(_defaultBackground);

      Rectangle rc = info.getDrawingArea();
      g.fill3DRect(rc.x, rc.y, rc.width, rc.height, true);

      // clear the drawing area...
      if (object != null)
      {
        object = " " + object.toString();
      }

      _myCellInfo.setForeground(Color.black);
      _myCellInfo.setInfo(info);
      super.draw(g, _myCellInfo, object, selected);
      return;
    }

    NovaJCDataSource nds = (NovaJCDataSource) ds;
    if (column < 0 || row < 0)
    {
      g.setColor(_defaultBackground);

      Rectangle rc = info.getDrawingArea();
      g.fill3DRect(rc.x, rc.y, rc.width, rc.height, true);

      // clear the drawing area...
      if (object != null)
      {
        object = " " + object.toString();
      }
      _myCellInfo.setForeground(Color.black);
      _myCellInfo.setInfo(info);
      super.draw(g, _myCellInfo, object, selected);
      return;
    }

    DataViewModel viewModel = table.getDataView();
    if (viewModel instanceof SortableDataViewModel)
    {
      // A sorted view shows rows in a different order, so the view row is mapped to the underlying
      // data row before the Nova is fetched.
      row = ((SortableDataViewModel)viewModel).getDataRow(row);
    }

    Nova rowData = nds.getRowNova(row);

    try
    {
      // get column name
      String colname = nds.getColumnName(column);
      // A column without a name is drawn unconverted, and customDraw still applies the row
      // colours.
      if (colname == null)
      {
        customDraw(g, (JCTableCellInfo)cellInfo, object, selected, rowData, table);
        return;
      }
      Object conversion = _conversionManager.maybeGetConversion(nds,
        row, column, colname, object,
        true, _dataSourceName);

      // A null conversion keeps the raw value, so a failed lookup still shows the original data.
      if (conversion != null && conversion != object)
      {
        object = conversion;
      }
    }
    catch(Exception e)
    {
      Object[] args = {e.getMessage(), new Integer(row), new Integer(column)};
      ErrorMessages.println("E0065", ErrorMessages.E0065, args);
    }

    if (object != null)
    {
      customDraw(g, cellInfo, object, selected, rowData, table);
      return;
    }

    g.setColor(_defaultBackground);

    Rectangle rc = info.getDrawingArea();
    g.fill3DRect(rc.x, rc.y, rc.width, rc.height, true);

    // clear the drawing area...
    if (object != null)
    {
      object = " " + object.toString();
    }

    _myCellInfo.setForeground(Color.black);
    _myCellInfo.setInfo(info);
    super.draw(g, _myCellInfo, object, selected);
  }

  protected void customDraw(Graphics g, JCTableCellInfo info, Object object,
                            boolean selected, Nova rowData, JCTable table)
  {
    /**
     * set forground and background
     */
    int row = info.getRow();
    int col = info.getColumn();
    JCCellInfo infoToDraw = info;
    Color background = _defaultBackground;
    Color foreground = Color.black;

    RowCacheManager rowCacheManager = RowCacheManager.getInstance();

    if (row >= 0 && col >= 0)
    {
      if (!selected)
      {
        try
        {
          if (_showColors)
          {
            // While a row is flashing, flashNow switches the colour between the flash colour and
            // the normal colour on each repaint.
            if (rowCacheManager.isRowFlashing(_dataSourceName, rowData) &&
                FlashManager.flashNow())
            {
              background = (Color)rowData.getProperty("_flashOnColor");
            }
            else
            {
              background = (Color)rowData.getProperty("_backgroundColor");
            }

            // Acknowledged rows are drawn with white text over the row's own background colour.
            if (rowCacheManager.isRowAcknowledged(_dataSourceName, rowData))
            {
              foreground = Color.white;
            }
          }
        }
        catch(Exception e)
        {
          background = _defaultBackground;
          foreground = Color.black;
        }
      }
      else
      {
        // Only the background follows the selection; the foreground stays black.
        background = table.getSelectedBackground();
      }
    }

    Rectangle rc = info.getDrawingArea();
    if (object != null)
    {
      // The text is padded with two spaces on each side before clipping, so the padding counts
      // toward the width check.
      object = maybeClipText(g, rc, "  " + object.toString().trim() + "  ");
    }
    g.setColor(background);

    g.fill3DRect(rc.x, rc.y, rc.width, rc.height, true);

    _myCellInfo.setForeground(foreground);
    _myCellInfo.setInfo(info);
    super.draw(g, _myCellInfo, object, selected);
  }

  /**
   * If no alignment has been specified, left alignment is assumed.
   */
  protected int getHorizontalAlignment(int col)
  {
    Integer val = (Integer)_colAlignmentMap.get(new Integer(col));
    if(val != null)
    {
      return val.intValue();
    }
    else
    {
      return SwingConstants.LEFT;
    }
  }

  /**
   * This method is called when any of the preferences this
   * renderer is listening to changes its values.
   */
  public void preferenceChangePerformed(PreferenceChangeEvent event)
  {
    String name = event.getName();
    Object value = event.getNewValue();
    Object[] args = {name, value};
    Utility.appletDebug(5, "D0054", DebugMessages.D0054, args);
    if (name.equals("ael_user_properties_eventlist_font_size"))
    {
      // A value of the wrong type resets the size to 12.
      int height = 12;
      try
      {
        Integer val = (Integer)event.getNewValue();
        height = val.intValue();
      }
      catch (ClassCastException ignore)
      {
        height = 12;
      }
      setFontHeight(height);
    }
    else
    if (name.equals("ael_user_properties_eventlist_font_name"))
    {
      try
      {
        String val = (String)event.getNewValue();
        setFontName(val);
      }
      catch (ClassCastException ignore)
      {
        return;
      }
    }
    else
    if (name.equals("ael_user_properties_show_colors"))
    {
      try
      {
        Boolean val = (Boolean)event.getNewValue();
        _showColors = val.booleanValue();
      }
      catch (ClassCastException ignore)
      {
        _showColors = true;
      }
      // Colour is read at draw time, so a repaint is enough; no row height changes.
      _table.repaint();
    }
    else
    if (name.equals("ael_user_properties_timeformat") ||
        name.equals("timezone"))
    {
      // If the time format or timezone is changed, need to redraw table.
      _table.repaint();
    }
  }

  /**
   * This method is called to dispose of the renderer
   */
  public void dispose()
  {
    PreferenceManager pm = PreferenceManager.getInstance();
    pm.removePreferenceChangeListener("ael_user_properties_show_colors", this);
    pm.removePreferenceChangeListener("ael_user_properties_eventlist_font_size", this);
    pm.removePreferenceChangeListener("ael_user_properties_eventlist_font_name", this);
    pm.removePreferenceChangeListener("ael_user_properties_show_colors", this);
    pm.removePreferenceChangeListener("ael_user_properties_timeformat", this);
    pm.removePreferenceChangeListener("timezone", this);
  }

  static final String LINE_SEPARATOR = System.getProperty("line.separator");

  /**
   * If the _font is too big to be drawn within the boundaries of
   * bounds, clip the String label, shortening it and appending
   * dots until it fits.
   */
  protected String maybeClipText(Graphics g, Rectangle bounds, String label)
  {
    // Empty or null labels give an empty string, so nothing is measured.
    if (label == null || label.length() == 0)
    {
      return "";
    }

    /**
     * first remove any linefeeds or carriage returns
     */
    for (int i = 0; i < LINE_SEPARATOR.length(); i++)
    {
      label = label.replace(LINE_SEPARATOR.charAt(i), ' ');
    }

    FontMetrics fm = g.getFontMetrics(_font);
    int labelWidth = fm.stringWidth(label);
    int labelHeight = fm.getMaxDescent() + fm.getMaxAscent();

    String originalLabel = label;

    // Each pass cuts the original label by a fixed amount relative to the current length; once the
    // length reaches 4 or fewer, the label shrinks to a few characters. A label that still does
    // not fit at length 1 returns an empty string.
    while (bounds.width < (labelWidth = fm.stringWidth(label)))
    {
      int length = label.length();

      if (length > 4)
      {
        // The label is 4 characters shorter than the current one and 3 dots are added, so each
        // pass shortens it by one character: "abcdefgh" becomes "abcd...".
        label = originalLabel.substring(0, label.length() - 4);
        label = label + "...";
      }
      else
      if(length == 4)
      {
        label = originalLabel.substring(0, label.length() - 3);
        label = "..";
      }
      else
      if(length == 3)
      {
        label = originalLabel.substring(0, label.length() - 2);
        label = label + ".";
      }
      else
      if(length == 2)
      {
        label = originalLabel.substring(0, 1);
      }
      else
      {
        return "";
      }
    }
    return label;
  }

  /**
   * Cell info wrapper that supplies this renderer's font, foreground
   * and horizontal alignment.
   */
  private class CustomCellInfo implements JCCellInfo
  {
    private JCCellInfo _info;
    private int _horzAlign = SwingConstants.LEFT;
    private Color _foreground = Color.black;

    public CustomCellInfo()
    {
      _info = null;
    }

    public void setInfo(JCCellInfo info)
    {
      _info = info;
    }

    public Color getBackground()
    {
      return _info.getBackground();
    }

    public Insets getBorderInsets()
    {
      return _info.getBorderInsets();
    }

    public int getBorderStyle()
    {
      return _info.getBorderStyle();
    }

    public int getClipHints()
    {
      return 0;
    }

    public java.lang.Class getDataType()
    {
      return _info.getDataType();
    }

    public java.awt.Rectangle getDrawingArea()
    {
      return _info.getDrawingArea();
    }

    public java.awt.Font getFont()
    {
      // The font always comes from the renderer, so preference changes apply on the next repaint
      // without updating each cell.
      return _font;
    }

    public java.awt.Color getForeground()
    {
      return _foreground;
    }

    public void setForeground(Color foreground)
    {
      _foreground = foreground;
    }

    public void setHorizontalAlignment(int align)
    {
      _horzAlign = align;
    }

    public int getHorizontalAlignment()
    {
      return _horzAlign;
    }

    public java.awt.Insets getMarginInsets()
    {
      return _info.getMarginInsets();
    }

    public boolean getSelectAll()
    {
      return _info.getSelectAll();
    }

    public java.awt.Color getSelectedBackground()
    {
      return _info.getSelectedBackground();
    }

    public java.awt.Color getSelectedForeground()
    {
      return _info.getForeground();
    }

    public int getVerticalAlignment()
    {
      JCCellInfo info = _info;
      return SwingConstants.CENTER;
    }

    public boolean isEditable()
    {
      return _info.isEditable();
    }

    public boolean isEnabled()
    {
      return _info.isEnabled();
    }
  }
}
