/*
 * Renders the active map into an offscreen image and turns mouse input into editing: selecting,
 * moving and resizing visuals, and creating a new visual when the press lands on empty space.
 * setMap sizes the panel, allocates the buffer images and registers this panel for change events.
 * paint draws the backdrop only when backdropdone is false, then the grid and every visual into
 * _gbuffer, and copies that image to the screen. A press, drag and release share _visualToDrag,
 * _pendingEdit, _editState and draggedIsNew, and stateChanged reads _editState to choose a partial
 * or a full repaint. Grid settings are loaded from and saved to the user properties.
 */
package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.MVisual;
import com.velvedex.wave.abstractmap.OrderedList;
import com.velvedex.wave.abstractmap.WaveMap;
import com.velvedex.wave.editor.glue.UserGlue;
import com.velvedex.wave.utility.Utility;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MapRenderer extends JPanel implements MouseListener,
						   MouseMotionListener,
						   ChangeListener,
						   ActionListener,
						   MapEditorResources 
{
    //TRANSLATABLE
    protected static String GRID_SIZE_LABEL_STRING = "Size (pixels)";
    protected static String GRID_SIZE_TITLE_STRING = "Enter grid size";

    protected Color _gridColor = Color.gray;

    /**
     * _gbuffer is the Graphics of _buffer; both stay null until setMap or stateChanged sees a map
     * with a nonzero width and height, and paint draws nothing while _gbuffer is null.
     */
    MapData 		_activeMap;	 // Map to render
    Graphics 		_gbuffer;	 // Image to render to
    Image 		_buffer;

    /**
     * Allocated, flushed and released together with _buffer and _gbuffer.
     */
    Graphics            dragBuffer;
    Image               dragImage;
    /**
     * When false, the next paint refills the whole buffer with the map's back color and background
     * image, erasing the old grid dots and old visual positions.
     */
    boolean  backdropdone = false;
    /**
     * True from a press on empty space that created a visual until the matching release has named
     * or deleted it; while it is set, further presses and clicks are ignored.
     */
    boolean  draggedIsNew = false;
    boolean  amCreating = false;

    MVisual _visualToDrag;
    RendererPopup _popup;
    Rectangle _oldBoundingRect;
    JFrame _propertyWindow;

    /**
     * Zero when no drag is in progress; mouseDragged copies _pendingEdit into it so that
     * stateChanged repaints only the dragged area.
     */
    int _editState = 0;
    /**
     * Edit mode returned by the pressed visual's editStart, such as DRAG or one of the edge
     * handles, or RESIZE for a newly created visual.
     */
    int _pendingEdit;
    protected boolean _showGrid = false;
    protected boolean _snapToGrid = false;
    /**
     * Grid spacing in pixels; drawGrid and both snap methods divide the panel size by it, so it
     * must stay positive, and the dialog limits it to 5 to 100.
     */
    protected int _gridSize = 5;
    protected UserGlue    _userGlue = null;

    /**
     * Position of the dragged visual at press time; release compares against it to snap only
     * visuals that actually moved, then resets it to 0,0.
     */
    protected Point _drag_start_point = new Point();

    /**
     * get the translator
     */
    protected static NCWTranslator translator = null;

    /** Creates a new instance of MapRenderer */
    public MapRenderer(JFrame propertyWindow) 
    {
	// The translator is fetched once, on the first construction, and reused by later instances.
	if (translator == null) translator = TranslatorManager.getInstance().getTranslator();

	// Translated strings replace the English defaults, which are also the fallback values passed
	// to str.
	GRID_SIZE_LABEL_STRING = translator.str("maprenderer.sizepixels", "Size (pixels)");
	GRID_SIZE_TITLE_STRING = translator.str("maprenderer.entergridsize", "Enter grid size");
        _propertyWindow = propertyWindow;
        _activeMap = null;
        addMouseListener(this);
        addMouseMotionListener(this);
		
	// The popup's static translator is set before the popup is built so that its labels are
	// translated.
	RendererPopup.translator = translator;
        _popup     = new RendererPopup(null, _propertyWindow);

        _userGlue = StandardCommunication.getServer().getUserGlue();
        // Saved user settings override the defaults of grid off, snapping off and a grid size of
        // 5.
        _showGrid = _userGlue.getBooleanProperty("map_editor_user_properties_show_grid", false);
        _snapToGrid = _userGlue.getBooleanProperty("map_editor_user_properties_snap_to_grid", false);
        _gridSize = _userGlue.getIntegerProperty("map_editor_user_properties_grid_size", 5);
    }

    //Redraws a portion of the map only, used for calculating how much
    //of the screen to redraw after a visual has been moved
    public void paintDraggedArea(Rectangle r) 
    {
        // Clears rectangle r in the buffer back to the backdrop; the visuals are redrawn by the
        // paint that the repaint at the end schedules.
        if(_activeMap == null)
            return;

        if (r.width==0 || r.height==0) {
            return;
        }
        if(_gbuffer==null)
            return;
            
        int x = r.x;
        int y = r.y;
        int width = r.width;
        int height = r.height;

        WaveMap map = _activeMap.getMap();
        // Only x is clamped to zero; y is used as given.
        x = x<0 ? 0 : x;
        _gbuffer.setColor(_activeMap.getMap().getBackColor());
        _gbuffer.fillRect(x, y, width, height);
        Image bg = map.getBgImage();
        if (bg != null) {
            // Source and destination rectangles are the same, so the restored piece of the
            // background image lines up with the rest.
            _gbuffer.drawImage(bg, x, y, x+width, y+height, x, y, x+width, y+height, this);
        }
        else
            _gbuffer.fillRect(x, y, width, height);
        
        repaint(1, x, y, width, height);
    }
    public void paint(Graphics g_in) 
    {
        
        Dimension d = this.getSize();
        g_in.setColor(this.getBackground());
        // The whole component is cleared first, so an area outside the map, or a panel with no
        // map, shows the plain background.
        g_in.fillRect(0, 0, d.width, d.height);

        if(_activeMap == null)
            return;

        // The preferred size is the map's width and height, set by setMap and stateChanged.
        int appWidth = getPreferredSize().width;
        int appHeight = getPreferredSize().height;

        if(appWidth <= 0 || appHeight <= 0)
            return;
        
        WaveMap map = _activeMap.getMap();

        if(_gbuffer==null) 
        {
            return;
        }
        // The backdrop is redrawn only when flagged, so moving a visual without resetting the flag
        // leaves its old image in the buffer except where paintDraggedArea cleared it.
        if (!backdropdone) 
        {
            _gbuffer.setColor(_activeMap.getMap().getBackColor());
            _gbuffer.fillRect(0, 0, appWidth, appHeight);
            Image bg = map.getBgImage();
            if (bg != null) 
            {
                _gbuffer.drawImage(bg, 0, 0, this);
            }
            backdropdone = true;
        }
        if (_showGrid) 
            drawGrid(_gbuffer, d);
        Rectangle clip = g_in.getClipBounds();
        int itemCount = map.size();
        // Walking from the last index to the first draws item 0 last, so lower indices appear on
        // top.
        for (int i=itemCount-1; i>=0; i--) 
        {
            MVisual mvis = map.getItemAt(i);
            mvis.conditionalDraw(_gbuffer, clip);
        }

        // One copy of the finished buffer reaches the screen, which avoids flicker while visuals
        // are drawn.
        g_in.drawImage(_buffer, 0, 0, this);
    }

    /**
     * Draw the grid
     */
    protected void drawGrid(Graphics g_in, Dimension d) {
        if (g_in == null || d == null) {
            Utility.debug(0, "MapRenderer.drawGrid() Graphics or dimension are null");
            return;
        }

        Color c = g_in.getColor();

        g_in.setColor(_gridColor);

        // Each grid line is dotted: every 3 pixels a 2-pixel segment is drawn. With _gridSize 5
        // and width 12, numCols is 1 + 12/5 = 3, giving vertical lines at x = 0, 5 and 10.
        int x_offset=0;
        int numCols=(1+d.width/_gridSize);
        for (int col=0; col<numCols; col++) {
            for (int row=0; row<d.height; row+=3)
                g_in.drawLine(x_offset, row, x_offset, row+1);
            x_offset+=_gridSize;
        }

        int y_offset=0;
        int numRows=(1+d.height/_gridSize);
        for (int row=0; row<numRows; row++) {
            for (int col=0; col<d.width; col+=3)
                g_in.drawLine(col, y_offset, col+1, y_offset);                
            y_offset+=_gridSize;
        }

        // The caller's color is restored so that later drawing on the same Graphics is unaffected.
        g_in.setColor(c);
    }

    public void setMap(MapData m) 
    {
        Dimension d;

        // A null map detaches this listener and shrinks the panel to zero; when no map was
        // attached, nothing changes.
        if (m == null) 
        {
            if (_activeMap==null) return;
            Utility.debug(2, "MapData is null");
            _activeMap.removeChangeListener(this);
            _activeMap = null;
            setPreferredSize(d = new Dimension(0,0));
            setMaximumSize(d);
            setSize(d);
            revalidate();

            return;
        }

        _activeMap = m;
        WaveMap msize = m.getMap();
        d = new Dimension(msize.getWidth(), msize.getHeight());
        setPreferredSize(d);
        setMaximumSize(d);
        revalidate();
        this.setSize(d);
        // The new map's backdrop must be painted on the next paint.
        backdropdone = false;
        // The old buffers are flushed and dropped before new ones are made at the new map size.
        if (_gbuffer!=null) 
        {
            _buffer.flush();
            dragImage.flush();
            _buffer = null;
            dragImage = null;
            _gbuffer = null;
            dragBuffer = null;
        }

        // A zero-sized map gets no buffers, so _gbuffer stays null and paint returns early.
        // createImage returns null while the panel is not displayable, so this path relies on the
        // panel being shown.
        if (d.width!=0 && d.height!=0) {
            _buffer = createImage(d.width, d.height);
            dragImage = createImage(d.width, d.height);
            _gbuffer = _buffer.getGraphics();
            dragBuffer = dragImage.getGraphics();
        }
        // From here on, map and visual changes arrive in stateChanged.
        _activeMap.addChangeListener(this);

	_popup.setMapData(m);
    }

    public void mouseClicked(MouseEvent me) 
    {
         // Any click without button 1 opens the context popup at the click point and consumes the
         // event.
         if ((me.getModifiers() & InputEvent.BUTTON1_MASK) == 0) 
        {
	  
            _popup.show(this, me.getX(), me.getY());
            me.consume();

            return;
        }

        // A double-click with a selection opens the property window. This check runs only when a
        // map is attached.
        if (me.getClickCount() > 1) 
        {
             if (_activeMap != null && _activeMap.getSelected() != null) _propertyWindow.setVisible(true);
        }

        // Selection is left alone while a newly created visual is still pending.
        if (draggedIsNew) return;
        if(_activeMap == null) return;

        _activeMap.selectAt(me.getX(), me.getY());
        repaint();
    }

    public void mousePressed(MouseEvent me) {
	// Keyboard focus moves to the map on every press, including right-button presses.
	requestFocus();
        if ((me.getModifiers() & InputEvent.BUTTON1_MASK) == 0) 
        {
            me.consume();
            return;
        } 
        else if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) 
        {
            //We're dragging.
            //If we're editing, then edit, else if creating, do that.
            if (draggedIsNew) return;
            // An earlier drag's mode is cleared so that stateChanged does full repaints until the
            // mouse actually moves.
            _editState = 0;
            if(_activeMap == null) return;            
            // The visual under the pointer becomes the selection; getSelected is null when the
            // press hits empty space.
            _activeMap.selectAt(me.getX(), me.getY());
            _visualToDrag = _activeMap.getSelected();
            if (_visualToDrag != null) 
            {                
                // The starting bounds are kept so that the first partial repaint also clears the
                // visual's old area.
                _oldBoundingRect = _visualToDrag.getBounds();
                _pendingEdit = _visualToDrag.editStart(me.getX(), me.getY());
        
                // A press on the body of a visual returns the map to plain select mode.
                if(_pendingEdit == MVisual.DRAG)
                    _activeMap.setAddState(MapData.SELECT);
            }
            else 
            {
                draggedIsNew = true;
                // A press on empty space asks the map to add a visual at that point; a null result
                // means nothing was created, so the flag is reset.
                MVisual new_mvis = _activeMap.addVisual(me.getX(), me.getY());
                if(new_mvis != null) 
                {
                    new_mvis.editStart(me.getX(), me.getY());
                    // The new visual starts in RESIZE, so dragging sets its size from the press
                    // point.
                    new_mvis.setEditState(MVisual.RESIZE);
                    _visualToDrag = new_mvis;
                    new_mvis.setSeverity("0,0,0,5,3,10,2,3");
                    _activeMap.select(new_mvis);
                    _oldBoundingRect = _visualToDrag.getBounds();
                    _pendingEdit = MVisual.RESIZE;
                } 
                else 
                    draggedIsNew = false;
            }

            //Set the start of the drag - we'll use this later to check
            //if the object moved at all, in case we want to snap it to the
            //grid
            if (_visualToDrag!=null)
                _drag_start_point.setLocation(
                        ((Integer) _visualToDrag.getProperty("x")).intValue(),
                        ((Integer) _visualToDrag.getProperty("y")).intValue());
        }
    }

    public void mouseReleased(MouseEvent me) 
    {
        if ((me.getModifiers() & InputEvent.BUTTON1_MASK) == 0) 
            return;
        // A release while a creation is being named is ignored.
        if (amCreating) 
        {
            return;
            //Sometimes we seem to get this where two MouseReleased events
            //get fired. This results in objects being accidentaly auto-created
            //in the location that the mouse is released. Just ignore the second
            //release, as it should have been dealt with by the first.
        }
        if (_visualToDrag != null) 
        {
            // editStop ends the move or resize at the release point before any snapping.
            _visualToDrag.editStop(me.getX(), me.getY());

            //Resnap this visual to its nearest grid points if
            //snap-to-grid is required, and it has moved
            if (_snapToGrid ) 
            {
                int x = ((Integer) _visualToDrag.getProperty("x")).intValue();
                int y = ((Integer) _visualToDrag.getProperty("y")).intValue();
                // Snapping applies to new visuals and to visuals whose position changed; a plain
                // click on a visual leaves it where it is.
                if ((draggedIsNew || !_drag_start_point.equals(new Point(x, y)))) 
                {
                    
                    x = getNearestXSnapToGridPoint(x);
                    y = getNearestYSnapToGridPoint(y);
                    
                    // lets snap it!
                    _visualToDrag.setProperty("x", new Integer(x));
                    _visualToDrag.setProperty("y", new Integer(y));
                }
            }

            if (draggedIsNew) 
            {
                amCreating = true;
                //We were creating so we need a name.
                MapData m = _activeMap;
                MVisual vis = _visualToDrag;

                // A new visual is named from its tag; a null or empty name deletes it, so creation
                // can be undone at this step.
                String name = m.getUniqueName(vis.getTag());
                if (name != null && !name.equals(""))
                    _activeMap.setVisualProperty(_visualToDrag, "name", name);
                else {
                    _editState = 0;
                    _activeMap.deleteVisual(_visualToDrag);
                }
                draggedIsNew = false;
                amCreating = false;
            }
            _visualToDrag = null;
            // The whole backdrop is redrawn after an edit, which removes any traces the partial
            // repaints left.
            backdropdone = false;
            this.invalidate();
            this.repaint(1);
        }
        _editState = 0;
        _drag_start_point.setLocation(0, 0);
    }

    public void mouseEntered(MouseEvent me) {
    }
    public void mouseExited(MouseEvent me) {
    }
    public void mouseDragged(MouseEvent me) {
        if ((me.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;

        if (_visualToDrag != null) 
        {
            //check for offscreen coords
            int x = me.getX();
            int y = me.getY();

            //keep the coords from going -ve in left or top directions
            x = x<0 ? 0 : x;
            y = y<0 ? 0 : y;

            // Change events that follow take the partial-repaint path in stateChanged.
            _editState = _pendingEdit;
            _visualToDrag.editDrag(x, y);
        }
    }
    public void mouseMoved(MouseEvent me) 
    {
        if(_activeMap == null) 
        {
            MapStatusBar.clearStatusBar();
            return;
        }

        // The panel repaints only when mouseAt reports that the hover state changed.
        if (_activeMap.mouseAt(me.getX(), me.getY())) 
        {
            repaint();
        }
        MVisual o = _activeMap.getOverVisual();
        if (o != null) 
        {
            MapStatusBar.setStatusBar(o.getLabel());
            // editStart is called during hover only to learn which handle is under the pointer and
            // pick the matching cursor.
            setCursorState(o.editStart(me.getX(), me.getY()));
        } 
        else 
        {
            MapStatusBar.clearStatusBar();
            setCursorState(-1);
        }
    }

    public void setCursorState(int state) 
    {
        // Any state not listed, including the -1 used when nothing is under the pointer, shows the
        // default cursor; RESIZE shares the south-east cursor with BOTTOM_RIGHT.
        switch (state)
        {
            case MVisual.DRAG:
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                break;
            case MVisual.RESIZE:
            case MVisual.BOTTOM_RIGHT:
                setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                break;
            case MVisual.TOP_LEFT:
                setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                break;
            case MVisual.TOP:
                setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
                break;
            case MVisual.TOP_RIGHT:
                setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                break;
            case MVisual.RIGHT:
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                break;
            case MVisual.BOTTOM:
                setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                break;
            case MVisual.BOTTOM_LEFT:
                setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
                break;
	    case MVisual.LEFT:
		setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		break;
            default:
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                break;
        }
    }

    /** Listen for change events */
    public void stateChanged(ChangeEvent ce) 
    {
        // While a drag is in progress, only events from visuals are handled, and only the union of
        // the old and new bounds is repainted, so the area the visual left is cleared too.
        if (_editState != 0 && _visualToDrag!=null) 
        {
            // only repaint the dragged area
            if (!(ce.getSource() instanceof MVisual))
                return;
            MVisual mvis = (MVisual)ce.getSource();
            Rectangle newBoundingRect = mvis.getBounds();
            paintDraggedArea(_oldBoundingRect.union(newBoundingRect));
            _oldBoundingRect = newBoundingRect;
        } 
        else 
        {
            // Otherwise the event is treated as a map change, which requires an active map. A
            // change of map dimensions resizes the panel and, for a nonzero size, replaces both
            // buffers; at zero size the old buffers are kept.
            Dimension d = getPreferredSize();
            //maximum size of the map has changed?
            int newW = _activeMap.getMap().getWidth();
            int newH = _activeMap.getMap().getHeight();
            if (newW != d.width || newH != d.height) 
            {
                d.width = newW;
                d.height = newH;
                setPreferredSize(d);
                setMaximumSize(d);
                setSize(d);

                if (d.width!=0 && d.height!=0) {
                    if (_buffer!=null) {
                        _buffer.flush();
                        dragImage.flush();
                    }
                    _buffer = createImage(d.width, d.height);
                    _gbuffer = _buffer.getGraphics();
                    dragImage = createImage(d.width, d.height);
                    dragBuffer = dragImage.getGraphics();
                }
            }
            // The map decides whether the backdrop must be repainted.
            backdropdone = !_activeMap.paintRequired();
            revalidate();
            repaint();
        }
    }

    public void actionPerformed(ActionEvent ae) 
    {
        // The action commands match the View menu labels; Show Grid and Snap to Grid must come
        // from check-box items, whose state is cast and read.
        String ac = ae.getActionCommand();
        Object source = ae.getSource();
        if (ac.equals("Show Grid")) 
        {
            Utility.debug(8, "Menu: View -> Show Grid");
            showGrid(((JCheckBoxMenuItem) source).getState());
        } 
        else if (ac.equals("Snap to Grid")) 
        {
            Utility.debug(8, "Menu: View -> Snap To Grid");
            snapToGrid(((JCheckBoxMenuItem) source).getState());
        } 
        else if (ac.equals("Autolayout")) 
        {
            Utility.debug(8, "Menu: View -> AutoLayout");
            doAutoLayout();
        }
        else if (ac.equals("Grid Size...")) 
        {
            Utility.debug(8, "Menu: View -> GridSize");
            showGridSizeDialog();
        }
    }

    /**
     * Show a dialog to get a new grid size
     */
    protected void showGridSizeDialog() {
        JPanel sizePane = new JPanel(new GridLayout(1,2));
        JLabel label = new JLabel(GRID_SIZE_LABEL_STRING);
        // The spinner starts at the current size and allows 5 to 100 in steps of 1.
        JSpinner spinner=new JSpinner(
            new SpinnerNumberModel(_gridSize, 5, 100, 1));

        sizePane.add(label);
        sizePane.add(spinner);

        int result=JOptionPane.showOptionDialog(this, sizePane,
                GRID_SIZE_TITLE_STRING, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, null, null);

        // Only OK applies the value; cancelling or closing the dialog leaves the grid unchanged.
        if (result==JOptionPane.OK_OPTION) {
            Integer newValue=(Integer) spinner.getValue();
            setGridSize(newValue.intValue());
        }
    }

    /**
     * Show/hide the grid
     */
    public void showGrid(boolean showGrid) {
        _showGrid = showGrid;
        // The backdrop is refilled, so hiding the grid also erases its dots from the buffer; the
        // choice is saved to the user properties.
        backdropdone = false;
        repaint();
        _userGlue.setUserProperty("map_editor_user_properties_show_grid", 
            new Boolean(showGrid), true);
    }

    /**
     * Set the user-selectable grid color
     */
    public void setGridColor(Color gridColor) {
        _gridColor = gridColor;
        // The grid color is not saved; a repaint happens only when the grid is visible.
        if (_showGrid) {
            backdropdone = false;
            repaint();
        }
    }

    /**
     * Do we snap items to the grid?
     */
    public void snapToGrid(boolean snapToGrid) {
        // This affects later releases only; visuals already placed are not moved, while
        // doAutoLayout snaps all of them.
        _snapToGrid = snapToGrid;
        _userGlue.setUserProperty("map_editor_user_properties_snap_to_grid", 
            new Boolean(snapToGrid), true);
    }

    /**
     * Do we snap to the grid
     */
    public boolean snapToGrid() {
        return _snapToGrid;
    }

    /**
     * Set the grid size
     */
    public void setGridSize(int gridSize) {
        // The grid is redrawn at once when visible, and the new size is saved to the user
        // properties.
        _gridSize = gridSize;
        if (_showGrid) {
            backdropdone = false;
            repaint();
        }
        _userGlue.setUserProperty("map_editor_user_properties_grid_size", 
            new Integer(gridSize), true);
    }

    /**
     * Get the grid size
     */
    public int getGridSize() {
        return _gridSize;
    }

    //Given an X derived from a mouse position, this will return
    //the position of the X grid point at or before it. If it lies
    //beyond the last grid column, x is returned unchanged
    public int getNearestXSnapToGridPoint(int x) {
        Dimension d = this.getSize();
        int xTotal = 0;
        // Example with _gridSize 10, width 100 and x = 23: the loop passes 0, 10 and 20, stops at
        // 30 and returns 20. A negative x returns 0. Columns run up to 100, so x = 150 is returned
        // unchanged.
        int numCols=(1+d.width/_gridSize);
        //align the object on the grid
        for (int col=0; col<numCols; col++) {
            if(!(x >= xTotal)) {
                //check to see if this is the first col, if it is we must
                //reset the col to the current col as there is no col at 0.
                if(xTotal == 0)
                    x = xTotal;
                else
                    x = xTotal-_gridSize;    
                break;
            }
            xTotal+=_gridSize;
        }
        return x;
    }

    //Given an Y derived from a mouse position, this will return
    //the position of the Y grid point at or before it. If it lies
    //beyond the last grid row, y is returned unchanged
    public int getNearestYSnapToGridPoint(int y) 
    {
        Dimension d = getSize();
        int yTotal = 0;
        int numRows=(1+d.height/_gridSize);
        //align the object on the grid
        for (int row=0; row<numRows+1; row++) 
        {
            if(!(y >= yTotal)) 
            {
                //check to see if this is the first row, if it is we must
                //reset the row to the current row as there is no row at 0.
                if(yTotal == 0)
                    y = yTotal ;
                else
                    y = yTotal -_gridSize;
                break;
            }
            yTotal += _gridSize;
        }
        return y;
    }

    //This is the layout function
    //It snaps every visual on the active map to the grid
    public void doAutoLayout() {
        if (_activeMap==null)
            return;
        WaveMap map = _activeMap.getMap();
        OrderedList list = map.getVisualList();
        // Visuals are snapped in list order with the same rules as a release, but no repaint is
        // requested here.
        for (int i=0; i<list.size(); i++) {
            MVisual mvis = (MVisual) list.elementAt(i);
            int x = ((Integer) mvis.getProperty("x")).intValue();
            int y = ((Integer) mvis.getProperty("y")).intValue();
            x = getNearestXSnapToGridPoint(x);
            y = getNearestYSnapToGridPoint(y);
            mvis.setProperty("x", new Integer(x));
            mvis.setProperty("y", new Integer(y));
        }
    }
}
