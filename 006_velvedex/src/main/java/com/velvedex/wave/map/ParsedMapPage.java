/*
 * Holds one map page: its header (name, backdrop image and colour, width, height, ACL), the
 * element lines other than the header, and the page text. The text-taking constructors, setData
 * and setMapData feed text through parsePage, which replaces the element list and rebuilds an
 * entity index of entity/datasource pairs and distinct entity names. The add, modify and delete
 * visual methods edit the element list, regenerate the text with rebuildPage, rebuild the index
 * and stamp mapModTime. createMapPage and saveMapPage write files under the maps directory checked
 * by mapFile, unless the map is transient.
 */
package com.velvedex.wave.map;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ParsedElement;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class ParsedMapPage {


	String pagename;
	String pagedata;
	/**
	 * Keyed by Utility.generateKey(entity, datasource); each value is a map with "entity" and
	 * "datasource" keys. Cleared and refilled by rebuildEntities.
	 */
	Map _entityDataSourceMap;
	/**
	 * Distinct entity names in element order, kept alongside the map so checkEntity can ignore the
	 * datasource.
	 */
	Vector _entityList;
	String mapname;
	String acl;
	String bgImage;
	String bgColor;
	/**
	 * Parsed element lines without the "map" header line; stays null after the header-only
	 * constructor until addMapVisual or a parse sets it.
	 */
	Vector elements;
	boolean _transient = false;	// used when it is known this map does not want to be saved to disc
	// mapModTime is timestamp of this map's last modification
	long mapModTime;
	int width, height;
	boolean dynamic = false;

	/**
	 * mapFile joins this prefix directly with a name and suffix, adding no separator, so a
	 * trailing separator is what places files inside the directory.
	 */
	String mapsdir = Utility.expandPath("maps.directory", "%%/config/maps/");

	/**
	 * Builds a map from header values only; nothing is parsed, so elements stays null and pagedata
	 * unset until createMapPage or addMapVisual.
	 */
	public ParsedMapPage(String name, String bgi, String bgc, int w, int h, String aclname) {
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
	* prevents this map being saved to disk.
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
	 * Called first by every constructor, since rebuildEntities clears these collections and needs
	 * them to exist.
	 */
	protected void init()
	{
		_entityDataSourceMap = new HashMap();
		_entityList          = new Vector();
	}

	public long getMapModTime() {
		return mapModTime;
	}

	public void setMapModTime(long newTime) {
		mapModTime = newTime;
	}

	/**
	 * Parse failures are printed and rethrown unchecked, so the declared checked exceptions never
	 * come from the parse itself.
	 */
	public ParsedMapPage(String mapText) throws FileNotFoundException, IOException {

		init();

		pagedata = mapText;
		mapModTime = System.currentTimeMillis();
		Utility.debug(1, "ParsedMapPage modTime constructor2= " + mapModTime);

		try {
			parsePage(pagedata);
		} catch(Exception e) {
			e.printStackTrace();
			Utility.debug(2, "Error in map ignored");
			throw new RuntimeException("Error in map ignored");
		}
	}

	/**
	 * Reads the whole file as map text; a parse failure becomes a RuntimeException naming the
	 * file, without the cause's message.
	 */
	public ParsedMapPage(File filename) throws FileNotFoundException, IOException {
		init();


		pagedata = Utility.readFile(filename.getPath());
		mapModTime = System.currentTimeMillis();
		Utility.debug(1, "ParsedMapPage modTime constructor 1= " + mapModTime);

		try {
			parsePage(pagedata);
		} catch(Exception e) {
			throw new RuntimeException("Error in map " + filename + ": ignored");
		}
	}

	/**
	 * Replaces the element list and sets the map header fields from a "map" line. A "map" line
	 * that is missing keeps the earlier header values. The list, and the entity references rebuilt
	 * from it, change only once the whole text has parsed.
	 */
	private void parsePage(String page) throws MapDataException {
		ParsedElement m;
		// Splitting on both CR and LF lets CRLF text produce no empty tokens; StringTokenizer
		// skips runs of delimiters.
		StringTokenizer st1 = new StringTokenizer(page, "\n\r");
		String tmp, type;

		Vector parsed = new Vector();

		while(st1.hasMoreTokens()) {
			tmp = st1.nextToken().trim();

			if(tmp.length() == 0 || tmp.startsWith("#"))
				continue;

			try {
				m = new ParsedElement(tmp);
				type = m.getType();

				// A map line sets every header field and reverts unspecified ones to defaults:
				// "map(name=\"x\")" gives 256 by 256, empty backdrop and a null ACL. If several
				// map lines appear, the last wins.
				if(type.equals("map")) {
					mapname = m.getStringAttrib("name", "Anonymous Map");
					bgImage = m.getStringAttrib("bgImage", "");
					bgColor = m.getStringAttrib("bgColor", "");
					width = m.getIntAttrib("w", 256);
					height = m.getIntAttrib("h", 256);
					acl = m.getStringAttrib("acl", null);
				} else {
					parsed.addElement(m);
				}
			} catch (RuntimeException re) {
				// Header fields set by an earlier map line stay changed, while the element list is
				// left as it was.
				throw new MapDataException("Problem with map - " + re.getMessage());
			}
		}

		elements = parsed;
		rebuildEntities();
	}

	// Rebuilds the given map text; map, text and line elements are kept as they are, for all other elements '_' in attribute names is replaced by ' '.
	public String rebuildMap(String page) throws MapDataException {

		ParsedElement m;
		StringBuffer sb=new StringBuffer();
		StringTokenizer st1 = new StringTokenizer(page, "\n\r");
		String tmp = "", type = "";

		Hashtable nvps = null;
		Enumeration enumeration = null;
		String propertyName = "";
		String newName = "";

		while(st1.hasMoreTokens()) {
			tmp = st1.nextToken().trim();

			if(tmp.length() == 0 || tmp.startsWith("#"))
			continue;

			try {
				m = new ParsedElement(tmp);
				type = m.getType();

				if(type.equals("map") || type.equals("text") || type.equals("line")) // just concatenate these elements with returned map-text
				sb.append(tmp+"\n");

				else { // else for these elements, unsparse the '_' from names
					// Monitor, button and icon get their opening "type(" here, any other type
					// its own name.
					if (type.equals("monitor")) sb.append("monitor(");
					else if (type.equals("button")) sb.append("button(");
					else if (type.equals("icon")) sb.append("icon(");
					else sb.append(type + "(");
	
					// Attributes come out in Hashtable key order, which need not match the order
					// in the input line.
					nvps = m.getAttribs();

					enumeration = nvps.keys();

					while (enumeration.hasMoreElements()){
						propertyName = (String)enumeration.nextElement(); // replace '_' with ' 'in propertyName
						if (propertyName.indexOf('_') != -1) {

							newName = propertyName.replace('_',' ');
							sb.append(newName+"=\""+nvps.get(propertyName)+"\",");
	
						} else sb.append(propertyName+"=\""+nvps.get(propertyName)+"\",");

					} // end of while-enumerationhasMoreElements
					// Overwrites the comma after the last attribute with the closing parenthesis:
					// icon(name="a",x="3", becomes icon(name="a",x="3"). Values are quoted as they
					// are, with no escaping.
					sb.setCharAt(sb.toString().length() - 1, ')');
					sb.append("\n");
				} // end of unsparse-'_'

			} catch(RuntimeException re) {
				throw new MapDataException("Problem with map - " + re.getMessage());
			}
		} // while hasMoreTokens
		return sb.toString();
	}



	/**
	 * Also demands that the name in the text's map line equal the given name. Text with no map
	 * line leaves mapname null, so the check fails. Parse and mismatch errors are both rethrown
	 * prefixed with the given name.
	 */
	public ParsedMapPage(String name, String page) throws MapDataException {

		init();

		pagedata = page;
		mapModTime = System.currentTimeMillis();
		Utility.debug(1, "ParsedMapPage modTime constructor 1= " + mapModTime);

		try {
			parsePage(pagedata);
			if (!name.equals(getName())) {
				throw new MapDataException("Name in text not equal to map name");
			}
		} catch(MapDataException e) {
			throw new MapDataException("Error in map " + name + ": " + e.getMessage());
		}
	}



	public void setName(String name) {
		mapname = name;
	}

	public void setACL(String aclname) {
		acl = aclname;
	}

	public void setBackdropImage(String image) {
		bgImage = image;
	}

	public void setBackdropColor(String color) {
		bgColor = color;
	}

	public void setWidth(int w) {
		width = w;
	}

	public void setHeight(int h) {
		height = h;
	}

	/**
	 * Regenerates pagedata from the current header fields and elements, unlike rebuildMap, which
	 * transforms supplied text. It needs a non-null element list. Element lines are joined by
	 * newlines with none after the last.
	 */
	public void rebuildPage()
	{
		String tmpdata;

		StringBuffer bf = new StringBuffer();

		for(int n = 0; n < elements.size(); n++) {
			ParsedElement psele = (ParsedElement)elements.elementAt(n);
			Hashtable nvps = psele.getAttribs();
			String type = psele.getType();
			Enumeration enumeration = nvps.keys();

			bf.append(type + "(");

			while (enumeration.hasMoreElements()){
				String propertyName = (String)enumeration.nextElement(); // replace '_' with ' 'in propertyName
				String newName = "";
				if (propertyName.indexOf('_') != -1) {
					newName = propertyName.replace('_',' ');
					bf.append(newName+"=\""+nvps.get(propertyName)+"\",");
				} else bf.append(propertyName+"=\""+nvps.get(propertyName)+"\",");
			}
			// Same trailing-comma replacement as in rebuildMap.
			bf.setCharAt(bf.toString().length() - 1, ')');
			if(n+1 != elements.size())
				bf.append("\n");
		}

		tmpdata = bf.toString();

		pagedata = "map(name=\"" + mapname + "\",bgImage=\"" + bgImage +
			"\",bgColor=\"" + bgColor + "\",w=\"" + width + "\",h=\"" + height +
			"\",acl=\"" + acl + "\")\n" + tmpdata;
	}

	public String getName() {
		return mapname;
	}

	public String getBackdropImage() {
		return bgImage;
	}

	public String getBackdropColor() {
		return bgColor;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}


	/**
	 * Returns a map from entity/datasource key to a map holding
	 * the "entity" and "datasource" of that pair.
	 */
	public Map getEntityDataSourceMap()
	{
		return _entityDataSourceMap;
	}


	/**
	 * Unlike getEntityDataSourceMap().get, an unknown key raises an Exception instead of yielding
	 * null.
	 */
	public Map getEntityDescription(String key)
		throws Exception
	{
		Map description;
		description = (Map)_entityDataSourceMap.get(key);

		if (description == null)
		{
			throw new Exception("Entity datasource pair '" + 
				key + "' does not exist in this map!");
		}
		else
		{
			return description;
		}
	}

	/**
	 * Matches the entity name alone, whatever its datasource.
	 */
	public boolean checkEntity(String entity)
	{
		return _entityList.contains(entity);
	}




	public String getMapPage() {
		return pagedata;
	}

	public String getACL() {
		return acl;
	}

	/**
	 * pagedata, the elements and the entity references change only if parsing succeeds.
	 */
	public void setData(String page) throws MapDataException {

		try {
			parsePage(page);
			pagedata = page;
		} catch(Exception e) {
			// Both MapDataException and any other failure are logged with their message and
			// replaced by one without it.
			LogFile.println("Error in map " + getName() + ": ignored - " + e.getMessage());
			throw new MapDataException("Error in map " + getName() + ": ignored");
		}
	}

	public void setMapData(String mapdata) throws MapDataException {

		// Puts the current header before the supplied element lines, so a client cannot change
		// name, size or ACL this way. Any map line in the supplied data is dropped.
		StringBuffer body = new StringBuffer();
		StringTokenizer lines = new StringTokenizer(mapdata, "\n\r");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			boolean isMap = false;
			try {
				// A line that fails to parse is kept, so the later parsePage fails on it and its
				// message reaches the log.
				isMap = line.trim().length() != 0 && "map".equals(new ParsedElement(line.trim()).getType());
			} catch (RuntimeException re) {
				isMap = false;
			}
			if (!isMap)
				body.append(line).append("\n");
		}
		mapdata = body.toString();
		// The header comes from the current getters, so the resulting map line restores the same
		// header values.
		String data = new String("map(name=\"" + getName() + "\",bgImage=\"" + getBackdropImage() +
				"\",bgColor=\"" + getBackdropColor() + "\",w=\"" + getWidth() + "\",h=\"" + getHeight() +
				"\",acl=\"" + getACL() +"\")\n" + mapdata);



		try {
			// Parsing happens before rebuildMap, so bad input leaves pagedata untouched, although
			// elements and the index are replaced once parsePage succeeds.
			parsePage(data);
			// Store the text with '_' in attribute names replaced by ' '.
			pagedata = rebuildMap(data);
		} catch (Exception e) {
			LogFile.println("Error in map " + getName() + ": ignored - " +
				e.getMessage());
			throw new MapDataException("Error in map " + getName() + ": ignored");
		}
	}

	/**
	 * Writes a file holding only the header line and sets pagedata to that text; the element list
	 * is not touched. For a transient map it does nothing. A name resolving outside the maps
	 * directory makes mapFile throw, and the error is logged and rethrown.
	 */
	public void createMapPage() throws IOException
	{
		if(isTransient())
		{
			return;
		}
		try
		{
			String page = new String("map(name=\"" + mapname + "\",bgImage=\"" + bgImage +
				"\",bgColor=\"" + bgColor + "\",w=\"" + width + "\",h=\"" + height +
				"\",acl=\"" + acl + "\")\n\r");
			pagedata = page;
			FileWriter f = new FileWriter(mapFile(mapname, ".map"));
			f.write(page);
			f.close();
		} catch(IOException e) {
			LogFile.println("Error saving new map file " + mapname);
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Moves the current .map file to .bak, then writes pagedata to a new .map file, so the
	 * previous content is kept as the backup. Transient maps are skipped.
	 */
	public void saveMapPage() throws IOException
	{


		try
		{
			if (!_transient)
			{
				LogFile.println("backing up map file " + mapname);
				File f1 = mapFile(mapname, ".map");
				File f2 = mapFile(mapname, ".bak");

				LogFile.println("Moving " + mapsdir + mapname +
					".map to " + mapsdir + mapname + ".bak\n");
				f1.renameTo(f2);
				FileWriter f = new FileWriter(f1);
				f.write(pagedata);
				f.close();
			}
		} catch(IOException e) {
			LogFile.println("Error saving map file " + mapname);
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Removes the named map, which need not be this one, by renaming its .map file to .bak rather
	 * than deleting it. A name that resolves outside the maps directory is logged and nothing is
	 * renamed.
	 */
	public void destroy(String filename) {
		LogFile.println("backing up map file " + filename);
		File f1;
		File f2;
		try {
			f1 = mapFile(filename, ".map");
			f2 = mapFile(filename, ".bak");
		} catch (IOException e) {
			LogFile.println("Error removing map " + filename + ": " + e.getMessage());
			return;
		}
		f1.renameTo(f2);
		LogFile.println("Removed map " + filename);
	}

	/**
	 * The base is the parent of mapsdir plus "x", e.g. "config/maps/" gives "config/maps". A name
	 * like "../other" canonicalises outside it and is rejected. Appending the separator stops a
	 * sibling such as "maps2" from passing the prefix test against "maps".
	 */
	private File mapFile(String name, String suffix) throws IOException {
		File base = new File(mapsdir + "x").getParentFile();
		if (base == null) {
			base = new File(".");
		}
		File f = new File(mapsdir + name + suffix);
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!f.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Map file is outside the maps directory: " + name);
		}
		return f;
	}
	public boolean getDynamic() {
		return dynamic;
	}
	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	/**
	 * Removes the first element whose name attribute equals the name in visualData, then
	 * regenerates pagedata and the index and stamps the time; no match raises MapDataException.
	 */
	public void deleteMapVisual(String visualData)
		throws MapDataException
	{
		ParsedElement newElement = new ParsedElement(visualData);
		String name, visualName= "";
		int i;
		
		for (i = 0; i < elements.size(); i ++)
		{
			visualName = newElement.getStringAttrib("name",null);
			ParsedElement nextElement = (ParsedElement) elements.get(i);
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

		throw new MapDataException("visual " + visualName +
			" was not found");
	}

	/**
	 * Merges rather than replaces: keys in visualData overwrite or add attributes on the first
	 * element with the same name, and attributes it omits are kept. An underscore in a key becomes
	 * a space, so font_size is stored as "font size".
	 */
	public void modifyMapVisual(String visualData)
		throws MapDataException
	{
		ParsedElement newElement = new ParsedElement(visualData);
		String name, visualName;
		int i;

		visualName = newElement.getStringAttrib("name",null);
		Hashtable changedAttribs = newElement.getAttribs();
		Vector condensedAttribs = new Vector();
		Enumeration enumeration;

	   // go through the vector of elements and find one with the correct name
		for (i = 0; i < elements.size(); i ++)
		{
			ParsedElement nextElement = (ParsedElement) elements.get(i);
			name = nextElement.getStringAttrib("name", null);

			if (name.equals(visualName)) {
				Hashtable modAttribs = nextElement.getAttribs();
				// copy the changed attributes onto the found element
				enumeration = changedAttribs.keys();

				while(enumeration.hasMoreElements()) {
					String key = (String)enumeration.nextElement();
					// Recognising underscore
					if (key.indexOf('_') != -1) {
						nextElement.setAttrib(key.replace('_',' '),(String)changedAttribs.get(key));
					} else nextElement.setAttrib(key,(String)changedAttribs.get(key));
				}

				elements.set(i, nextElement);
				rebuildPage();
				rebuildEntities();
				mapModTime = System.currentTimeMillis();
				return;
			} // end of if visualName
		} // go through next element in the list

		throw new MapDataException("visual " + visualName + " was not found ");
	}

	/**
	 * Rejects a name already used by an element and creates the list when the header-only
	 * constructor left it null.
	 */
	public void addMapVisual(String visualData)
		throws MapDataException
	{
		ParsedElement newElement = new ParsedElement(visualData);
		String visualName, name;
		int i;

		if (elements == null)
		{
			elements = new Vector();
		}
		else
		{
			for (i = 0; i < elements.size(); i ++)
			{
				visualName = newElement.getStringAttrib("name",null);
				ParsedElement nextElement = (ParsedElement) elements.get(i);
				name = nextElement.getStringAttrib("name", null);
				
				if (name.equals(visualName))
				{
					throw new MapDataException("visual " + visualName +
						" already exists");
				}
			}
		}

		elements.add(newElement);
		rebuildPage();
		rebuildEntities();
		mapModTime = System.currentTimeMillis();
	}
	
	/**
	 * Clears both collections and refills them from elements. Elements without an entity attribute
	 * are skipped; the datasource may be null.
	 */
	private void rebuildEntities()
	{
		String entity,datasource;
		
		_entityDataSourceMap.clear();
		_entityList.clear();

		for (int i = 0; i < elements.size(); i ++)
		{
			ParsedElement nextElement = (ParsedElement) elements.get(i);
			entity = nextElement.getStringAttrib("entity", null);
			datasource = nextElement.getStringAttrib("datasource", null);
			if (entity != null)
			{
				storeEntityReference(entity, datasource);
			}
		}
	}
	
	/**
	 * One entity under two datasources gives two map entries but a single list entry; a repeated
	 * pair overwrites its earlier map entry.
	 */
	protected void storeEntityReference(
		String entity,
		String datasource)
	{
		Map entityDescription = new HashMap();
		entityDescription.put("entity", entity);
		entityDescription.put("datasource", datasource);
		_entityDataSourceMap.put(Utility.generateKey(entity, datasource), entityDescription);
		
		if (!_entityList.contains(entity))
		{
			_entityList.add(entity);
		}
	}
}
