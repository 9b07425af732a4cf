/*
 * Holds one map page both as text and as parsed parts: the header line's attributes go into
 * fields, every other line becomes a ParsedElement in a vector, and an index records the
 * entity/datasource pairs those elements reference. Constructors either take header values
 * directly or parse text from a string or a UTF-8 file through parsePage, which also rebuilds the
 * entity index. The visual editing methods find elements by their name attribute, then regenerate
 * the page text with rebuildPage and refresh the index. createMapPage, saveMapPage and destroy
 * write or move files under the maps directory, with paths checked by resolveMapFile; the first
 * two do nothing for transient pages.
 */
package com.velvedex.wave.map;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.utility.ConcurrentHashMap;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ParsedElement;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * This class parses a webtop style map text into it's component tag elements.
 * Once loaded, individual attributes can be modified and the page rebuilt
 * or individual elements can be analysed and displayed with a GUI interface.
 *
 **/

public class ParsedMapPage
{
    String pagename;
   
    /**
     * Current page text returned by getMapPage; set by the parsing constructors, setData,
     * setMapData, rebuildPage and createMapPage, and written to disk by saveMapPage.
     */
    String pagedata;
    
    /**
     * Maps the key from Utility.generateKey(entity, datasource) to a two-entry map holding
     * "entity" and "datasource"; cleared and refilled by rebuildEntities.
     */
    Map _entityDataSourceMap;
    /**
     * Distinct entity names in first-seen order, searched by checkEntity.
     */
    Vector _entityList;	

    String mapname;

    int numCols;

    String acl;

    String bgImage;

    String bgColor;

    /**
     * Non-header visuals in page order; stays null after the header-only constructors until
     * addMapVisual creates it.
     */
    Vector elements;
	
	// part of virtual Map work -- must never be saved
	boolean _transient = false; 

    /**
     * Milliseconds since the epoch; set by the constructors and by the add, modify and delete
     * visual methods, but not by setData or setMapData.
     */
    long mapModTime;

    int width;

    int height;

    boolean dynamic = false;

    /**
     * Joined to map names without adding a separator, e.g. "/data/maps/" + "north" + ".map", so
     * its trailing separator decides which directory the files land in.
     */
    String mapsdir;
    
    /**
     * Used only by setMapData to localize its parse error message.
     */
    protected NCWTranslatorFactory   _translatorFactory = NCWTranslatorFactory.getInstance();

	/**
	 * Sets the header fields without any page text, so pagedata and the element list stay null
	 * until something rebuilds or adds to them.
	 */
	public ParsedMapPage(String name, int nCols, String bgi, String bgc, int w, int h, String aclname)
   {
        mapsdir = WebtopProps.getInstance().getFileProperty("maps.directory");
		
		init();

        mapname = name;

        numCols = nCols;

        bgColor = bgc;

        bgImage = bgi;

        width = w;

        height = h;

        acl = aclname;

        mapModTime = System.currentTimeMillis();

        Utility.debug(1, "ParsedMapPage modTime constructor 1= " + mapModTime);
    }
    
    /**
     * Same as the seven-argument constructor except that numCols is never assigned and stays 0.
     */
    public ParsedMapPage(String name, String bgi, String bgc, int w, int h, String aclname)
    {
        mapsdir = WebtopProps.getInstance().getFileProperty("maps.directory");
		
		init();

        mapname = name;

        bgColor = bgc;

        bgImage = bgi;

        width = w;

        height = h;

        acl = aclname;

        mapModTime = System.currentTimeMillis();

        Utility.debug(1, "ParsedMapPage modTime constructor 1= " + mapModTime);
    }
	
	/**
	 * public setter for createing a ParsedMapPage which is transitory
	 * in nature, likely to be used for virtual component related work 
	 * only!
	 */
	public void setTransient(boolean transientVal)
    {
        _transient = transientVal;
    }
	
	public boolean isTransient()
    {
        return _transient;
    }
	
	/**
	 * Every constructor calls this before any parse, so rebuildEntities always has containers to
	 * clear and fill.
	 */
	protected void init() {
		_entityDataSourceMap = new ConcurrentHashMap();
		_entityList = new Vector();
	}

    public long getMapModTime()
    {
        return mapModTime;
    }

    public void setMapModTime(long newTime)
    {
        mapModTime = newTime;
    }

    /**
     *
     * Parses the given map page text
     *
     **/
    public ParsedMapPage(String mapText) throws FileNotFoundException, IOException
    {
    	mapsdir = WebtopProps.getInstance().getFileProperty("maps.directory");

		init();

        pagedata = mapText;

        mapModTime = System.currentTimeMillis();

        Utility.debug(1, "ParsedMapPage modTime constructor2= " + mapModTime);

        // Any parse failure is printed and rethrown unchecked, so the caller never receives the
        // new object.
        try
        {
            parsePage(pagedata);
        }
        catch (Exception e)
        {
            Utility.printStackTrace(e);
            Utility.debug(2, "Error in map ignored");
            throw new RuntimeException("Error in map ignored");
        }

    }

    /**
     *
     * Reads page text from file and parses it
     *
     **/
    public ParsedMapPage(File filename) throws FileNotFoundException, IOException
    {
    	mapsdir = WebtopProps.getInstance().getFileProperty("maps.directory");

		init();

       // Read as UTF-8, the same encoding writeDataToFile uses for saving.
       pagedata = Utility.readFile(filename.getPath(), "UTF-8");

       mapModTime = System.currentTimeMillis();

       Utility.debug(1, "ParsedMapPage modTime constructor 1= " + mapModTime);

       try
        {
            parsePage(pagedata);
        }
        catch (Exception e)
        {
            // The original exception is dropped; only the file name reaches the caller.
            throw new RuntimeException("Error in map " +filename+ ": ignored");
        }
    }
    
    /**
     * Parses the page text into the map attributes and its visual elements.
     * @param page
     */
    private void parsePage(String page) throws MapDataException
    {
        ParsedElement element;

        // Both \n and \r are delimiters and StringTokenizer merges consecutive ones, so CRLF
        // endings and the "\n\r" header from createMapPage produce no empty tokens; the length
        // check below only catches whitespace-only lines.
        StringTokenizer tokenizer = new StringTokenizer(page, "\n\r");

        String tmp;

        String name;

        String type;

        // The visuals are collected apart and replace the element list, and the entity index is
        // rebuilt from them, only once the whole text has parsed.
        Vector parsed = new Vector();

        while (tokenizer.hasMoreTokens())
        {
            tmp = tokenizer.nextToken().trim();

            if (tmp.length() == 0)
                continue;

            if (tmp.startsWith("#"))
                continue;

          try
            {
                element = new ParsedElement(tmp);

                type = element.getType();

                if (type.equals("map"))
                {
                    // Header fields are assigned as soon as the map line is read, so they change
                    // even if a later line then fails; with several map lines the last wins, with
                    // none the fields keep their old values. Defaults are "Anonymous Map", 4
                    // columns, 256 by 256, empty backdrop and null acl.
                    mapname   = element.getStringAttrib("name", "Anonymous Map");
                    numCols	  = element.getIntAttrib("numCols", 4);
                    bgImage   = element.getStringAttrib("bgImage", "");
                    bgColor   = element.getStringAttrib("bgColor", "");
                    width	  = element.getIntAttrib("w", 256);
                    height	  = element.getIntAttrib("h", 256);
                    acl		  = element.getStringAttrib("acl", null);
                }
                else
                {
                    // A visual without a name attribute is validated as the empty string.
                    name = element.getStringAttrib("name", "");
                    // Check the visual name for invalid characters
                    if ( !Utility.validateNameString(name) )
                    {
                        // One invalid visual name aborts the whole parse; the page keeps its
                        // earlier visuals.
                        throw new MapDataException("visual name is invalid");
                    }
                    parsed.addElement(element);
                }
            }
            catch (RuntimeException re)
            {
                // Runtime errors raised while parsing a line are reported as MapDataException
                // carrying their message.
                throw new MapDataException("Problem with map - " +re.getMessage());
            }
        }

        elements = parsed;
        // rebuildEntities reads the elements field, so it has to follow this assignment.
        rebuildEntities();
    }
	    
    /**
     * Note that this inevitable duplicated code is to perform the localized correction of map
     * visual names which contain spaces.
     * @param page
     * @return updated map data
     * @throws MapDataException
     */
    public String rebuildMap(String page) throws MapDataException
    {
    	// Returns the page with blank and # lines dropped, map, text and line lines copied
    	// verbatim, and every other line regenerated from its attributes with underscores in
    	// attribute names turned into spaces, e.g. icon(my_label="x") becomes icon(my label="x").
    	// Attribute order follows the Hashtable's enumeration, not the input.
    	StringBuffer sb = new StringBuffer();
		ParsedElement element;

        StringTokenizer tokenizer = new StringTokenizer(page, "\n\r");

        String tmp = "";

        String type = "";
		
		Hashtable nvps = null;

		Enumeration items = null;
		
		String propertyName = "";
		String newName = "";

        while (tokenizer.hasMoreTokens())
        {
            tmp = tokenizer.nextToken().trim();

            if (tmp.length() == 0)
                continue;

            if (tmp.startsWith("#"))
                continue;

            try
            {
                element = new ParsedElement(tmp);

                type = element.getType();

			    if (type.equals("map") || type.equals("text") || type.equals("line"))
			    {
				    sb.append(tmp +"\n");
			    }
			    else
			    {
				    // Monitor, button and icon get their opening tag here, any other element type
				    // its own type name.
				    if(type.equals("monitor")) {
					    sb.append("monitor(");
				    } else if (type.equals("button")) {
					    sb.append("button(");
				    } else if (type.equals("icon")) {
					    sb.append("icon(");
				    } else {
					    sb.append(type + "(");
				    }
				    nvps = element.getAttribs();
				    items = nvps.keys();

				    while (items.hasMoreElements()) {
					    propertyName = (String)items.nextElement();

					    if (propertyName.indexOf('_') != -1) {
						    newName = propertyName.replace('_', ' ');
						    sb.append(newName + "=\"" + nvps.get(propertyName) + "\",");
					    } else {
						    sb.append(propertyName + "=\"" + nvps.get(propertyName) + "\",");
					    }
				    }
				    // Overwrites the trailing comma with the closing parenthesis, e.g.
				    // button(name="b",w="3", becomes button(name="b",w="3").
				    sb.setCharAt(sb.toString().length()-1, ')');
				    sb.append("\n");
			    }
            }
            catch (RuntimeException re)
            {
                throw new MapDataException("Problem with map - " +re.getMessage());
            }
        }
		
		return sb.toString();
    }
    
    /**
     * Parses the page text and checks that it names the given map.
     * @param page
     */
    public ParsedMapPage(String name, String page) throws MapDataException
    {
        mapsdir = WebtopProps.getInstance().getFileProperty("maps.directory");

		init();
       
        pagedata = page;

        mapModTime = System.currentTimeMillis();

        Utility.debug(1, "ParsedMapPage modTime constructor 1= " + mapModTime);

        try
        {
            parsePage(pagedata);

            // Compares with the name from the parsed map line; without a map line mapname stays
            // null and this check fails.
            if (!name.equals(this.getName()))
            {
                throw new MapDataException("Name in text not equal to map name");
            }
        }
        catch (MapDataException e)
        {
            // Every failure, from parsing or from the name check, is reported with the expected
            // map name prefixed.
            throw new MapDataException("Error in map " +name+ ": " + e.getMessage());
        }
    }


    public void setName(String name)
    {
        mapname = name;
    }

    public void setNumCols(int nCols)
    {
        numCols = nCols;
    }
	
	public void setACL(String aclname)
	{
		acl = aclname;
	}

	public void setBackdropImage(String image)
	{
		bgImage = image;
	}

	public void setBackdropColor(String color)
	{
		bgColor = color;
	}

	public void setWidth(int w)
	{
		width = w;
	}

	public void setHeight(int h)
	{
		height = h;
	}

    public void rebuildPage()
    {
        // Regenerates pagedata from the current fields and the element list: a header line built
        // from the fields, then one line per element. Values are concatenated as they are, so a
        // null acl appears as acl="null". Underscores in attribute names become spaces here too.
        StringBuffer bf = new StringBuffer();

        ParsedElement element;

		Hashtable nvps;

        String type;
		Enumeration items;
		String propertyName;
		String newName;
        String tmpdata;

        for (int n = 0; n < elements.size(); n++)
        {
            element = (ParsedElement) elements.elementAt(n);
			nvps = element.getAttribs();

            type	= element.getType();
			items = nvps.keys();
            bf.append(type + "(");
			
			while (items.hasMoreElements()) {
				propertyName = (String)items.nextElement();
				newName = "";
				
				if (propertyName.indexOf('_') != -1) {
					newName = propertyName.replace('_', ' ');
					bf.append(newName + "=\"" + nvps.get(propertyName) + "\",");
				} else {
					bf.append(propertyName + "=\"" + nvps.get(propertyName) + "\",");
				}
			}
			
			bf.setCharAt(bf.toString().length()-1, ')');

            // The separator goes only between elements, so the text ends without a newline.
            if ((n+1) != elements.size())
                bf.append("\n");
        }

        tmpdata = bf.toString();

        pagedata = "map(name=\"" + mapname + "\",numCols=\"" + numCols + "\",bgImage=\""
                                        + bgImage + "\",bgColor=\"" + bgColor + "\",w=\""
                                        + width + "\",h=\"" + height + "\",acl=\"" + acl + "\")\n" + tmpdata;
    }

    public String getName()
    {
        return mapname;
    }

    public int getNumCols()
    {
        return numCols;
    }

	public String getBackdropImage()
    {
        return bgImage;
    }

	public String getBackdropColor()
    {
        return bgColor;
    }

	public int getWidth()
    {
        return width;
    }

	public int getHeight()
    {
        return height;
    }
	
	/**
	 * @return a Map of Map contains all entity/datasource pairs for this map
	 */
	public Map getEntityDataSourceMap() {
		return _entityDataSourceMap;
	}
	
	/** 
	 * Gets a Map which describes an entity and datasource.
	 * @param key entity/datasource key used to index all entity
	 * 	descriptions stored and maintained by this class instance.
	 * @return Map containing name value pairs for entity:\<entityName\> 
	 * 	and datasource:\<datasourceName\>
	 * @throws Exception if there are no such entity/datasource key 
	 * matching the key passed in.
 	 */
	public Map getEntityDescription(String key) throws Exception {
		// The key must be built the same way storeEntityReference builds it, through
		// Utility.generateKey(entity, datasource).
		Map description = (Map)_entityDataSourceMap.get(key);
		
		if (description == null) {
			throw new Exception("Entity datasource pair '" + key +
					"' does not exist in this map!");
		}
		
		return description;
	}
	
	/**
	 * Checks to see if an entity exists on this map.
	 * @param entity name of an entity
	 * @return true if the entity exists, false otherwise.
	 */
	public boolean checkEntity(String entity) {
		// Matches whole entity names with equals, so the comparison is case-sensitive.
		return _entityList.contains(entity);
	}

    public String getMapPage()
    {
        return pagedata;
    }

    public String getACL()
    {
        return acl;
    }

	/**
     *
     * Parses page text from string and stores it as the page data
     *
     **/
    public void setData(String page) throws MapDataException
    {
        try
        {
            // The page data, like the element list, is replaced only after a successful parse.
            parsePage(page);

            pagedata = page;

			return;
        }
        catch (Exception e)
        {
            // The detailed cause goes only to the log; the caller gets a generic message naming
            // the map.
            LogFile.println("Error in map " + getName() + ": ignored" + " - " + e.getMessage());
            throw new MapDataException("Error in map " + getName() + ": ignored");
        }
    }

    /**
     *
     * Preserves parameters of the page and updates the page text with the new data,
     * also rebuilds the page
     *
     **/
    public void setMapData(String mapdata) throws MapDataException
    {
        setMapData(mapdata, null);
    }
    
    /**
     *
     * Preserves parameters of the page and updates the pagetext with the new data,
     * also rebuilds the page
     *
     **/
    public void setMapData(String mapdata, Locale locale) throws MapDataException
    {
        String data;
		String err;

        // mapdata holds only visual lines; the header is rebuilt from the current fields, so name,
        // columns, backdrop, size and acl are kept. E.g. with name north and width 300 the text
        // starts map(name="north",numCols=... ,w="300", ...) followed by mapdata.
        data = new String(	"map(name=\"" + getName() + "\",numCols=\"" + getNumCols() + "\",bgImage=\""
                             	  + getBackdropImage() + "\",bgColor=\"" + getBackdropColor() + "\",w=\""
                             	  + getWidth() + "\",h=\"" + getHeight() + "\",acl=\"" + getACL() + "\")\n" + mapdata);

        try
        {
            parsePage(data);
            // Parsing updates the element list and entity index first; rebuildMap then stores the
            // text with underscores in visual attribute names replaced by spaces.
            pagedata = rebuildMap(data);
			return;
        }
        catch (Exception e)
        {
            err = e.getMessage();

            // Name validation errors keep their own text, whether thrown directly or wrapped as
            // "Problem with map - visual name is invalid". All other failures are logged and
            // replaced by a message from the maps bundle in the given locale, which is null when
            // called through the one-argument overload.
            if (err.indexOf("invalid") != -1)
            {
                throw new MapDataException(err);
            }

            LogFile.println("Error in map " + getName() + ": ignored" + " - " + e.getMessage());
            NCWTranslator translator = _translatorFactory.getTranslator(locale, "maps");
            String message = translator.format("errormessage.mapparsingproblem", "Error in map {0}: ignored", new Object[] { getName() });
            throw new MapDataException(message);
        }
    }
    
    public void createMapPage() throws IOException {
		if (isTransient())
			return;
		
        try
        {
            // The new page holds only the header line, ending in \n\r, and becomes pagedata before
            // the file path is checked, so pagedata changes even when writing fails.
            String page = new String("map(name=\"" + mapname + "\",numCols=\"" + numCols + "\",bgImage=\""
                             + bgImage + "\",bgColor=\"" + bgColor + "\",w=\""
                             + width + "\",h=\"" + height + "\",acl=\"" + acl + "\")\n\r");

            pagedata = page;

			String fileName = resolveMapFile(mapname, ".map").getPath();

			writeDataToFile(page, fileName);

        }
        catch(IOException e)
        {
            LogFile.println("Error saving new map file " + mapname);
            // Rethrown with the same message but without the original exception as its cause.
            throw new IOException(e.getMessage());
        }
    }
    
    /**
	 * This method performs all the encoding/decoding necessary to write a
	 * map to disk in UTF-8.
	 * 
	 * @param mapData
	 * @param fileName the path of the file to write to.
	 * @throws IOException
	 */
	private File resolveMapFile(String name, String extension) throws IOException {
		// The allowed directory is the canonical parent of mapsdir plus the extension; e.g.
		// mapsdir /data/maps/ gives /data/maps/.map, whose parent is /data/maps.
		File base = new File(mapsdir + extension).getCanonicalFile().getParentFile();
		File file = new File(mapsdir + name + extension);
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		// Canonicalising resolves .. and links, so a name like ../x that resolves to /data/x.map
		// fails the prefix test and throws. The separator added above stops /data/maps2/x.map from
		// passing against base /data/maps.
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Map file " + name + extension + " is outside the maps directory");
		}
		// The returned File keeps the path built from mapsdir, not the canonical one.
		return file;
	}

	private void writeDataToFile(String mapData, String fileName) throws IOException {
		Writer writer = null;
		
		try {
			File mapFile = new File(fileName);
			// FileOutputStream replaces any existing file content, and the text is encoded as
			// UTF-8.
			writer = new OutputStreamWriter(new FileOutputStream(mapFile), "UTF-8");
			writer.write(mapData);
			writer.flush();
		} finally {
			if (writer != null) {
				try {
					// A failure while closing is only logged, so the method returns normally once
					// the write and flush have succeeded.
					writer.close();
				} catch (IOException ioe) {
					LogFile.println("Error while closing writer for file " + fileName + "\n" +
							ioe.getMessage());
				}
			}
		}
	}

    /**
     *
     * backup the old map, create a new one and save the file page data
     *
     **/
    public void saveMapPage() throws IOException
    {
		
		if(_transient) return; // do nothing for virtual maps!
		
        LogFile.println("backing up map file " + mapname);

        // Both paths are checked before anything moves, so a name outside the maps directory
        // throws before the rename.
        File mapFile = resolveMapFile(mapname, ".map");

        File bakFile = resolveMapFile(mapname, ".bak");

        LogFile.println("Moving " + mapsdir + mapname + ".map to " + mapsdir + mapname + ".bak\n");

        // The result of renameTo is not checked, so the new file is written whether or not the
        // backup move happened.
        mapFile.renameTo(bakFile);

        try
        {
			String fileName = resolveMapFile(mapname, ".map").getPath();

            // Writes pagedata as last set by parsing, rebuildPage, setData, setMapData or
            // createMapPage.
            writeDataToFile(pagedata, fileName);
        }
        catch(IOException e)
        {
            LogFile.println("Error saving map file " + mapname);
            throw new IOException(e.getMessage());
        }
    }

    /**
     *
     * Delete this map page
     *
     **/
    public void destroy(String filename)
    {
        // The map file is not deleted but moved to its .bak name, and the transient flag is not
        // consulted; a name rejected by resolveMapFile is logged and no file is touched.
        LogFile.println("backing up map file " + filename);

        File mapFile;

        File bakFile;

        try
        {
            mapFile = resolveMapFile(filename, ".map");

            bakFile = resolveMapFile(filename, ".bak");
        }
        catch (IOException e)
        {
            LogFile.println("Error removing map " + filename + " - " + e.getMessage());
            return;
        }

        mapFile.renameTo(bakFile);

        LogFile.println("Removed map " + filename);
    }

    public boolean getDynamic()
    {
        return dynamic;
    }

    public void setDynamic(boolean dynamic)
    {
        this.dynamic = dynamic;
    }

	public String getOldMapVisual(String visualData)
    {
        // Only the name attribute of visualData is used. Returns the first element with that name
        // as text, keeping underscores in attribute names, or the empty string if nothing matches.
        ParsedElement newElement = new ParsedElement(visualData);
		ParsedElement nextElement;

        String visualName = "";
		String propertyName;
		String name;
		Enumeration enumeration;
		Hashtable nvps;
		StringBuffer sb;

        for (int i = 0; i < this.elements.size(); i++)
        {
            visualName = newElement.getStringAttrib("name", null);

            nextElement = (ParsedElement)elements.get(i);
			name = nextElement.getStringAttrib("name", null);

            if (name.equals(visualName))
            {
				sb = new StringBuffer(nextElement.getType());

				sb.append("(");

				nvps = nextElement.getAttribs();

				enumeration = nvps.keys();

				while (enumeration.hasMoreElements())
				{
					propertyName = (String)enumeration.nextElement();
					sb.append(propertyName + "=\"" + nvps.get(propertyName) + "\",");
				}

				sb.setCharAt(sb.toString().length()-1, ')');

                return sb.toString();
            }
        }

        return "";
    }

    public void deleteMapVisual(String visualData) throws MapDataException
    {
        // Removes the first element whose name matches the one in visualData, then regenerates
        // pagedata and the entity index and updates the modification time. visualName is assigned
        // inside the loop, so with an empty list the error message shows an empty name.
        ParsedElement newElement = new ParsedElement(visualData);
		ParsedElement nextElement;

        String visualName = "";
		String name;

        for (int i = 0; i < this.elements.size(); i++)
        {
            visualName = newElement.getStringAttrib("name", null);

            nextElement = (ParsedElement)elements.get(i);

            name = nextElement.getStringAttrib("name", null);

            if (name.equals(visualName))
            {
                elements.removeElement(nextElement);

                rebuildPage();
				rebuildEntities();

                mapModTime = System.currentTimeMillis();

                return;
            }
        }

        throw new MapDataException("visual " +visualName+ " was not found");
    }

    public void modifyMapVisual(String visualData) throws MapDataException
    {
        ParsedElement newElement = new ParsedElement(visualData);
		ParsedElement nextElement;

        String visualName = newElement.getStringAttrib("name", null);
		String name;

        // Every attribute in visualData, name included, is written onto the matching element, with
        // underscores in keys turned into spaces; attributes visualData leaves out keep their old
        // values, e.g. changing only w leaves the entity untouched.
        Hashtable changedAttribs = newElement.getAttribs();
		Hashtable nvps;
        Vector oldAttribs = new Vector();
		Enumeration items;
		String key;

        for (int i = 0; i < this.elements.size(); i++)
        {
            nextElement = (ParsedElement)elements.get(i);
            name = nextElement.getStringAttrib("name", null);

            if (name.equals(visualName))
            {
			nvps = nextElement.getAttribs();

			items = changedAttribs.keys();

			while (items.hasMoreElements()) {
				key = (String) items.nextElement();
				
				if (key.indexOf('_') != -1) {
					nextElement.setAttrib(key.replace('_', ' '), (String) changedAttribs.get(key));
				} else {
					nextElement.setAttrib(key, (String) changedAttribs.get(key));
				}
			}
			
			elements.set(i, nextElement);

                    rebuildPage();
					rebuildEntities();

                    mapModTime = System.currentTimeMillis();

                return;
            }
        }

        throw new MapDataException("visual " + visualName + " was not found ");
    }

    public void addMapVisual(String visualData) throws MapDataException
    {
        ParsedElement newElement = new ParsedElement(visualData);

		ParsedElement nextElement;
        String visualName;
		String name;

        // With no element list yet, the vector is created and the visual added directly. Otherwise
        // the name is validated and compared with each existing name, and a match throws. Both
        // checks run inside the loop, so they happen only when at least one element exists.
        if(elements == null)
        {
            elements = new Vector();
        }
        else
        {

            for (int i = 0; i < this.elements.size(); i++)
            {
                visualName = newElement.getStringAttrib("name", null);
                // Check the visual name for invalid characters
                if ( !Utility.validateNameString(visualName) )
                {
                    throw new MapDataException("visual name is invalid");
                }
                nextElement = (ParsedElement)elements.get(i);

                name = nextElement.getStringAttrib("name", null);

                if (name.equals(visualName))
                {
                    throw new MapDataException("visual " + visualName + " already exists");
                }
            }
        }


        // Appended last, so it becomes the final line of the rebuilt page.
        elements.add(newElement);

        rebuildPage();
		rebuildEntities();

        mapModTime = System.currentTimeMillis();
    }
	
	private void rebuildEntities() {
		
		// Clearing first drops the pairs of removed or changed visuals. Only elements with an
		// entity attribute are indexed, and a missing datasource is stored as null.
		_entityDataSourceMap.clear();
		_entityList.clear();
		
		ParsedElement nextElement;
		String entity, datasource;

		for (int i = 0; i < this.elements.size(); i++)
        {
            nextElement = (ParsedElement)elements.get(i);
			entity = nextElement.getStringAttrib("entity", null);
			datasource = nextElement.getStringAttrib("datasource", null);
			
			if (entity != null) {
				storeEntityReference(entity, datasource);
			    }
		    }
	    }
	
	/**
	 * Two visuals with the same entity and datasource share one key, so the later description
	 * replaces the earlier one; the entity list keeps each name once.
	 */
	protected void storeEntityReference(String entity, String datasource) {
		Map entityDescription = new HashMap();
		entityDescription.put("entity", entity);
		entityDescription.put("datasource", datasource);
		_entityDataSourceMap.put(Utility.generateKey(entity, datasource), entityDescription);
		if (!_entityList.contains(entity)) {
			_entityList.add(entity);
	    }
	}
}
