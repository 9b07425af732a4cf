/*
 * Stand-in for the JClass table library (not served by any registry): a small table drawn over
 * Swing. It shows the rows its data source holds under a row of column labels, with scroll bars
 * as needed, whole-row selection, sorting by a column and the cell renderers registered per
 * value class (the label row uses the renderer of the label style). Row -1 is the label row;
 * -998 stands for all rows or columns in setCellStyle. All data rows share one height. The
 * scroll bar placement, cell resize and auto scroll settings are accepted but the stand-in keeps
 * its own fixed behaviour for them.
 */
package com.klg.jclass.table;

import com.klg.jclass.cell.renderers.JCStringCellRenderer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Draws the table itself: each paint re-runs the scroll bar layout, then draws the label row and
 * the data rows from the vertical bar's value down, shifted left by the horizontal bar's value.
 * Rows are in view order: sorting stores a row map in the view model, painting turns each view row
 * into a data row through it, and selections, the current cell and select events all count view
 * rows. The mouse and key handlers set the current cell and the selection, then fireSelect calls
 * every listener's before, select and after methods in three separate passes over a copy of the
 * listener list.
 */
public class JCTable extends JComponent
{
    private static final int ALL = -998;
    private static final int NONE = -999;
    private static final int SORT = 2;
    private static final int DEFAULT_WIDTH = 100;

    protected TableDataModel dataSource;
    protected DataViewModel dataView = new SortableDataViewModel(this);
    protected int sort_column = -1;
    protected int sort_direction = -1;
    protected JScrollBar vsb = new JScrollBar(JScrollBar.VERTICAL);
    protected JScrollBar hsb = new JScrollBar(JScrollBar.HORIZONTAL);
    protected MouseInputHandler mouseHandler = new MouseInputHandler(this);
    protected KeyInputHandler keyHandler = new KeyInputHandler(this);
    protected int cell_border_width = 1;
    protected int component_border_width = 1;
    protected int frame_border_width = 1;
    protected int margin_width = 2;
    protected int margin_height = 1;
    protected JCCellBorder frame_border = new JCCellBorder();
    protected JCCellStyle default_cell_style = new JCCellStyle();

    JCCellPosition currentCell;
    boolean traverseCycle = true;

    private JCCellStyle labelStyle = new JCCellStyle();
    private JCStringCellRenderer defaultRenderer = new JCStringCellRenderer();
    private Hashtable renderers = new Hashtable();
    private Hashtable widths = new Hashtable();
    private Vector selection = new Vector();
    private Vector selectListeners = new Vector();
    private Vector actions = new Vector();
    private int selectionPolicy = 1;
    private int focusIndicator = 1;
    private Color focusColor = Color.black;
    private Color selectedBackground = UIManager.getColor("Table.selectionBackground");
    private Color selectedForeground = UIManager.getColor("Table.selectionForeground");
    private int labelHeight = 20;
    private int rowHeight = 20;
    private int visibleRows = 10;
    private boolean repaintEnabled = true;

    public JCTable()
    {
        setLayout(null);
        setOpaque(true);
        setFocusable(true);
        setBackground(UIManager.getColor("Table.background"));
        setForeground(UIManager.getColor("Table.foreground"));
        add(vsb);
        add(hsb);
        AdjustmentListener scrolled = new AdjustmentListener()
        {
            public void adjustmentValueChanged(AdjustmentEvent e)
            {
                repaint();
            }
        };
        vsb.addAdjustmentListener(scrolled);
        hsb.addAdjustmentListener(scrolled);
        hsb.setUnitIncrement(16);
        // The handlers are looked up on every event, so a subclass may replace them.
        MouseAdapter mouse = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                if (mouseHandler != null)
                    mouseHandler.mousePressed(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                if (mouseHandler != null)
                    mouseHandler.mouseReleased(e);
            }

            public void mouseDragged(MouseEvent e)
            {
                if (mouseHandler != null)
                    mouseHandler.mouseDragged(e);
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (keyHandler != null)
                    keyHandler.keyPressed(e);
            }
        });
    }

    public void setDataSource(TableDataModel dataSource)
    {
        this.dataSource = dataSource;
        currentCell = null;
        selection.clear();
        vsb.setValue(0);
        revalidate();
        repaint();
    }

    public TableDataModel getDataSource()
    {
        return dataSource;
    }

    public DataViewModel getDataView()
    {
        return dataView;
    }

    public int getNumRows()
    {
        return (dataSource == null) ? 0 : dataSource.getNumRows();
    }

    public int getNumColumns()
    {
        return (dataSource == null) ? 0 : dataSource.getNumColumns();
    }

    public void setCellRenderer(Class type, JCStringCellRenderer renderer)
    {
        renderers.put(type, renderer);
        repaint();
    }

    public CellStyleModel getDefaultLabelStyle()
    {
        return labelStyle;
    }

    /** Row -1 sets the label style, row -998 the style of all cells; other cells keep theirs. */
    public void setCellStyle(int row, int column, CellStyleModel style)
    {
        if (row == -1)
            labelStyle = (JCCellStyle) style;
        else if (row == ALL)
            default_cell_style = (JCCellStyle) style;
        repaint();
    }

    public void addAction(ActionInitiator initiator, int action)
    {
        actions.add(new Object[] {initiator, new Integer(action)});
    }

    public void addSelectListener(JCSelectListener listener)
    {
        selectListeners.add(listener);
    }

    // ---- selection

    /** 0 turns selection off; any other policy selects whole rows. */
    public void setSelectionPolicy(int policy)
    {
        selectionPolicy = policy;
    }

    public void setSelectedBackground(Color color)
    {
        selectedBackground = color;
    }

    public Color getSelectedBackground()
    {
        return selectedBackground;
    }

    /** 0 draws no frame around the current row. */
    public void setFocusIndicator(int indicator)
    {
        focusIndicator = indicator;
    }

    public void setFocusColor(Color color)
    {
        focusColor = color;
    }

    public JCCellPosition getCurrentCell()
    {
        return currentCell;
    }

    /** The selected ranges (live), or null when nothing is selected. */
    public Collection getSelectedCells()
    {
        return selection.isEmpty() ? null : selection;
    }

    public void setSelectedCells(Collection cells)
    {
        selection = new Vector(cells);
        repaint();
    }

    public boolean isSelected(int row, int column)
    {
        for (int i = 0; i < selection.size(); i++)
            if (((JCCellRange) selection.get(i)).contains(row, column))
                return true;
        return false;
    }

    public void setRowSelection(int start, int end)
    {
        selection.clear();
        addRowSelection(start, end);
    }

    /** Adds the rows start to end (either order) to the selection, unless selection is off. */
    public void addRowSelection(int start, int end)
    {
        if (selectionPolicy != 0 && (start >= 0 || end >= 0))
            selection.add(new JCCellRange(start, 0, end, Integer.MAX_VALUE));
        repaint();
    }

    public void selectAll()
    {
        if (getNumRows() > 0)
            setRowSelection(0, getNumRows() - 1);
    }

    public void clearSelection()
    {
        selection.clear();
        repaint();
    }

    public void clearSelectedCells()
    {
        clearSelection();
    }

    void fireSelect(int action, int row)
    {
        JCSelectEvent e = new JCSelectEvent(this, action, row);
        Vector listeners = (Vector) selectListeners.clone();
        for (int i = 0; i < listeners.size(); i++)
            ((JCSelectListener) listeners.get(i)).beforeSelect(e);
        for (int i = 0; i < listeners.size(); i++)
            ((JCSelectListener) listeners.get(i)).select(e);
        for (int i = 0; i < listeners.size(); i++)
            ((JCSelectListener) listeners.get(i)).afterSelect(e);
    }

    // ---- sorting

    /**
     * Shows the rows ordered by the values of a column: direction 1 ascending, 0 descending
     * (missing values first when ascending). Returns false when there is no such column.
     */
    public boolean sortByColumn(final int column, int direction)
    {
        if (column < 0 || column >= getNumColumns())
            return false;
        int n = getNumRows();
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++)
            order[i] = new Integer(i);
        final int sign = (direction == 0) ? -1 : 1;
        Arrays.sort(order, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                Object x = dataSource.getTableDataItem(((Integer) a).intValue(), column);
                Object y = dataSource.getTableDataItem(((Integer) b).intValue(), column);
                return sign * compareValues(x, y);
            }
        });
        int[] map = new int[n];
        for (int i = 0; i < n; i++)
            map[i] = order[i].intValue();
        ((SortableDataViewModel) dataView).rowMap = map;
        sort_column = column;
        sort_direction = direction;
        repaint();
        return true;
    }

    static int compareValues(Object x, Object y)
    {
        if (x == null || y == null)
            return (x == null ? 0 : 1) - (y == null ? 0 : 1);
        if (x instanceof Number && y instanceof Number)
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        if (x instanceof Comparable && x.getClass() == y.getClass())
            return ((Comparable) x).compareTo(y);
        return x.toString().compareTo(y.toString());
    }

    /** A press on a column label: runs the actions whose initiator matches; sort cycles descending, ascending. */
    void labelPressed(AWTEvent e, int column)
    {
        for (int i = 0; i < actions.size(); i++)
        {
            Object[] action = (Object[]) actions.get(i);
            if (((Integer) action[1]).intValue() == SORT && ((ActionInitiator) action[0]).isMatch(e))
                sortByColumn(column, (column == sort_column && sort_direction == 0) ? 1 : 0);
        }
    }

    // ---- geometry

    public void setCharWidth(int column, int chars)
    {
        Font font = (getFont() != null) ? getFont() : new Font("Dialog", Font.PLAIN, 12);
        setPixelWidth(column, chars * getFontMetrics(font).charWidth('N') + 2 * margin_width);
    }

    public void setPixelWidth(int column, int width)
    {
        widths.put(new Integer(column), new Integer(width));
        revalidate();
        repaint();
    }

    public int getPixelWidth(int column)
    {
        Integer width = (Integer) widths.get(new Integer(column));
        return (width == null) ? DEFAULT_WIDTH : width.intValue();
    }

    public int getColumnPixelWidth(int column)
    {
        return getPixelWidth(column);
    }

    /** Row -1 sets the label row height; any other row sets the height all rows share. */
    public void setPixelHeight(int row, int height)
    {
        if (row == -1)
            labelHeight = height;
        else
            rowHeight = height;
        revalidate();
        repaint();
    }

    public void setVisibleRows(int rows)
    {
        visibleRows = rows;
    }

    public Dimension getPreferredSize()
    {
        int width = 2 * frame_border_width + vsb.getPreferredSize().width;
        for (int c = 0; c < getNumColumns(); c++)
            width += getPixelWidth(c);
        return new Dimension(width, 2 * frame_border_width + labelHeight + visibleRows * rowHeight
            + hsb.getPreferredSize().height);
    }

    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        layoutScrollBars();
    }

    public void doLayout()
    {
        layoutScrollBars();
    }

    /** The area the cells are drawn in: inside the frame, left of and above the visible bars. */
    private Rectangle cellArea()
    {
        int f = frame_border_width;
        return new Rectangle(f, f,
            getWidth() - 2 * f - (vsb.isVisible() ? vsb.getWidth() : 0),
            getHeight() - 2 * f - (hsb.isVisible() ? hsb.getHeight() : 0));
    }

    int visibleRowCount()
    {
        return Math.max(1, (cellArea().height - labelHeight) / Math.max(1, rowHeight));
    }

    private int totalWidth()
    {
        int width = 0;
        for (int c = 0; c < getNumColumns(); c++)
            width += getPixelWidth(c);
        return width;
    }

    private void layoutScrollBars()
    {
        int f = frame_border_width;
        int w = getWidth() - 2 * f;
        int h = getHeight() - 2 * f;
        int sb = vsb.getPreferredSize().width;
        int contentWidth = totalWidth();
        int contentHeight = labelHeight + getNumRows() * rowHeight;
        boolean needH = contentWidth > w;
        boolean needV = contentHeight > h - (needH ? sb : 0);
        if (needV && !needH)
            needH = contentWidth > w - sb;
        if (vsb.isVisible() != needV)
            vsb.setVisible(needV);
        if (hsb.isVisible() != needH)
            hsb.setVisible(needH);
        vsb.setBounds(f + w - sb, f, sb, h - (needH ? sb : 0));
        hsb.setBounds(f, f + h - sb, w - (needV ? sb : 0), sb);

        int rows = getNumRows();
        int visible = visibleRowCount();
        int top = needV ? Math.min(vsb.getValue(), Math.max(0, rows - visible)) : 0;
        vsb.setValues(top, visible, 0, Math.max(rows, visible));
        vsb.setBlockIncrement(visible);
        int viewWidth = Math.max(1, w - (needV ? sb : 0));
        int left = needH ? Math.min(hsb.getValue(), Math.max(0, contentWidth - viewWidth)) : 0;
        hsb.setValues(left, viewWidth, 0, Math.max(contentWidth, viewWidth));
        hsb.setBlockIncrement(viewWidth);
    }

    public void makeRowVisible(int row)
    {
        int top = vsb.getValue();
        int visible = visibleRowCount();
        if (row < top)
            vsb.setValue(row);
        else if (row >= top + visible)
            vsb.setValue(row - visible + 1);
    }

    public JCCellRange getVisibleCells()
    {
        int top = vsb.getValue();
        int last = Math.min(top + visibleRowCount(), getNumRows()) - 1;
        return new JCCellRange(top, 0, last, getNumColumns() - 1);
    }

    /** The cell at a point of the table; row -1 is the label row, -999 lies outside. */
    public JCCellPosition XYToCell(int x, int y)
    {
        Rectangle area = cellArea();
        int cx = x - area.x + hsb.getValue();
        int cy = y - area.y;
        int column = NONE;
        int left = 0;
        for (int c = 0; c < getNumColumns() && column == NONE; c++)
        {
            if (cx >= left && cx < left + getPixelWidth(c))
                column = c;
            left += getPixelWidth(c);
        }
        int row = NONE;
        if (cy >= 0 && cy < labelHeight)
            row = -1;
        else if (cy >= labelHeight)
        {
            int r = vsb.getValue() + (cy - labelHeight) / Math.max(1, rowHeight);
            if (r < getNumRows())
                row = r;
        }
        return new JCCellPosition(row, column);
    }

    // ---- settings the stand-in keeps fixed

    public void setRowLabelDisplay(boolean show)
    {
        // the stand-in draws no row labels
    }

    public void setHorizSBDisplay(int display)
    {
        // the stand-in shows each scroll bar when it is needed
    }

    public void setVertSBDisplay(int display)
    {
        // the stand-in shows each scroll bar when it is needed
    }

    public void setHorizSBPosition(int position)
    {
        // the stand-in puts the horizontal bar at the bottom
    }

    public void setVertSBPosition(int position)
    {
        // the stand-in puts the vertical bar at the right
    }

    public void setHorizSBAttachment(int attachment)
    {
        // the stand-in attaches the bars to the table's sides
    }

    public void setVertSBAttachment(int attachment)
    {
        // the stand-in attaches the bars to the table's sides
    }

    public void setAllowCellResize(int allow)
    {
        // cells are sized by the program only
    }

    public void setAutoScroll(int autoScroll)
    {
        // the stand-in scrolls by its bars and keys only
    }

    public void setTraverseCycle(boolean cycle)
    {
        traverseCycle = cycle;
    }

    // ---- painting

    public void setRepaintEnabled(boolean enabled)
    {
        repaintEnabled = enabled;
        if (enabled)
        {
            revalidate();
            repaint();
        }
    }

    public void setRepaintRequired(boolean required)
    {
        if (required)
            repaint();
    }

    public void dispose()
    {
        dataSource = null;
        selection.clear();
        selectListeners.clear();
        actions.clear();
    }

    protected void paintComponent(Graphics g)
    {
        if (!repaintEnabled)
            return;
        layoutScrollBars();
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        Rectangle area = cellArea();
        Graphics cells = g.create(area.x, area.y, area.width, area.height);
        try
        {
            int columns = getNumColumns();
            int rows = getNumRows();
            int x = -hsb.getValue();
            for (int c = 0; c < columns; c++)
            {
                Object label = dataSource.getTableColumnLabel(c);
                drawCell(cells, -1, c, x, 0, getPixelWidth(c), labelHeight, label, false);
                x += getPixelWidth(c);
            }
            int y = labelHeight;
            for (int r = vsb.getValue(); r < rows && y < area.height; r++)
            {
                int dataRow = ((SortableDataViewModel) dataView).getDataRow(r);
                x = -hsb.getValue();
                for (int c = 0; c < columns; c++)
                {
                    Object value = (dataRow < rows) ? dataSource.getTableDataItem(dataRow, c) : null;
                    drawCell(cells, r, c, x, y, getPixelWidth(c), rowHeight, value, isSelected(r, c));
                    x += getPixelWidth(c);
                }
                if (focusIndicator != 0 && hasFocus() && currentCell != null && currentCell.row == r)
                {
                    cells.setColor(focusColor);
                    cells.drawRect(0, y, Math.min(x, area.width) - 1, rowHeight - 1);
                }
                y += rowHeight;
            }
        }
        finally
        {
            cells.dispose();
        }
        if (frame_border_width > 0)
        {
            g.setColor(UIManager.getColor("controlShadow"));
            for (int i = 0; i < frame_border_width; i++)
                g.drawRect(i, i, getWidth() - 1 - 2 * i, getHeight() - 1 - 2 * i);
        }
    }

    private void drawCell(Graphics g, int row, int column, int x, int y, int w, int h, Object value, boolean selected)
    {
        Rectangle clip = g.getClipBounds();
        if (clip != null && !clip.intersects(new Rectangle(x, y, w, h)))
            return;
        Graphics cell = g.create(x, y, w, h);
        try
        {
            JCStringCellRenderer renderer;
            if (row == -1)
            {
                cell.setColor(UIManager.getColor("TableHeader.background"));
                cell.fill3DRect(0, 0, w, h, true);
                renderer = (labelStyle.renderer != null) ? labelStyle.renderer : defaultRenderer;
            }
            else
            {
                cell.setColor(selected ? selectedBackground : getBackground());
                cell.fillRect(0, 0, w, h);
                renderer = rendererFor((value == null) ? String.class : value.getClass());
            }
            renderer.draw(cell, new CellInfo(row, column, w, h, value, selected), value, selected);
            if (cell_border_width > 0 && row >= 0)
            {
                cell.setColor(UIManager.getColor("Table.gridColor"));
                cell.drawLine(w - 1, 0, w - 1, h - 1);
                cell.drawLine(0, h - 1, w - 1, h - 1);
            }
        }
        finally
        {
            cell.dispose();
        }
    }

    private JCStringCellRenderer rendererFor(Class type)
    {
        for (Class c = type; c != null; c = c.getSuperclass())
            if (renderers.get(c) != null)
                return (JCStringCellRenderer) renderers.get(c);
        return defaultRenderer;
    }

    /** What a renderer is told about the cell it draws; its area starts at the cell's corner. */
    private class CellInfo implements JCTableCellInfo
    {
        private int row;
        private int column;
        private Rectangle area;
        private Object value;
        private boolean selected;

        CellInfo(int row, int column, int w, int h, Object value, boolean selected)
        {
            this.row = row;
            this.column = column;
            this.area = new Rectangle(margin_width, margin_height, w - 2 * margin_width, h - 2 * margin_height);
            this.value = value;
            this.selected = selected;
        }

        public JCTable getTable()
        {
            return JCTable.this;
        }

        public int getRow()
        {
            return row;
        }

        public int getColumn()
        {
            return column;
        }

        public Color getBackground()
        {
            return JCTable.this.getBackground();
        }

        public Insets getBorderInsets()
        {
            return new Insets(0, 0, cell_border_width, cell_border_width);
        }

        public int getBorderStyle()
        {
            return frame_border.borderType;
        }

        public int getClipHints()
        {
            return 0;
        }

        public Class getDataType()
        {
            return (value == null) ? String.class : value.getClass();
        }

        public Rectangle getDrawingArea()
        {
            return new Rectangle(area);
        }

        public Font getFont()
        {
            return JCTable.this.getFont();
        }

        public Color getForeground()
        {
            return selected ? selectedForeground : JCTable.this.getForeground();
        }

        public int getHorizontalAlignment()
        {
            return SwingConstants.LEFT;
        }

        public Insets getMarginInsets()
        {
            return new Insets(margin_height, margin_width, margin_height, margin_width);
        }

        public boolean getSelectAll()
        {
            return false;
        }

        public Color getSelectedBackground()
        {
            return selectedBackground;
        }

        public Color getSelectedForeground()
        {
            return selectedForeground;
        }

        public int getVerticalAlignment()
        {
            return (row == -1) ? labelStyle.verticalAlignment : default_cell_style.verticalAlignment;
        }

        public boolean isEditable()
        {
            return false;
        }

        public boolean isEnabled()
        {
            return JCTable.this.isEnabled();
        }
    }
}
