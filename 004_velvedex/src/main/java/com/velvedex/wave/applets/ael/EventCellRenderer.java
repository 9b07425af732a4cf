/*
 * Paints event-list table cells, turning raw values into display values through the conversion
 * manager and colouring each row from colours stored on its row Nova, with flashing and
 * acknowledged states looked up in the row cache. draw maps the displayed row to its data row,
 * applies any conversion and passes the value to customDraw, which picks the colours, pads and
 * clips the text, and paints through the inherited string renderer. A single CustomCellInfo
 * carries alignment, foreground and font into every paint, so each paint sets it again before use.
 * Font size, font name and colour preferences are read at construction, updated through preference
 * callbacks, and set the table's row heights; dispose unregisters these callbacks.
 */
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

/** <p>Custom event list renderer.         </p>
 *
 *
 */
public class EventCellRenderer extends JCStringCellRenderer implements PreferenceChangeListener
{
    protected ConversionManager _conversionManager;
    /**
     * When false, customDraw skips row colours and paints unselected cells with the default
     * background and black text.
     */
    protected boolean _showColors = true;
    /**
     * One wrapper is reused for every cell this renderer paints; draw and customDraw overwrite its
     * alignment, foreground and wrapped info before each paint.
     */
    protected CustomCellInfo _myCellInfo;
    protected Color _defaultBackground;
    /**
     * Last accepted size; it starts at 12, so a size preference of 12 returns early from
     * setFontHeight.
     */
    protected int _fontHeight = 12;
    protected String _fontName = "Dialog";
    /**
     * Read by CustomCellInfo.getFont and by the metrics in validateTableRowHeight and
     * maybeClipText.
     */
    protected Font _font;
    protected JCTable _table;
    /**
     * Keys and values are boxed Integers; a column with no entry draws left-aligned.
     */
    protected Map _colAlignmentMap; // maps the column number to the alignment.
    /**
     * Passed to the conversion and row-cache lookups so they resolve against this renderer's data
     * source.
     */
    protected String _dataSourceName = "";

    public EventCellRenderer(ConversionManager cm, JCTable table, String dataSourceName)
    {
        _conversionManager = cm;
        _table = table;
        _dataSourceName = dataSourceName;
        // Background for header cells, for the fall-through paint, and for cells whose colour
        // lookup fails.
        _defaultBackground = (Color) UIManager.get("Label.background");
        _myCellInfo = new CustomCellInfo();
        PreferenceManager pm = PreferenceManager.getInstance();
        // Each add call registers this renderer for later changes, and its return value is used as
        // the current setting; size is applied before name, so setFontName then keeps the chosen
        // size.
        int height = pm.addIntegerPreferenceListener("ael_user_properties_eventlist_font_size", this);
        String fontName = pm.addStringPreferenceListener("ael_user_properties_eventlist_font_name", this);
        setFontHeight(height);
        setFontName(fontName);
        _showColors = pm.addBooleanPreferenceListener("ael_user_properties_show_colors", this);
        // Time format and time zone changes only trigger repaints, which rerun the conversions in
        // draw.
        pm.addPreferenceChangeListener("ael_user_properties_timeformat", this);
        pm.addPreferenceChangeListener("timezone", this);
        _colAlignmentMap = new HashMap();
    }

    /**
     *  Sets the horizontal alignment value for a column.
     *  @param column the column to define the alignment for.
     *  @param justify the alignment value, can be "left", "center", or "right". Defaults to "left".
     */
    public void setHorizontalAlignment(int column, String justify)
    {
        // Any value other than "center", "centre" or "right", compared case-insensitively, stays
        // left; "Right", for example, becomes SwingConstants.RIGHT, and a null justify throws
        // NullPointerException at toLowerCase.
        int align = SwingConstants.LEFT; // left by defult.
        justify = justify.toLowerCase();
        if((justify.equals("center")) || (justify.equals("centre")))
            align = SwingConstants.CENTER;
        else if(justify.equals("right"))
            align = SwingConstants.RIGHT;

        // A later call for the same column replaces the earlier alignment.
        _colAlignmentMap.put(new Integer(column), new Integer(align));
    }

    protected void setFontHeight(int height)
    {
        // Ensures a base font to derive from even when setFontName has not run yet.
        if(_font == null)
            _font = new Font("Dialog", Font.PLAIN, 12);

        // Comparing against the stored size avoids deriving a new font and resizing rows when
        // nothing changed.
        if( height == _fontHeight )
            return;

        _fontHeight = (height > 7) ? height : _fontHeight;
        _fontHeight = (height < 73) ? height : _fontHeight;
        // The derived font keeps the current name and style and changes only the size; row heights
        // are then recomputed for the new metrics.
        Font newFont = _font.deriveFont((float) height);
        _font = newFont;
        validateTableRowHeight();
    }

    protected void setFontName(String name)
    {
        if(_font == null)
            _font = new Font("Dialog", Font.PLAIN, 12);

        if(name.equals(_font.getName()))
            return;

        _fontName = name;
        // Style and size are carried over, so a name change does not undo an earlier size change.
        Font newFont = new Font(name, _font.getStyle(), _font.getSize());
        _font = newFont;
        validateTableRowHeight();
    }

    protected void validateTableRowHeight()
    {
        // With no table or font there is nothing to measure.
        if((_table == null) || (_font == null))
            return;

        int numRows = _table.getNumRows();
        // getGraphics returns null while the table is not displayable, so a call made before the
        // table is shown leaves row heights unchanged.
        Graphics g = _table.getGraphics();
        if(g == null)
            return;

        FontMetrics fm = g.getFontMetrics(_font);
        // Row height is the font's line height plus four pixels; a font whose metrics report 15
        // gives 19-pixel rows.
        int maxPixels = fm.getHeight() + 4;
        try
        {
            // The index starts at -1, so index -1 gets the same height as each of the numRows data
            // rows.
            for(int i = -1;i < numRows;i++)
                _table.setPixelHeight(i, maxPixels);
        }
        catch(Exception e)
        {
            // A failure is logged with its message instead of escaping from the setter or the
            // preference callback.
            Object[] args = {
                e.getMessage()
            };
            ErrorMessages.println("E0062", ErrorMessages.E0062, args);
        }
    }

    public void draw(Graphics g, JCCellInfo info, Object object, boolean selected)
    {
        // Only non-null values in a JClass table cell take the custom path; everything else gets
        // the default paint at the end.
        if((object != null) && (info instanceof JCTableCellInfo))
        {
            JCTableCellInfo cellInfo = (JCTableCellInfo) info;
            JCTable table = cellInfo.getTable();
            int row = cellInfo.getRow();
            int column = cellInfo.getColumn();
            // Set before any branch so both the custom paint and the default paint use this
            // column's alignment.
            _myCellInfo.setHorizontalAlignment(getHorizontalAlignment(column));
            TableDataModel ds = table.getDataSource();
            if(ds instanceof NovaJCDataSource)
            {
                NovaJCDataSource nds = (NovaJCDataSource) ds;
                // Negative row or column indices skip conversion and take the default paint.
                if((column >= 0) && (row >= 0))
                {
                    DataViewModel viewModel = table.getDataView();
                    if(viewModel instanceof SortableDataViewModel)
                    {
                        // With a sortable view, the displayed row is mapped to its underlying data
                        // row, so the Nova and the conversion match the row's data and not its
                        // position on screen.
                        row = ((SortableDataViewModel) viewModel).getDataRow(row);
                    }
                    Nova rowData = nds.getRowNova(row);
                    try
                    {
                        String colname = nds.getColumnName(column);
                        // A cell whose column has no name is drawn without conversion.
                        if(colname == null)
                        {
                            customDraw(g, cellInfo, object, selected, rowData, table);
                            return;
                        }

                        // A null result means no conversion applies and the raw value is kept.
                        Object conversion = _conversionManager.maybeGetConversion(nds, row, column,
                                colname, object, true,
                                _dataSourceName);
                        if(conversion != null)
                            object = conversion;
                    }
                    catch(Exception e)
                    {
                        // A failed conversion is logged with the data row and column, and painting
                        // continues with the unconverted value.
                        Object[] args = {
                            e.getMessage(), new Integer(row), new Integer(column)
                        };
                        ErrorMessages.println("E0065", ErrorMessages.E0065, args);
                    }
                    if(object != null)
                    {
                        customDraw(g, cellInfo, object, selected, rowData, table);
                        return;
                    }
                }
            }
        }
        /* fall through and do the default paint */
        g.setColor(_defaultBackground);
        // The default paint uses the default background, black text and a single leading space,
        // without the padding and clipping that customDraw applies.
        Rectangle rc = info.getDrawingArea();
        g.fill3DRect(rc.x, rc.y, rc.width, rc.height, true);
        if(object != null)
            object = " " + object.toString();
        // Reset because an earlier paint may have left white text in the shared cell info.
        _myCellInfo.setForeground(Color.black);
        // setInfo must come before super.draw because the wrapper delegates the drawing area and
        // other attributes to this info.
        _myCellInfo.setInfo(info);
        super.draw(g, _myCellInfo, object, selected);
    }

    protected void customDraw(Graphics g, JCTableCellInfo info, Object object, boolean selected, Nova rowData, JCTable table)
    {
        // These are view indices, used only to tell data cells from header cells.
        int row = info.getRow();
        int col = info.getColumn();
        JCCellInfo infoToDraw = info;
        Color background = _defaultBackground;
        Color foreground = Color.black;
        RowCacheManager rowCacheManager = RowCacheManager.getInstance();

        if((row >= 0) && (col >= 0))
        {
            // Selected cells take the table's selection background and keep black text; unselected
            // cells get the row's colours.
            if(!selected)
            {
                try
                {
                    if(_showColors)
                    {
                        /**
                         *  Use the flash colour only while the row is flashing
                         *  and the flash is currently on.
                         */
                        if(rowCacheManager.isRowFlashing(_dataSourceName, rowData) &&
                           FlashManager.flashNow())
                        {
                            // Colours are read as Color properties of the row Nova; a property of
                            // another type throws ClassCastException, which is caught below.
                            background = (Color) rowData.getProperty("_flashOnColor");
                        }
                        else
                            background = (Color) rowData.getProperty("_backgroundColor");

                        /**
                         *  Acknowledged rows are drawn with white text.
                         */
                        if(rowCacheManager.isRowAcknowledged(_dataSourceName, rowData))
                            foreground = Color.white;
                    }
                }
                catch(Exception e)
                {
                    /* Eat it - just use defaults */
                    background = _defaultBackground;
                    // Both are reset because background may already have been replaced before the
                    // exception.
                    foreground = Color.black;
                }
            }
            else
            {
                background = table.getSelectedBackground();
            }
        }

        Rectangle rc = info.getDrawingArea();
        if(object != null)
        {
            // The value is trimmed, padded with two spaces on each side and then clipped; "42"
            // becomes "  42  " before any clipping.
            object = maybeClipText(g, rc, "  " + object.toString().trim() + "  ");
        }
        // The background is filled first so the inherited draw paints the text over it.
        g.setColor(background);
        g.fill3DRect(rc.x, rc.y, rc.width, rc.height, true);
        _myCellInfo.setForeground(foreground);
        _myCellInfo.setInfo(info);
        super.draw(g, _myCellInfo, object, selected);
    }

    /**
     *  Gets the horizontal alignment for the column, defaults to
     *  left alignment.
     *  @param col int the column.
     */
    protected int getHorizontalAlignment(int col)
    {
        // The boxed key matches the keys stored by setHorizontalAlignment.
        Integer val = (Integer) _colAlignmentMap.get(new Integer(col));

        if(val != null)
            return val.intValue();

        return SwingConstants.LEFT; // default;
    }

    public void preferenceChangePerformed(PreferenceChangeEvent event)
    {
        String name = event.getName();
        Object value = event.getNewValue();
        Object args[] =
            {name, value};
        // Every change is logged at debug level 5 before it is dispatched.
        Utility.appletDebug(5, "D0054", DebugMessages.D0054, args);
        if(name.equals("ael_user_properties_eventlist_font_size"))
        {
            int height = 12;
            try
            {
                // A value that is not an Integer falls back to size 12.
                Integer val = (Integer) event.getNewValue();
                height = val.intValue();
            }
            catch(ClassCastException e)
            {
                height = 12;
            }
            setFontHeight(height);
        }
        else if(name.equals("ael_user_properties_eventlist_font_name"))
        {
            try
            {
                String val = (String) event.getNewValue();
                // A value that is not a String is ignored and the current font is kept.
                setFontName(val);
            }
            catch(ClassCastException e)
            {
                return;
            }
        }
        else if(name.equals("ael_user_properties_show_colors"))
        {
            try
            {
                // A value that is not a Boolean turns colours back on.
                Boolean val = (Boolean) event.getNewValue();
                _showColors = val.booleanValue();
            }
            catch(ClassCastException e)
            {
                _showColors = true;
            }
            // A repaint is needed because colours are read at paint time; font changes go through
            // the setters, which adjust row heights instead.
            _table.repaint();
        }
        else if(name.equals("ael_user_properties_timeformat") ||
                name.equals("timezone"))
        {
            // Conversions run in draw, so a repaint is enough to show the new time format or zone.
            _table.repaint();
        }
    }

    public void dispose()
    {
        // Removes the registrations made in the constructor so the preference manager no longer
        // calls back into this renderer.
        PreferenceManager pm = PreferenceManager.getInstance();
        pm.removePreferenceChangeListener("ael_user_properties_show_colors", this);
        pm.removePreferenceChangeListener("ael_user_properties_eventlist_font_size", this);
        pm.removePreferenceChangeListener("ael_user_properties_eventlist_font_name", this);
        pm.removePreferenceChangeListener("ael_user_properties_show_colors", this);
        pm.removePreferenceChangeListener("ael_user_properties_timeformat", this);
        pm.removePreferenceChangeListener("timezone", this);
    }

    /**
     *   A custom inner class that can be used for cell formatting.
     *   This is basically here so we can set and return our own horizontal
     *   alignment.
     */
    private class CustomCellInfo implements JCCellInfo
    {
        /**
         * Null until setInfo is first called; any delegating getter called before then throws
         * NullPointerException.
         */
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

        /**
         * Reports 0 whatever the wrapped info says.
         */
        public int getClipHints()
        {
            return 0;
        }

        public Class getDataType()
        {
            return _info.getDataType();
        }

        public Rectangle getDrawingArea()
        {
            return _info.getDrawingArea();
        }

        public Font getFont()
        {
            // The font comes from the enclosing renderer, so preference changes reach the next
            // paint without updating this wrapper.
            return EventCellRenderer.this._font;
        }

        public Color getForeground()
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

        public Insets getMarginInsets()
        {
            return _info.getMarginInsets();
        }

        public boolean getSelectAll()
        {
            return _info.getSelectAll();
        }

        public Color getSelectedBackground()
        {
            return _info.getSelectedBackground();
        }

        public Color getSelectedForeground()
        {
            return _info.getSelectedForeground();
        }

        public int getVerticalAlignment()
        {
            JCCellInfo info = _info;
            // Vertical alignment is fixed at centre whatever the wrapped info says.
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

    /**
     * Read once, when the class is loaded.
     */
    static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     *  Clip the text if larger than the drawing area.
     *  We'll just snip off as much as necessary really.
     */
    protected String maybeClipText(Graphics g, Rectangle bounds, String label)
    {
        // A null or empty label draws as an empty string.
        if((label == null) || (label.length() == 0))
            return "";

        int i;
        // Each character of the platform separator becomes a space, so a multi-line value draws on
        // one line.
        for(i = 0;i < LINE_SEPARATOR.length();i++)
        {
            label = label.replace(LINE_SEPARATOR.charAt(i), ' ');
        }
        FontMetrics fm = g.getFontMetrics(_font);
        int labelWidth = fm.stringWidth(label);
        int labelHeight = fm.getMaxDescent() + fm.getMaxAscent();
        int length = 0;
        String originalLabel = label;
        // The label is shortened until it fits the cell width; above four characters, each pass
        // keeps one fewer character of the original and appends "...", so a 12-character label
        // becomes 8 characters plus "..." (11), then 7 plus "..." (10), and so on.
        while (bounds.width < labelWidth)
        {
            length = label.length();
            if(length > 4)
            {
                label = originalLabel.substring(0, label.length() - 4);
                label += "...";
            }
            else if(length == 4)
            {
                // At four characters the label becomes "..", which the next pass cuts to the
                // original's first character; a one-character label that still does not fit
                // returns empty.
                label = originalLabel.substring(0, label.length() - 3);
                label = "..";
            }
            else if(length == 3)
            {
                label = originalLabel.substring(0, label.length() - 2);
                label += ".";
            }
            else if(length == 2)
            {
                label = originalLabel.substring(0, 1);
            }
            else
            {
                return ""; // this should never really be the case.
            }

            // The width is measured again with the renderer's font after each cut.
            labelWidth = fm.stringWidth(label);
        }

        return label;
    }
}
