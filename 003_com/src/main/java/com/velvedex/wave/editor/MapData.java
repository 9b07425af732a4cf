package com.velvedex.wave.editor;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.abstractmap.MActiveButton;
import com.velvedex.wave.abstractmap.MActiveIcon;
import com.velvedex.wave.abstractmap.MButton;
import com.velvedex.wave.abstractmap.MIcon;
import com.velvedex.wave.abstractmap.MLine;
import com.velvedex.wave.abstractmap.MLineEntity;
import com.velvedex.wave.abstractmap.MMonitor;
import com.velvedex.wave.abstractmap.MText;
import com.velvedex.wave.abstractmap.MVisual;
import com.velvedex.wave.abstractmap.MVisualChangeEvent;
import com.velvedex.wave.abstractmap.MVisualChangeListener;
import com.velvedex.wave.abstractmap.MapDataSource;
import com.velvedex.wave.abstractmap.OrderedList;
import com.velvedex.wave.abstractmap.ParsedElement;
import com.velvedex.wave.abstractmap.WaveMap;
import com.velvedex.wave.editor.glue.ResourceGlue;
import com.velvedex.wave.editor.glue.WVMResource;
import com.velvedex.wave.editor.glue.WVMResourceException;
import com.velvedex.wave.utility.Utility;

import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The actual object on which the map is stored, handles the navigation within
 * the map, setting its properties etc etc.
 */
public class MapData implements MapDataSource,
        MVisualChangeListener {

    // Severity ordinals
    public static final int NORMAL = 0;
    public static final int OVER = 1;
    public static final int SELECTED = 2;

public static final String NORMAL_SEVERITY =
           "0,0,0,5,3,10,2,3";
   public static final String OVER_SEVERITY =
           "1,0,0,5,3,10,2,3";
   public static final String SELECTED_SEVERITY =
           "2,0,0,5,3,10,2,3";

    /**
     * Add states, one for each type of visual that can be added.
     */

    public static final int
            SELECT = 1000;

    public static final int
            BUTTON = 1001,
            ACTIVEBUTTON = 1002,
            ICON = 1003,
            ACTIVEICON = 1004,
            LINE = 1005,
            ACTIVELINE = 1006,
            TEXT = 1007;

    public static final int
            ELIPSE_BUTTON = 1008,
            ACTIVE_ELIPSE_BUTTON = 1009,
            ROUND_BUTTON = 1010,
            ACTIVE_ROUND_BUTTON = 1011;

    public static final int
             MONITOR_LAVALAMP = 1012,
            MONITOR_HISTOGRAM = 1013;


    private static Color __itemColor = Color.blue;

    public static void setColor(Color c) {
        __itemColor = c;
    }

    public static Color getColor() {
        return __itemColor;
    }

    // Vector of listeners
    Vector _changeListeners;
    /**
     * Listener vectors are created lazily on first add, so each fire method treats null as having
     * no listeners.
     */
    Vector _addStateListeners;
    Vector _selectionListeners;

    // List of resources
    Hashtable _resources;

    // The actual map to work on !
    WaveMap _map;

    // A dummy label to pass to mediaTracker,
    JComponent _dummyComponent;
    MediaTracker _tracker;

    /**
     * Assigned here and never read by the code shown.
     */
    int _track_id = 0;

    // Current selections
    MVisual _selectedVisual;
    MVisual _overVisual;

    // Copy buffer
    MVisual _clipboard = null;

    /**
     * Set by selection, deletion and severity-3 changes, and reset only when paintRequired() reads
     * it, so a change is reported to one caller.
     */
    boolean _requireRepaint;
    int _addMode;

    // Handle to the server communication object.
    MapGroupServices _MGServices;

    // Set when the map has changed since the flag was last cleared
    boolean _mapIsChanged = false;

    // Default image for no image set
    WVMResource _defaultImage;

    /**
     * Shared by every MapData instance; the first constructor to run fills it and later
     * constructors reuse it.
     */
    static NCWTranslator translator = null;



    /**
     * Constructor for a new map
     */
    public MapData(MapGroupServices services, String mapname) {
        // The translator is looked up once per class, but both constructors still copy it into
        // MVisual and WaveMap so those classes see it before any map is parsed.
        if (translator == null) {
            translator = TranslatorManager.getInstance().getTranslator();
        }
        MVisual.translator = translator;
        WaveMap.translator = translator;

        _resources = new Hashtable();
        _dummyComponent = new JLabel("");
        _tracker = new MediaTracker(_dummyComponent);
        _requireRepaint = false;
        _MGServices = services;
        // The map name is placed unescaped inside quotes, so a name containing a double quote
        // changes how the text is parsed. The background colour is the translated word for white,
        // not a fixed token.
        initialiseMap("map(name=\"" + mapname + "\",w=250,h=250," +
                      "acl=\"*\",bgColor=\"" + translator.str("visualcolor.white", "white") +
                      "\")\n");
    }

    /**
     * Constructor used to load data for mapdata, where no map is available
     */
    public MapData(MapGroupServices services) {
        // This constructor leaves _map and _tracker null, so map-dependent methods such as
        // addVisual, selectAt or getImage with no map name fail until initialiseMap is given
        // non-null data.
        if (translator == null) {
            translator = TranslatorManager.getInstance().getTranslator();
        }
        MVisual.translator = translator;
        WaveMap.translator = translator;

        _resources = new Hashtable();
        _dummyComponent = new JLabel("");
        _MGServices = services;
        _map = null;
    }

    /**
     * Initialises the map - this is totally destructive, unless mapData is null
     *
     * @param mapData if not null, mapData will replace any existing data
     */
    public void initialiseMap(String mapData) {

        /*
         * Remove change update on old Map
         */
        if (_map != null) {
            // The old map is detached first so its later changes stop marking this MapData as
            // changed.
            _map.removeMVChangeListener(this);
        }
        // Null data clears the map but keeps the selection, clipboard and resources; only the
        // changed flag is reset.
        if (mapData == null) {
            _map = null;
            this.clearChanged();
            return;
        }
        _map = new WaveMap(this);
        // Listeners are attached only after parsing and the severity reset, so loading the map
        // does not mark it as changed.
        _map.parseMap(mapData);

        /*
         * Reset the severity
         */
        for (int i = _map.size() - 1; i >= 0; i--) {
            MVisual mvis = _map.getItemAt(i);
            mvis.setSeverity(NORMAL_SEVERITY);
        }

        // Selections of the old map must not survive, since they point at visuals that no longer
        // exist.
        _selectedVisual = null;
        _overVisual = null;

        // Obtain resource list
        s_getResourceList();

        /*
         * Re-add change listener
         */
        _map.addMVChangeListener(this);
        // Cleared last because the work above can fire MVStateChanged through the map.
        this.clearChanged();

    }


    /**
     * For getting the list of Entities which should be used for drawing Events
     * on the screen.
     *
     * @return The list of acceptable entities, or null if not known.
     */
    public String[] getEntityList() {
        return _MGServices.getEntityList();
    }


    /**
     * For getting the list of data sources to be used
     *
     * @return the list of data sources as a String array, or null if not known
     */
    public String[] getDataSourceList() {
        return _MGServices.getDataSourceList();
    }

    /**
     * Get list of security groups as Strings
     */
    public String[] getAclList() {
        return _MGServices.getAclList();
    }


    /**
     * For setting the 'add' state - used as a coordination mechanism between
     * the selection bar and the map for setting visuals. Note that one is
     * advised to hold onto what this state is independently of th actual _map
     * event, because KNOWING what state should be set is useful.
     */
    public void setAddState(int state) {
        // The mode is stored before listeners are told, so a listener calling getAddState sees the
        // new value.
        _addMode = state;
        fireWVAddStateListener();
    }

    /**
     * Get the current addState
     */
    public int getAddState() {
        return _addMode;
    }

    /**
     * Add a visual with the current Add State at the position given by [xpos,
     * ypos]
     */
    public MVisual addVisual(int xpos, int ypos) {
        // Negative positions are rejected and nothing is added.
        if (xpos < 0 || ypos < 0)
            return null;

        MVisual newObject = null;
        // New visuals get a blank name (a single space) and a translated "untitled" label; names
        // are not made unique here.
        String untitled = translator.str("addvisual.untitled", "untitled");

        // SELECT or any unknown mode leaves newObject null. addVisualToMap ignores null, and null
        // is returned.
        switch (_addMode) {
            case BUTTON:
                newObject =
                        new MButton(new ParsedElement("button(x=" + xpos + ",y=" +
                                                      ypos +
                                                      ",w=\"50\",h=\"25\", name=\" \",label=\"" +
                                                      untitled +
                                                      "\")"),
                                    _map);
                break;
            case ACTIVEBUTTON:
                newObject =
                        new MActiveButton(new
                                          ParsedElement("button(x=" +
                                                        xpos + ",y=" + ypos +
                                                        ",w=\"50\",h=\"25\", name=\" \",label=\"" +
                                                        untitled +
                                                        "\")"),
                                          _map);
                break;
            case ICON:
                newObject =
                        new MIcon(new ParsedElement("icon(x=" + xpos + ",y=" +
                                                    ypos +
                                                    ",name=\" \",label=\"" +
                                                    untitled +
                                                    "\")"),
                                  _map);
                break;
            case ACTIVEICON:
                newObject =
                        new MActiveIcon(new ParsedElement("icon(x=" + xpos +
                        ",y=" +
                        ypos + ",name=\" \",label=\"" +
                        untitled +
                        "\")"),
                                        _map);
                break;
            case LINE:
                newObject =
                        new MLine(new ParsedElement("line(x=" + xpos +
                                                    ",y=" +
                                                    ypos + ",name=\" \",label=\"" +
                                                    untitled +
                                                    "\")"),
                                  _map);
                break;
            case ACTIVELINE:
                newObject =
                        new MLineEntity(new ParsedElement("line(x=" + xpos +
                        ",y=" +
                        ypos + ",name=\" \",label=\"" +
                        untitled +
                        "\")"),
                                        _map);
                break;
            // Text is always placed at 0,0; the click position is ignored for this mode.
            case TEXT:
                newObject =
                        new MText(new ParsedElement("text(x=0,y=0," +
                                                    "name=\" \",label=\"" +
                                                    untitled + "\")"),
                                  _map);
                break;

            // Ellipse buttons are square by default, 25 by 25, while other buttons are 50 by 25.
            case ELIPSE_BUTTON:
                newObject =
                        new MButton(
                                new ParsedElement("button(x=" + xpos + ",y=" +
                                                  ypos + ",type=\"" +
                                                  "ellipse" +
                                                  "\",w=\"25\",h=\"25\", name=\" \",label=\"" +
                                                  untitled +
                                                  "\")"),
                                _map);
                break;
            case ACTIVE_ELIPSE_BUTTON:
                newObject =
                        new MActiveButton(
                                new ParsedElement("button(x=" + xpos + ",y=" +
                                                  ypos + ",type=\"" +
                                                  "ellipse" +
                                                  "\",w=\"25\",h=\"25\", name=\" \",label=\"" +
                                                  untitled +
                                                  "\")"),
                                _map);
                break;
            case ROUND_BUTTON:
                newObject =
                        new MButton(
                                new ParsedElement("button(x=" + xpos + ",y=" +
                                                  ypos + ",type=\"" +
                                                  "rounded" +
                                                  "\",w=\"50\",h=\"25\", name=\" \",label=\"" +
                                                  untitled +
                                                  "\")"),
                                _map);
                break;
            case ACTIVE_ROUND_BUTTON:
                newObject =
                        new MActiveButton(
                                new ParsedElement("button(x=" + xpos + ",y=" +
                                                  ypos + ",type=\"" +
                                                  "rounded" +
                                                  "\",w=\"50\",h=\"25\", name=\" \",label=\"" +
                                                  untitled +
                                                  "\")"),
                                _map);
                break;

            // Histograms get a taller default box, 100 by 120, than lava lamps at 100 by 50.
            case MONITOR_LAVALAMP:
                newObject =
                        new MMonitor(
                                new ParsedElement("monitor(x=" + xpos + ",y=" +
                                                  ypos +
                                                  ",w=\"100\",h=\"50\", name=\" \",label=\"" +
                                                  untitled +
                                                  "\",type=\"" +
                                                  "lavalamp" +
                                                  "\")"),
                                _map);
                break;
            case MONITOR_HISTOGRAM:
                newObject =
                        new MMonitor(
                                new ParsedElement("monitor(x=" + xpos + ",y=" +
                                                  ypos +
                                                  ",w=\"100\",h=\"120\", name=\" \",label=\"" +
                                                  untitled +
                                                  "\",type=\"" +
                                                  "histogram" +
                                                  "\")"),
                                _map);
                break;

        }

        /*
         * Add the newly created visual to the map
         */
        addVisualToMap(newObject);
        return newObject;

    }

    /**
     * Add a visual to the map, ignoring null
     */
    private void addVisualToMap(MVisual m) {
        if (m != null) {
            _map.addVisual(m);
        }
    }

    /**
     * Sets the property of a given MVisual - a "name" change is refused if
     * another visual already has that name.
     *
     * @return false if the name is taken, otherwise the result of setProperty
     */
    public boolean setVisualProperty(MVisual mvis, String property,
                                     Object value) {

        // A hook to detect name change ...
        if (property == "name") {
            OrderedList _vislist = getMap().getVisualList();
            MVisual element;
            for (int i = _vislist.size() - 1; i >= 0; i--) {
                element = (MVisual) _vislist.elementAt(i);
                // The visual being changed is skipped so that setting it to its own current name
                // is allowed. A null value throws here.
                if ((element != mvis) && (value.equals(element.getName()))) {
                    return false;
                }
            }
        }
        return mvis.setProperty(property, value);
    }

    /**
     * Brings the selected visual forward one step
     */
    public void moveVisualForward() {
        if (_selectedVisual == null) {

            return;
        }
        // decrement brings the visual forward and increment sends it back, which suggests the list
        // is painted in reverse order.
        _map.getVisualList().decrement(_selectedVisual);
        fireChangeEvent(_selectedVisual);
    }

    /**
     * Forces the selected visual back one step
     */
    public void moveVisualBack() {
        if (_selectedVisual == null) {
            return;
        }
        _map.getVisualList().increment(_selectedVisual);
        fireChangeEvent(_selectedVisual);
    }

    /**
     * Move the selected visual to the front
     */
    public void moveVisualToFront() {
        if (_selectedVisual == null) {
            return;
        }
        _map.getVisualList().moveToFront(_selectedVisual);
        fireChangeEvent(_selectedVisual);
    }

    /**
     * Move the selected visual to the back
     */
    public void moveVisualToBack() {
        if (_selectedVisual == null) {
            return;
        }
        _map.getVisualList().moveToBack(_selectedVisual);
        fireChangeEvent(_selectedVisual);
    }


    /**
     * Copies the selected visual to a new position a few spaces to the right and
     * down, giving it a name to distinguish itself ...
     */
    public void duplicateSelected() {
        if (_selectedVisual == null) {
            return;
        }

        // This value is overwritten before it is read and is only used for the debug message
        // below.
        String visualNVPString = _selectedVisual.entityText();

        try {
            MVisual clone = (MVisual) _selectedVisual.clone();
            // The copy is offset 5 pixels right and down so it does not sit exactly on the
            // original.
            clone.moveBy(5, 5);
            String name = (String) clone.getProperty("name");
            // A trailing "_<number>" is treated as a counter. For example, "router_3" gives stub
            // "router" and counter 3. A non-numeric suffix such as "a_b" keeps the whole name as
            // the stub and the counter at 0.
            int indexOfUnder = name.lastIndexOf('_');
            int nameIndex = 0;
            try {
                if (indexOfUnder != -1) {
                    nameIndex = Integer.parseInt(name.substring(indexOfUnder + 1));
                }
            }
            catch (Exception nfe) {
                indexOfUnder = -1;
            }

            String nameStub;
            if (indexOfUnder != -1) {
                nameStub = name.substring(0, indexOfUnder);
            }
            else {
                nameStub = name;
            }

            // The returned list is not used; names are read through _map.getItemAt.
            _map.getVisualList();
            Vector existingNames = new Vector();
            for (int i = 0; i < _map.size(); i++) {
                existingNames.addElement(_map.getItemAt(i).getName());
            }

            // The counter goes up at least once, so "router_3" becomes "router_4" or the next free
            // number, and a plain "router" becomes "router_1".
            do {
                nameIndex++;
            }
            while (existingNames.contains(nameStub + "_" +
                                          Integer.toString(nameIndex)));
            clone.setProperty("name",
                              nameStub + "_" + Integer.toString(nameIndex));
            visualNVPString = clone.entityText();
            Utility.debug(7,
                          "Duplicating visual:" + visualNVPString);
            _map.addVisual(clone);
            // Selecting the copy fires a selection event and moves the selection away from the
            // original.
            select(clone);
        }
        catch (CloneNotSupportedException cnse) {
            Utility.debug(7, "Clone not supported on MVisual");
        }
    }

    /**
     * Deletes the selected visual
     */
    public void deleteSelected() {
        deleteVisual(_selectedVisual);
    }

    /**
     * A null visual is passed to removeElement; the selection is cleared only when the removed
     * visual was selected.
     */
    public void deleteVisual(MVisual mvis) {
        _map.getVisualList().removeElement(mvis);
        _requireRepaint = true;
        if(mvis == _selectedVisual) {
            _selectedVisual = null;
        }
        // Perform a change to change to set the description fields on the
        // next render
        fireChangeEvent(this);
    }

    /**
     * Select the visual at the given position
     *
     * @param xi integer position on screen
     * @param yi integer position on screen
     */
    public void selectAt(int xi, int yi) {
        MVisual mvis = _map.getItemAtPos(xi, yi);
        this.select(mvis);
    }


    /**
     * Select the given visual
     *
     * @param m the visual to select
     */
    public void select(MVisual m) {
        // A null argument clears the selection. It fires change and selection events only if
        // something was selected.
        if (m != null) {

            // if already selected, do nothing
            if (m == _selectedVisual) {
                return;
            }

            // If something selected already, unselect it
            if (_selectedVisual != null) {
                _selectedVisual.setSelected(false);
                _requireRepaint = true;
            }

            // Select the chosen one ..
            m.setSelected(true);
            _requireRepaint = true;
            _selectedVisual = m;

            // Selection listeners are told only after the new selection is stored, so getSelected
            // returns the new visual.
            fireSelectionEvent(m);
        }
        else {

            if (_selectedVisual != null) {
                MVisual source = _selectedVisual;
                _selectedVisual.setSelected(false);
                _requireRepaint = true;
                _selectedVisual = null;

                // Have to perform state change event for mapmenuproperties
                // editor ...
                fireChangeEvent(this);
                fireSelectionEvent(m);
            }

        }
    }


    /**
     * Get the current selected visual
     */
    public MVisual getSelected() {
        return _selectedVisual;
    }


    /*
     * If a paste occurs with no position set, then this is the position that
     * the item is put in.
     */
    protected static int nextX = 0;
    protected static int nextY = 0;

    public void copyVisual() {
        nextX = 0;
        nextY = 0;
        // Only a reference is kept, not a copy, so later edits to the selected visual show up in
        // what is pasted.
        _clipboard = _selectedVisual;
    }


    public void cutVisual() {
        nextX = 0;
        nextY = 0;
        _clipboard = _selectedVisual;
        // Deselecting before deleting fires the deselect events while the visual is still in the
        // map.
        select(null);
        this.deleteVisual(_clipboard);
    }


    /**
     * Throws NullPointerException if nothing has been copied; callers can check isClipboardFull
     * first.
     */
    public void pasteVisual() {
        try {
            MVisual clone = (MVisual) _clipboard.clone();
            String name = (String) clone.getProperty("name");
            name = getUniqueName(name);
            clone.setProperty("name", name);

            // Each paste without a position moves 10 pixels down and right: 0,0 then 10,10 then
            // 20,20, until the next copy or cut resets it.
            clone.setProperty("x", new Integer(nextX));
            nextX += 10;

            clone.setProperty("y", new Integer(nextY));
            nextY += 10;

            _map.addVisual(clone);
            select(clone);
        }
        catch (CloneNotSupportedException cnse) {
            Utility.debug(7, "Clone not supported on MVisual");
        }
    }

    public void pasteVisual(int x, int y) {
        try {
            MVisual clone = (MVisual) _clipboard.clone();
            // The clone is moved to the given point instead of using the nextX and nextY sequence.
            // The unique-name logic below matches duplicateSelected.
            clone.moveTo(x, y);
            String name = (String) clone.getProperty("name");
            int indexOfUnder = name.lastIndexOf('_');
            int nameIndex = 0;
            try {
                if (indexOfUnder != -1) {
                    nameIndex = Integer.parseInt(name.substring(indexOfUnder + 1));
                }
            }
            catch (Exception nfe) {
                indexOfUnder = -1;
            }

            String nameStub;
            if (indexOfUnder != -1) {
                nameStub = name.substring(0, indexOfUnder);
            }
            else {
                nameStub = name;
            }

            _map.getVisualList();
            Vector existingNames = new Vector();
            for (int i = 0; i < _map.size(); i++) {
                existingNames.addElement(_map.getItemAt(i).getName());
            }

            do {
                nameIndex++;
            }
            while (existingNames.contains(nameStub + "_" +
                                          Integer.toString(nameIndex)));
            clone.setProperty("name",
                              nameStub + "_" + Integer.toString(nameIndex));

            _map.addVisual(clone);
            select(clone);
        }
        catch (CloneNotSupportedException cnse) {
            Utility.debug(7, "Clone not supported on MVisual");
        }
    }


    public boolean isClipboardFull() {
        return (_clipboard != null);
    }



    /**
     * Get information on what visual is under the mouse
     *
     * @param xi integer mouse position
     * @param yi integer mouse position
     * @return true if there was a change in the state
     */
    public boolean mouseAt(int xi, int yi) {
        // Returns true only when the visual under the pointer changes, including moving off every
        // visual to empty space.
        MVisual mvis = _map.getItemAtPos(xi, yi);
        if (_overVisual == mvis) {
            return false;
        }
        else {
            if (mvis == null) {
                // Every branch with a null hit clears _overVisual; the empty check against the
                // selection has no effect.
                if (_overVisual != null) {
                    if (_overVisual == _selectedVisual) {
                    }
                    _overVisual = null;
                }
                else {
                    _overVisual = null;
                }
            }
            else {
                _overVisual = mvis;
            }
            return true;
        }

    }

    public MVisual getOverVisual() {
        return _overVisual;
    }

    /**
     * For getting the map to associate with this MapData.
     */
    public WaveMap getMap() {
        return _map;
    }

    /**
     * For saying if the map has changed since it was last saved/regained
     */
    public boolean isChanged() {
        return _mapIsChanged;
    }

    /**
     * For clearing the changed flag - typically called after the map has been
     * saved.
     */
    public void clearChanged() {
        _mapIsChanged = false;
    }



    /**
     * Get a String array of the names of all images in the map - images can be
     * gotten specifying their name.
     */
    public String[] getImageList() {
        // The array is sized from the table before the keys are listed; this relies on no other
        // thread changing _resources in between.
        String[] imagenames = new String[_resources.size()];

        Enumeration e = _resources.keys();
        for (int i = 0; e.hasMoreElements(); i++) {
            imagenames[i] = (String) e.nextElement();
        }

        return Utility.sortStringArray(imagenames);
    }

    /**
     * Only validates the file; a valid file is accepted but not stored. The extension check is
     * case-sensitive, so ".GIF" is rejected.
     */
    public void addResourceFile(File f) throws FileFormatException {
        if (!f.isFile()) {
            throw new FileFormatException(
                    "Directory passed as an image file");
        }
        String ext = f.getName();
        if (!ext.endsWith(".gif") && !ext.endsWith(".jpg") &&
            !ext.endsWith(".jpeg")) {
            throw new FileFormatException(
                    "Unsuported file extension - supported types are \".jpg\",\".jpeg\",\".gif\"");

        }

    }



    /*
     * Image handling routines
     */
    /**
     * prepareImage - gets an image and loads it into the internal store if it
     * is not already done ...
     *
     * @param image_name The name of an image stored as a resource
     * @param map_name name of map this is going towards loading
     */
    public void prepareImage(String image_name, String map_name) {
        // Names the server has not listed are ignored, except the default image, which is fetched
        // once and cached separately in _defaultImage.
        if ((image_name == null) || (image_name.equals(""))) {
            return;
        }

        if (_resources.get(image_name) == null) {
            if (image_name.equals("_wvdefault.gif")) {
                if (_defaultImage == null) {
                    try {
                        // A failed fetch is dropped silently and _defaultImage stays null, so the
                        // next call tries again.
                        _defaultImage = s_getWVMRes("_wvdefault.gif", map_name);
                    }
                    catch (CommunicationException ce) {
                    }
                }
            }
            return;
        }
        else {
            // A listed resource is fetched only while its data is still null; loaded data is not
            // fetched again.
            if (((WVMResource) _resources.get(image_name)).getData() == null) {
                try {
                    s_getResource(image_name, map_name);
                }
                catch (CommunicationException ce) {
                }
                return;
            }
        }

    }

    /**
     * getImage - gets an image from the resource store, loading it if needed
     */
    public Image getImage(String image_name, String map_name) {
        if ((image_name == null) || (image_name.equals(""))) {
            return null;
        }

        // A blank map name falls back to the current map; this fails if no map is loaded.
        if ((map_name == null) || (map_name.equals(""))) {
            map_name = _map.getName();
        }

        // The default image never goes through _resources, so it is not in getImageList.
        if (image_name.equals("_wvdefault.gif")) {
            if (_defaultImage == null) {
                prepareImage("_wvdefault.gif", map_name);
            }
            if (_defaultImage == null) {
                return null;
            }
            return (Image) _defaultImage.getData();
        }
        else {

            WVMResource res1 = (WVMResource) _resources.get(image_name);

            if (res1 == null) {
                return null;
            }

            if (res1.getData() == null) {
                /*
                 * Obtain the resource and put the image into the visual if it is
                 * available
                 *
                 */
                prepareImage(image_name, map_name);
                // Looked up again because s_getResource may put a new entry in the table. The
                // result can still be null data if the fetch failed.
                res1 = (WVMResource) _resources.get(image_name);
            }
            return (Image) res1.getData();
        }

    }


    /**
     * Default color routines - this returns a color to paint for a given state.
     */

    /**
     * @param n the number you wish to colour.
     * @param dataSourceName the data source; not used.
     */
    public Color getColor(int n, String dataSourceName) {
        return getColor(n);
    }

    /**
     * @param n the number you wish to colour.
     */
    public Color getColor(int n) {
        Color result;
        // Severity 0 uses the base colour, 1 a brighter shade and 2 a darker one, matching NORMAL,
        // OVER and SELECTED. Any other value falls back to the base colour.
        switch (n) {
            case NORMAL:
            {
                result = __itemColor;
                break;
            }
            case OVER:
            {
                result = __itemColor.brighter();
                break;
            }
            case SELECTED:
            {
                result = __itemColor.darker();
                break;
            }
            default:
            {
                result = __itemColor;
                break;
            }
        }

        return result;
    }

    /**
     * Get colour to use for Flash to ON
     * @param n the number you wish to colour.
     * @param dataSourceName the data source; not used.
     */
    public Color getFlashOnColor(int n, String dataSourceName) {
        // Flashing uses the same colours as the normal state.
        return getColor(n);
    }


    //----------------------------------------------------------------------------
    //          Change handling for MVisual changes, and descendents
    //----------------------------------------------------------------------------

    /**
     * Called when a visual changes - marks the map as changed, requests a
     * repaint for severity 3 and passes the change on to the listeners.
     */
    public void MVStateChanged(MVisualChangeEvent e) {
        _mapIsChanged = true;
        // Only severity 3 forces a repaint; every change still marks the map as changed.
        if (e.getSeverity() == MVisualChangeEvent.FULLREPAINT) {
            _requireRepaint = true;
        }
        fireChangeEvent(e.getSource());
    }

    /**
     * Is a repaint required
     */
    public boolean paintRequired() {
        // Reading clears the flag, so only the first caller after a change sees true.
        boolean s = _requireRepaint;
        _requireRepaint = false;
        return s;
    }


    /**
     * Methods for allowing people to listen to state changes on this ...
     */
    public void addChangeListener(ChangeListener cl) {
        if (_changeListeners == null) {
            _changeListeners = new Vector();
        }
        _changeListeners.addElement(cl);
    }

    public void removeChangeListener(ChangeListener cl) {
        if (_changeListeners == null) {
            return;
        }
        else {
            _changeListeners.removeElement(cl);
        }
    }

    protected void fireChangeEvent(Object source) {
        if (_changeListeners == null) {
            return;
        }
        ChangeEvent changeEvt = new ChangeEvent(source);
        ChangeListener l;

        // Listeners are called in reverse order of registration. Iterating downward also lets a
        // listener remove itself during the event without skipping others.
        for (int i = _changeListeners.size() - 1; i >= 0; i--) {
            l = (ChangeListener) _changeListeners.elementAt(i);
            l.stateChanged(changeEvt);
        }
    }

    /**
     * Methods for following Add State Change events
     */
    public void addWVAddStateListener(AddStateListener asl) {
        if (_addStateListeners == null) {
            _addStateListeners = new Vector();
        }
        _addStateListeners.addElement(asl);
    }

    public void removeWVAddStateListener(AddStateListener asl) {
        if (_addStateListeners == null) {
            return;
        }
        else {
            _addStateListeners.removeElement(asl);
        }
    }

    protected void fireWVAddStateListener() {
        if (_addStateListeners == null) {
            return;
        }
        AddStateEvent e = new AddStateEvent(_addMode);
        AddStateListener l;

        for (int i = _addStateListeners.size() - 1; i >= 0; i--) {
            l = (AddStateListener) _addStateListeners.elementAt(i);
            l.wvAddStateChanged(e);
        }
    }


    /**
     * Methods for following SelectionAction (item selected) events
     */
    public void addSelectionListener(SelectionListener listener) {
        if (_selectionListeners == null) {
            _selectionListeners = new Vector();
        }
        _selectionListeners.addElement(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        if (_selectionListeners == null) {
            return;
        }
        else {
            _selectionListeners.removeElement(listener);
        }
    }

    protected void fireSelectionEvent(Object selectedItem) {
        if (_selectionListeners == null) {
            return;
        }

        SelectionEvent event = new SelectionEvent(this, selectedItem);
        SelectionListener l;
        for (int i = _selectionListeners.size() - 1; i >= 0; i--) {
            l = (SelectionListener) _selectionListeners.elementAt(i);
            l.selectionPerformed(event);
        }
    }

    /**
     * Discards the stored resources and reloads the resource list from the
     * server.
     */
    public void doResResync() {
        // Loaded image data is thrown away; entries come back empty and are fetched again on
        // demand.
        _resources.clear();
        s_getResourceList();
    }


    /*
     * Methods/communication routines
     */

    /**
     * For obtaining the API to access the Resources on the server
     */
    public ResourceGlue getResourceAPI() {
        s_getResourceAPI();
        return _resourceAPI;
    }

    ResourceGlue _resourceAPI = null;

    /**
     * Private implementation of method
     */
    private void s_getResourceAPI() {
        _resourceAPI = StandardCommunication.getServer().getResourceGlue();
    }


    /**
     * get list of all resources available on the server for this map
     */
    private void s_getResourceList() {

        if (_resourceAPI == null) {
            s_getResourceAPI();
        }
        // Needs a loaded map, because the list is requested for the current map's name.
        String[] res = _resourceAPI.getMapResourceList(_map.getName());
        if (res == null) {
            return;
        }

        for (int i = 0; i < res.length; i++) {
            // Existing entries are kept so data that is already loaded is not lost when the list
            // is read again.
            if (_resources.get(res[i]) == null) {
                _resources.put(res[i], new WVMResource());
            }
        }
    }


    /**
     * Get a resource with the name 'name' from the map 'mapName' ...
     */
    private void s_getResource(String name, String mapName) throws
            CommunicationException {

        WVMResource res = s_getWVMRes(name, mapName);

        // A fetch that finds the table empty loads the name list first, so the result below
        // updates a listed entry rather than standing alone.
        if (_resources.size() == 0) {
            s_getResourceList();
        }

        WVMResource stored = (WVMResource) _resources.get(name);
        if (stored == null) {
            _resources.put(name, res);
        }
        else {
            // The existing entry is updated in place so references others already hold see the new
            // data.
            stored.setType(res.getType());
            stored.setData(res.getData());
        }
    }


    private WVMResource s_getWVMRes(String name, String mapName) throws
            CommunicationException {

        if (_resourceAPI == null) {
            s_getResourceAPI();
        }

        try {
            WVMResource res = _resourceAPI.getMapResource(mapName, name);
            return res;
        }
        catch (WVMResourceException re) {
            // The resource error is turned into CommunicationException; its original cause is not
            // attached.
            throw new CommunicationException(
                    "Unable to retreive resource " + name +
                    " from map " + mapName);
        }
    }


    // We have an unavailable api for saving
    private void s_putResource(String name) throws CommunicationException {
        throw new CommunicationException(
                "Saving resource is not supported in this version");
    }

    /**
     * Uses the same counter rule as duplicateSelected. For example, "link_2" becomes "link_3" if
     * that is free, and "link" becomes "link_1". With no map loaded the name is returned
     * unchanged.
     */
    public String getUniqueName(String name) {

        String uniqueName = name;

        int indexOfUnder = name.lastIndexOf('_');
        int nameIndex = 0;
        try {
            if (indexOfUnder != -1) {
                nameIndex = Integer.parseInt(name.substring(indexOfUnder + 1));
            }
        }
        catch (Exception nfe) {
            indexOfUnder = -1;
        }

        String nameStub = "";
        if (indexOfUnder != -1) {
            nameStub = name.substring(0, indexOfUnder);
        }
        else {
            nameStub = name;
        }
        if (_map == null) {
            return name;
        }

        _map.getVisualList();
        Vector existingNames = new Vector();
        for (int i = 0; i < _map.size(); i++) {
            existingNames.addElement(_map.getItemAt(i).getName());
        }

        do {
            nameIndex++;
            uniqueName = nameStub + "_" + Integer.toString(nameIndex);
        }
        while (existingNames.contains(nameStub + "_" +
                                      Integer.toString(nameIndex)));

        return uniqueName;
    }



    /**
     * Every severity and data source gives the same translated "N/A".
     */
    public String getSeverityConversion(int severity, String dataSourceName) {
        return translator.str("getseverityconversion.na", "N/A");
    }

    public String getEntityLabel(String labelId) {
        // A missing key falls back to null.
        return translator.str(labelId, null);
    }

    public String getEntityMetricLabel(String entity) {
        return translator.str("getentitymetriclabel", "Metric:");
    } 

    public Locale getLocale() {
        return translator.getLocale();
    }

}
