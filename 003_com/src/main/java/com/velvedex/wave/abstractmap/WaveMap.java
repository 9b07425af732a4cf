/*
 * Holds one map that is parsed from line-oriented text and can be written back to that text.
 * parseMap turns each line into a ParsedElement; the "map" line sets the name, background, acl and
 * size, and the other element types become visual items in an ordered list. Items bound to an
 * entity are also indexed by an entity@datasource key, so parseStatus can push severity values to
 * them later. Change events from the items are passed on to this map's own listeners. Images,
 * colors and labels come from the MapDataSource, and the hit-test cache is cleared by parseMap and
 * addVisual.
 */
package com.velvedex.wave.abstractmap;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.awt.Color;
import java.awt.Image;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This contains an abstract and concrete form of the current map.
 */

public class WaveMap implements DisplayContext, MVisualChangeListener {

    public WaveMap(String name, MapDataSource source) {
        _name = name;
        _source = source;
        _mapdata = null;
        _entityDataSourceMap = null;
        _visuallist = null;
        _pelist = new Vector();
        _bgImage = null;
        _bgColor = null;

        // reset the base translator in all the map elements.
        MVisual.translator = translator;
        // The static translator is used straight away by the color array below, so it must be
        // assigned before any WaveMap is built, or translator.str throws a NullPointerException.
        VisualColor.translator = translator;
        // Rebuilds the shared static color table on every construction. Its entries line up by
        // index with the severity names, and parseMap uses it to swap a severity name for a color.
        color = new String[] {
	    "#00cd00",
	    "#b23aee",
	    "#63b8ff",
	    translator.str("yellow","yellow"),
	    "#ffb429",
	    translator.str("red","red")
	};
    }

    /**
     * Same setup as the named constructor, but the name starts empty until a "map" line supplies
     * one.
     */
    public WaveMap(MapDataSource source) {
        _name = "";
        _source = source;
        _mapdata = null;
        _entityDataSourceMap = null;
        _visuallist = null;
        _pelist = new Vector();
        _bgImage = null;
        _bgColor = null;

        // reset the base translator in all the map elements.
        MVisual.translator = translator;
        VisualColor.translator = translator;
        color = new String[] {
	    "#00cd00",
	    "#b23aee",
	    "#63b8ff",
	    translator.str("yellow","yellow"),
	    "#ffb429",
	    translator.str("red","red")
	};
    }

    public void setAcl(String newAcl) {
	_acl = newAcl;
    }

    public String getAcl() {
	return _acl;
    }

    public String getMapText() {
        // A "map" header line must have been parsed first. That also guarantees _visuallist exists
        // for the loop below.
        if (!valid()) {
            return null;
        }
        StringBuffer head = new StringBuffer();
        head.append("map(");
        if (_name != null) {
            head.append(new StringBuffer().append("name=\"").append(_name).append("\"").toString());
        } else {
            head.append("name=\"untitled\"");
        }
        if (_bgImage != null) {
            head.append(new StringBuffer().append(",bgImage=\"").append(_bgImage).append("\"").toString());
        }
        if (_bgColor != null) {
            head.append(new StringBuffer().append(",bgColor=\"").append(VisualColor.getColorName(_bgColor)).append("\"").toString());
        }
        // Builds a header such as map(name="net",bgColor="red",w=640,h=480,acl="*"), followed by
        // one entityText line per item in list order.
        head.append(new StringBuffer().append(",w=").append(_w).toString());
        head.append(new StringBuffer().append(",h=").append(_h).toString());
	head.append(new StringBuffer().append(",acl=\"").append(_acl).append("\"").toString());
        head.append(")\n");

	int count = _visuallist.size();

	for(int i=0; i < count; i++) {
	    MVisual mvis = (MVisual) _visuallist.elementAt(i);
	    head.append(new StringBuffer().append(mvis.entityText()).append("\n").toString());
	}

        return head.toString();
    }

    public void parseStatus(String s) {
        // Nothing is registered until parseMap has seen an item with an entity attribute, so
        // status is dropped before that.
        if (_entityDataSourceMap == null) {
            return;
        }

        // Records are split on '|' or newline, and each has the shape entity\datasource:value.
        StringTokenizer op = new StringTokenizer(s,"|\n");

	while(op.hasMoreTokens()) {
	    String ss = op.nextToken();
	    int dataSourceNameIndex = ss.indexOf("\\");
	    int dataIndex = ss.indexOf(":");
	    // For "host1\ds1:Critical" this gives en "host1", dataSourceName "ds1" and ev "Critical",
	    // so the key is "host1@ds1". "host1\:Clear" gives an empty data source and the bare key
	    // "host1". A record with no backslash makes substring(0,-1) throw, and nothing in this
	    // method catches it.
	    String dataSourceName = ss.substring(dataSourceNameIndex+1,dataIndex);
	    String en = ss.substring(0,dataSourceNameIndex);
	    String ev = ss.substring(dataIndex+1);

	    // the hastable uses entityName@dataSourceName as the key.
	    Vector q = (Vector)_entityDataSourceMap.get(generateKey(en, dataSourceName));

	    // Status for an entity that no item is bound to is skipped.
	    if(q==null) {
		continue;
	    }

	    // Every item registered under the same key gets the same severity.
	    for (int t=0;t< q.size(); t++) {
		MVisualEntity m = (MVisualEntity)q.elementAt(t);
		m.setSeverity(ev);
	    }
        }
    }


    public ParsedElement getMapData() {
        return _mapdata;
    }

    public OrderedList getVisualList() {
        return _visuallist;
    }

    /**
     * returns the name of this map. This is the name given
     * the map when it was created by the user.
     */
    public String getName() {
	return _name;
    }

    public void setName(String newName) {
	_name = newName;
    }

    public void parseMap(String s) {
	StringTokenizer st1 = new StringTokenizer(s, "\n");

	// Clears the elements, items, entity index and hit cache, so a reparse does not mix with the
	// previous map.
	_pelist.removeAllElements();
	_visuallist = null;
	_visuallist = new OrderedList();
	_entityDataSourceMap = null;
	lastx = -1;
	lasty = -1;
	lastvisual = null;
	int n = 0;

	while(st1.hasMoreTokens()) {
	    String tmp = st1.nextToken().trim();
	    // Blank lines and lines starting with '#' are comments in the map text.
	    if (tmp.length() == 0 || tmp.startsWith("#")) {
		continue;
	    }

	    try {

		// If parsing or building an element throws a RuntimeException, only that line is skipped;
		// the lines before it stay loaded.
		ParsedElement m = new ParsedElement(tmp);
		String type = m.getType();

		_pelist.addElement(m);
		String severityColor = m.getStringAttrib("color", null);

		// A color attribute that is a severity name is replaced by the color at the same index.
		// For example, color="Warning" (index 2) becomes "#63b8ff".
		for(int i=0; i<severity.length; i++) {
		    if(severity[i].equals(severityColor)) {
			m.setStringAttrib("color", color[i]);
			break;
		    }
		}

		if (type.equals("map")) {
		    _mapdata = m;
		    // The name is set before setBgImage so the image is requested under this map's name.
		    _name = m.getStringAttrib("name", "");
		    setBgImage(m.getStringAttrib("bgImage", null));
		    String bgcolor = m.getStringAttrib("bgColor", null);
		    _bgColor = new VisualColor(translator.str(bgcolor, bgcolor));
		    // Missing values default to acl "*" and a size of 0 by 0.
		    _acl = m.getStringAttrib("acl", "*");
		    _w = m.getIntAttrib("w", 0);
		    _h = m.getIntAttrib("h", 0);

		} else if (type.equals("button")) {
		    MVisual item;
		    // An entity attribute selects the active form of the item, which is also registered so
		    // parseStatus can reach it.
		    if (m.getStringAttrib("entity", null) != null) {
			item = new MActiveButton(m, this);
			registerEntity((MVisualEntity)item);
		    } else {
			item = new MButton(m, this);
		    }
		    _visuallist.addElement(item);
		    // The map listens to each item so that item changes are passed on to the map's own
		    // listeners.
		    item.addMVChangeListener(this);

		} else if (type.equals("icon")) {
		    MVisual item;
		    if (m.getStringAttrib("entity", null) != null) {
			item = new MActiveIcon(m, this);
			registerEntity((MVisualEntity)item);
		    } else {
			item = new MIcon(m, this);
		    }
		    _visuallist.addElement(item);
		    item.addMVChangeListener(this);

		} else if (type.equals("text")) {
		    // Text always uses MText and is registered only when bound to an entity.
		    MText t = new MText(m, this);
		    // register text items that are bound to an entity.
		    if (m.getStringAttrib("entity", null) != null) {
			registerEntity(t);
		    }
		    _visuallist.addElement(t);
		    t.addMVChangeListener(this);

		} else if (type.equals("line")) {
		    MVisual item;
		    if (m.getStringAttrib("entity", null) != null) {
			item = new MLineEntity(m, this);
			registerEntity((MVisualEntity)item);
		    } else {
			item = new MLine(m, this);
		    }
		    _visuallist.addElement(item);
		    item.addMVChangeListener(this);
		} else if (type.equals("monitor") && (m.getStringAttrib("entity", null) != null) )  {
                    MVisual item = new MMonitor(m,this);
                    registerEntity((MVisualEntity)item);
                    _visuallist.addElement(item);
                    item.addMVChangeListener(this);
		}

	    } catch(RuntimeException re) {
		// invalid elements are ignored.
		continue;
	    }
	}
    }


    public void addVisual(MVisual mv) {
	// parseMap must have run first, because _visuallist is null until then.
	_visuallist.addToFront(mv);
	// The hit cache is cleared because the new item may now cover the cached position.
	lastx = -1;
	lasty = -1;
	lastvisual = null;
	mv.addMVChangeListener(this);
	fireMVChange(this, 3);
    }

    /**
     * Adds the item to the list stored under its entity@datasource key.
     */
    private void registerEntity(MVisualEntity visualEntity) {
        String entity=visualEntity.getEntityName();
        String datasource=(String)visualEntity.getProperty("datasource");
        if (entity == null || "".equals(entity)) {
            // ignore the guy whose has not entityname.
            return;
        }
        // A missing data source becomes empty, so the key is just the entity name, which matches
        // how parseStatus builds keys.
        if (datasource == null) {
            datasource = "";
        }
        if (_entityDataSourceMap == null) {
            _entityDataSourceMap = new Hashtable();
        }

        // the entityName@dataSourceName as the key.
        String key = generateKey(entity, datasource);
        Vector v = (Vector)_entityDataSourceMap.get(key);
        //If there was no vector against this key we must add a 
        //new one in, with only the visualEntity...
        if(v==null) {
            v = new Vector();
            v.addElement(visualEntity);
            _entityDataSourceMap.put(key, v);
        }
        //Else just add it to the existing one...
        else {
            v.addElement(visualEntity);
        }
    }

    /**
     * The last hit position and item, shared by getItemAtPos and getItemClickedAtPos. A cached
     * result from one is returned by the other at the same coordinates without running the other's
     * test.
     */
    int lastx = -1, lasty = -1;
    MVisual lastvisual = null;

    public MVisual getItemAtPos(int x, int y) {
	// A repeated query at the same point returns the cached item without scanning.
	if(lastx == x && lasty == y) {
	    return lastvisual;
	}

	// The cache is cleared first, so a miss leaves it empty and the next query at that point scans
	// again.
	lastx = -1;
	lasty = -1;
	lastvisual = null;
	
	int x_loc = x;
	int y_loc = y;
	
	int count = size();
	
	MVisual mvis = null;
	
	// Returns the first item in list order whose isIn result is non-null.
	for(int i=0; i < count; i++) {
	    mvis = (MVisual) _visuallist.elementAt(i);
	    if (mvis.isIn(x_loc, y_loc) != null) {
		lastvisual = mvis;
		lastx = x;
		lasty = y;
		return mvis;
	    }
	}
	return null;
    }

    public MVisual getItemClickedAtPos(int x, int y) {
	if(lastx == x && lasty == y) {
	    return lastvisual;
	}

	lastx = -1;
	lasty = -1;
	lastvisual = null;

	int count = size();

	for(int i=0; i < count; i++) {
	    MVisual mvis = (MVisual) _visuallist.elementAt(i);
	    // Same scan as getItemAtPos, but uses isClicked as the test.
	    if (mvis.isClicked(x, y) != null) {
		lastvisual = mvis;
		lastx = x;
		lasty = y;
		return mvis;
	    }
	}
	return null;
    }


    public int size() {
	// Before parseMap there is no list, so the size is 0.
	if(_visuallist==null) {
	    return 0;
	}
	return _visuallist.size();
    }

    public MVisual getItemAt(int n) {
	return (MVisual) _visuallist.elementAt(n);
    }


    public void setBgImage(String image_name) {
        if (image_name == null) {
            _bgImage = null;
        } else {
            _bgImage = image_name;
	    
	    // The image is requested now so getBgImage can later fetch it by the same name and map
	    // name.
	    _source.prepareImage(image_name, _name);
        }
	// Severity 3 is the value this class uses for every map-level change it fires.
	fireMVChange(this, 3);
    }

    public String getBgImageName() {
	return _bgImage;
    }


    public Image getBgImage() {
	if (_bgImage == null) {
	    return null;
	}

	return _source.getImage(_bgImage, _name);
    }


    public Color getBgColor() {
	return getBackColor();
    }


    public Color getBackColor() {
	// With no background color set, white is used.
	if (_bgColor == null) {
	    return Color.white;
	}
	return _bgColor.getColor();
    }


    public String getBgColorName() {
	return VisualColor.getColorName(_bgColor);
    }


    public boolean valid() {
	// The map counts as valid once a "map" header line has been parsed.
	if (_mapdata == null) {
	    return false;
	}
	return true;
    }


    public String backdropName() {
	return _bgImage;
    }

    public int getHeight() {
	return _h;
    }


    public int getWidth() {
	return _w;
    }


    public void setHeight(int h) {
	_h = h;
	fireMVChange(this, 3);
    }


    public void setWidth(int w) {
	_w = w;
	fireMVChange(this, 3);
    }


    public void setSize(int w, int h) {
	_w = w;
	_h = h;
	fireMVChange(this, 3);
    }

    public Color getColor(int n, String dataSourceName) {
	// Colors, flash colors, severity conversions and labels all come from the data source, which
	// picks them per data source name.
	return _source.getColor(n, dataSourceName);
    }

    public Color getFlashOnColor(int n, String dataSourceName) {
        return _source.getFlashOnColor(n, dataSourceName);
    }
    public String getSeverityConversion(int n, String dataSourceName) {
   	    return _source.getSeverityConversion(n, dataSourceName);
    }

    public String getEntityLabel(String labelId) {
       return _source.getEntityLabel(labelId);
    }

    public String getEntityMetricLabel(String entity) {
	return _source.getEntityMetricLabel(entity);
    }

    public void setBgColor(String name) {
	_bgColor = new VisualColor(name);
	fireMVChange(this, 3);
    }

    public void setBgColor(Color c) {
	_bgColor = new VisualColor(c);
	fireMVChange(this, 3);
    }

    public void imageRequest(String s) {
        _source.prepareImage(s, _name);
    }


    public Image getCacheImage(String s) {
	return _source.getImage(s, _name);
    }

    /**
     * add a visual change listener.
     */
    public void addMVChangeListener(MVisualChangeListener listener) {
	// The listener list is created on first use.
	if (_visualListeners == null) {
	    _visualListeners = new Vector();
	}
	_visualListeners.addElement(listener);
    }

    /**
     * remove a visual change listener.
     */
    public void removeMVChangeListener(MVisualChangeListener listener) {
	if (_visualListeners != null) {
	    _visualListeners.removeElement(listener);
	}
    }

    protected void fireMVChange(Object source, int severity) {
	if (_visualListeners == null) {
	    return;
	}

	MVisualChangeEvent e = new MVisualChangeEvent(source, severity);

	// Listeners are called from the last added to the first. This backward loop means a listener
	// that removes itself during the call does not make another listener be skipped.
	for (int i=_visualListeners.size()-1; i >= 0; i--) {
	    MVisualChangeListener listener = (MVisualChangeListener) _visualListeners.elementAt(i);
	    listener.MVStateChanged(e);
	}
    }


    public void MVStateChanged(MVisualChangeEvent e) {
	// Passes on an item's change event, keeping the item as the source and its severity.
	fireMVChange(e.getSource(), e.getSeverity());
    }

    /**
     * Builds the key used by registerEntity and parseStatus: ("host1","ds1") gives "host1@ds1",
     * while a null or empty data source gives "host1".
     */
    public static String generateKey(String entity,String dataSourceName) {
        String key = entity;
        if (dataSourceName != null && ! "".equals(dataSourceName)) {
            key = entity + "@" + dataSourceName;
        }
        return key;
    }

    public Locale getLocale() {
        return _source.getLocale();
    }
    Vector _visualListeners;

    String _name;
    String _acl;
    MapDataSource _source;

    /**
     * Every parsed element, including the header and lines that produce no item.
     */
    Vector _pelist;

    OrderedList _visuallist;
    /**
     * Maps an entity@datasource key to a Vector of the MVisualEntity items bound to it.
     */
    Hashtable _entityDataSourceMap;

    ParsedElement _mapdata;

    String _bgImage;
    VisualColor _bgColor;

    int _w;
    int _h;

    /**
     * Severity names, in the same order as the color table, used to translate color attributes in
     * parseMap.
     */
    static final String[] severity= {
	"Clear",
	"Indeterminate",
	"Warning",
	"Minor",
	"Major",
	"Critical"
    };

   /**
    * Static, so every WaveMap shares it, and it is rebuilt by each constructor.
    */
   static String[] color;

    MVisual _lastVisual;
    /**
     * Must be assigned before a WaveMap is constructed, because the constructors copy it into
     * MVisual and VisualColor and call it.
     */
    public static NCWTranslator translator = null;
}
