/*
 * Keeps an in-memory index of resource files for each map, mirroring the subdirectories of the
 * configured resources directory, and serves it to the admin XML-RPC server, which it registers
 * with as the "resource" handler. The single instance is built when the class loads: its
 * constructor scans the disk once, filling the box with map name keys, each holding a Hashtable of
 * file name to Long size, plus a separate table of shared image files. Methods that touch the disk
 * update the matching table afterwards, so lookups such as getFileSize answer from memory only.
 * Removing or replacing a file renames it with a bak suffix instead of deleting it, and every scan
 * skips such names. The Vector-taking entry points work through batches and gather failures into
 * one returned string instead of throwing.
 */
package com.velvedex.wave.map;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.configmanager.ConfigData;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A resource box holds all the resource files on the server, keyed by the
 * map they belong to. Images common to all maps are read from the common
 * resources directory when the box is created.
 */
public class ResourceBox extends Hashtable {
	/**
	 * Instance field initializers such as resourcebase and commonImages run before this body, so
	 * init already sees both configured paths.
	 */
	private ResourceBox() {
		init();
	}

	/**
	 * Static fields initialize in textual order, so this list must be filled before instance is
	 * created below, since the constructor's scan reads it. Extensions are matched
	 * case-sensitively, so "LOGO.GIF" is not counted as a shared image.
	 */
	private static List IMAGE_EXTENSIONS = new ArrayList();
	static {
		IMAGE_EXTENSIONS.add("jpg");
		IMAGE_EXTENSIONS.add("jpeg");
		IMAGE_EXTENSIONS.add("gif");
	}
	private static ResourceBox instance = new ResourceBox();
	private static String COMMON_KEY = "__common";

	public static ResourceBox getInstance() {
		return instance;
	}

	/**
	 * Paths are built by appending a map name directly to this value, so it must end with a file
	 * separator.
	 */
	String resourcebase = WebtopProps.getInstance().getFileProperty(
			"resources.directory");
	String commonImages = WebtopProps.getInstance().getFileProperty(
			"resources.directory.common");

	/**
	 * Property keys read from each parsed item in removeResource(Vector).
	 */
	public static final String MAP_NAME = "mapName";
	public static final String RESOURCE_NAME = "name";

	/**
	 * The shared image table is rebuilt from scratch, then each map subdirectory is listed and its
	 * files recorded with their sizes. For example, entries "alpha", "alpha_bak" and "__common"
	 * yield just one map, alpha, because names ending in bak or starting with two underscores are
	 * skipped.
	 */
	public void init() {
		AutoAdminXMLRPCServer _xmlrpc = AutoAdminXMLRPCServer.getInstance();
		_xmlrpc.addHandler("resource", this);
		// Stays null when the common directory is missing, which getResources checks before
		// merging.
		_commonResources = null;
		File commonresdir = new File(commonImages);
		if (commonresdir.isDirectory()) {
			_commonResources = new HashMap(89);
			String[] resources = commonresdir.list();
			String resourceName = null;
			String extension = null;
			for (int m = 0; m < resources.length; m++) {
				resourceName = resources[m];
				// The extension is the text after the last dot, so "photo.old.jpg" gives "jpg";
				// names without a dot are ignored.
				int dotIndex = resourceName.lastIndexOf('.');
				if (dotIndex != -1) {
					extension = resourceName.substring(dotIndex + 1);
					if (IMAGE_EXTENSIONS.contains(extension)) {
						File resfile = new File(commonresdir
								+ File.separator + resourceName);
						_commonResources.put(resourceName, new Long(resfile
								.length()));
					}
				}
			}
		}
		File resdir = new File(resourcebase);
		if (!resdir.isDirectory())
			LogFile.println("No resource directory");
		else {
			String[] maps = resdir.list();
			for (int n = 0; n < maps.length; n++) {
				if (maps[n].endsWith("bak"))
					continue;
				if (maps[n].startsWith("__")) {
					continue;
				}
				Hashtable mapres = new Hashtable();
				String resourcedir = resourcebase + maps[n] + File.separator;
				File dir = new File(resourcedir);
				if (!dir.isDirectory()) {
					LogFile.println("No resource directory for map " + maps[n]
							+ " Making one!");
					// A freshly created directory is empty, so an empty table is stored and
					// listing is skipped.
					if (dir.mkdir()) {
						put(maps[n], mapres);
						continue;
					} else {
						LogFile.println("Can't make resource directory for map "
								+ maps[n]);
					}
				}
				String[] resources = dir.list();
				for (int m = 0; m < resources.length; m++) {
					if (resources[m].endsWith("bak"))
						continue;
					File resfile = new File(resourcedir + resources[m]);
					mapres.put(resources[m], new Long(resfile.length()));
				}
				put(maps[n], mapres);

			}

		}
	}
	
	/**
	 * Accepts only a single path segment, rejecting null, empty, ".", ".." and anything holding a
	 * slash, backslash or the platform separator. Example: "maps/x" and ".." fail, "alpha" passes.
	 * This keeps every path built from resourcebase plus a name inside that directory.
	 */
	private static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') == -1
				&& name.indexOf('\\') == -1
				&& name.indexOf(File.separatorChar) == -1;
	}

	/**
	 * Replaces whatever table the map had with a fresh listing of its directory. A missing
	 * directory makes list() return null, which is treated as empty, so the map still gets an
	 * entry with no files.
	 */
	private void reLoadMapResource(String mapName){
		if (!isPlainName(mapName))
			return;
		Hashtable mapres = new Hashtable();
		String resourcedir = resourcebase + mapName + File.separator;
		File dir = new File(resourcedir);	          			
		String[] resources = dir.list();
		if (resources == null)
			resources = new String[0];
		for (int m = 0; m < resources.length; m++) {
			if (resources[m].endsWith("bak"))
				continue;
			File resfile = new File(resourcedir + resources[m]);
			mapres.put(resources[m], new Long(resfile.length()));
		}
		put(mapName, mapres);
	}

	/**
	 * Reads each known map's directory from disk, not from the tables, and ignores its argument. A
	 * map is left out when its directory is empty or holds only a single .bak file; each listed
	 * file is indented by seven spaces.
	 */
	public String getList(Vector ignor) {
		String[] s = getResourceDirs();
		String title = "\nMap resources hosted on the server\n";
		StringBuffer message = new StringBuffer(title);
		message.append(Utility.appendStars());

		File dir = null;
		String[] files = null;
		for (int j = 0; j < s.length; j++) {
			dir = new File(resourcebase + File.separator + s[j]);
			files = dir.list();
			if (files == null || files.length < 1)
				continue;
			if (files.length == 1 && files[0].endsWith(".bak"))
				continue;

			message.append("\n\nMap " + s[j]);
			message.append(" contains:");
			for (int f = 0; f < files.length; f++) {
				if (files[f].endsWith(".bak"))
					continue;
				message.append("\n");
				for (int y = 0; y < 6; y++)
					message.append(" ");
				message.append(" " + files[f]);
			}
		}
		return message.toString();
	}

	public String[] getResources(String mapname) throws NoSuchMapException {
		return getResources(mapname, true);
	}

	/**
	 * Snapshots the current map names into an array and returns them sorted.
	 */
	public String[] getResourceDirs() {
		Enumeration e = keys();
		String[] dirs = new String[this.size()];
		int n = 0;
		while (e.hasMoreElements()) {
			dirs[n] = (String) e.nextElement();
			n++;
		}
		return Utility.sortStringArray(dirs);
	}

	/**
	 * Get the resources source that is resident on the server. Object to it
	 * must match name of map that these are to be used in.
	 * 
	 * @param mapname
	 *            map to associate the resources with. Their file names will be
	 *            the key of the Hashtable stored. Each key of associated
	 *            Hastable holds the size of the resource here.
	 * @param createMap
	 *            -
	 *            if true and the map doesn't exist, then a resource directory
	 *            and Hashtable associated with the map name will be created.
	 * @return String[] resource file names stored against the map name
	 */
	public String[] getResources(String mapname, boolean createMap)
			throws NoSuchMapException {
		// Invalid names are reported as unknown maps rather than being used to build a path.
		if (!isPlainName(mapname))
			throw new NoSuchMapException("No map of name " + mapname);
		if (!containsKey(mapname)) {
			if (!createMap)
				throw new NoSuchMapException("No map of name " + mapname);
			try {
				// The name was just found absent, so the exists exception is not expected here.
				setNewMapResources(mapname);
			} catch (MapExistsException mee) {
			} // wont't happen
		}
		
		// re-read the map's directory so the listing matches the disk
		reLoadMapResource(mapname);
		
		// Common names and map names go into one TreeSet, so a file present in both is listed
		// once. Example: common {logo.gif} and map {a.jpg, logo.gif} give [a.jpg, logo.gif].
		Hashtable reses = (Hashtable) get(mapname);
		Set resources = new TreeSet();
		if (_commonResources != null)
			resources.addAll(_commonResources.keySet());
		resources.addAll(reses.keySet());
		Iterator e = resources.iterator();
		String[] res = new String[resources.size()];
		int n = 0;
		while (e.hasNext()) {
			res[n] = (String) e.next();
			n++;
		}
		return Utility.sortStringArray(res);
	}

	/**
	 * Duplicate Resource files from one resource directory resource directory.
	 * Go through all resource files of map oldname and copy them to map
	 * newname. Must create the new resource directory first.
	 * 
	 * @param oldname
	 *            -
	 *            resource source map.
	 * @param newname
	 *            - resource destination map.
	 * @exception NoSuchResourceException,
	 *                NoSuchMapException, IOException.
	 */
	public void duplicateResources(String oldname, String newname)
			throws NoSuchResourceException, NoSuchMapException,
			MapExistsException, IOException {
		// Copies only the files listed in the old map's table, not whatever else is on disk, and
		// records each copy with the source file's length.
		Utility.debug(9, "Duplicating Resources: from " + oldname + " to "
				+ newname);
		if (!isPlainName(oldname) || !containsKey(oldname))
			throw new NoSuchMapException("No map of name " + oldname);
		if (!isPlainName(newname))
			throw new NoSuchMapException("No map of name " + newname);
		if (containsKey(newname)) {
			Utility.debug(1, "Resource Dir for " + newname + " exists");
			throw new MapExistsException(
					"Resource Dir for map with " + newname + " already exists");
		}
		// Creates the destination directory and table; the copy loop writes into that directory
		// and addResource needs that table.
		setNewMapResources(newname); // may throw MapExists exception.
		Hashtable reses = (Hashtable) get(oldname);
		Enumeration e = reses.keys();
		String resource2copy = null;
		while (e.hasMoreElements()) {
			resource2copy = (String) e.nextElement();
			File oldfile = new File(resourcebase + oldname + File.separator
					+ resource2copy);
			File newfile = new File(resourcebase + newname + File.separator
					+ resource2copy);
			FileInputStream from = new FileInputStream(oldfile);
			FileOutputStream to = new FileOutputStream(newfile);
			// Each file is streamed through a 4 KB buffer until read returns -1 at end of file.
			byte[] buffer = new byte[4096];
			int bytes_read;

			while ((bytes_read = from.read(buffer)) != -1) {
				to.write(buffer, 0, bytes_read);
			}
			from.close();
			to.close();

			addResource(newname, resource2copy, oldfile.length());
			Utility.debug(5, "Copied resource " + resource2copy);
		}
	}

	/**
	 * The exists check comes first, so a taken name always throws even if invalid. An invalid name
	 * or a failed mkdir is only logged and no entry is added; mkdir creates just the last level,
	 * so resourcebase must already exist.
	 */
	public void setNewMapResources(String mapname) throws MapExistsException {
		if (containsKey(mapname))
			throw new MapExistsException(
					"Resource Dir for map with " + mapname + " already exists");
		if (!isPlainName(mapname)) {
			LogFile.println("Can't make resource directory for map " + mapname);
			return;
		}
		Hashtable mapres = new Hashtable();
		String resourcedir = resourcebase + mapname + File.separator;
		File dir = new File(resourcedir);
		if (dir.mkdir()) {
			put(mapname, mapres);
		} else {
			LogFile.println("Can't make resource directory for map " + mapname);
		}
	}

	/**
	 * Answers from the map's table only; shared images from the common directory are not found
	 * here and raise NoSuchResourceException.
	 */
	public Long getFileSize(String mapname, String resname)
			throws NoSuchResourceException, NoSuchMapException {
		Long size;
		if (containsKey(mapname)) {
			Hashtable resources = (Hashtable) get(mapname);
			if (resources.containsKey(resname)) {
				size = (Long) resources.get(resname);
				return size;
			}
			throw new NoSuchResourceException("Resource " + resname
					+ " not found for map " + mapname);
		}
		throw new NoSuchMapException("No Such Map " + mapname);
	}

	/**
	 * Records a size in the table without any file I/O; duplicateResources calls it after the
	 * bytes are already copied.
	 */
	public void addResource(String mapname, String resname, long filesize)
			throws NoSuchMapException {
		LogFile.println("Add Resource " + resname + " to map " + mapname);
		if (containsKey(mapname)) {
			Hashtable resources = (Hashtable) get(mapname);
			resources.put(resname, new Long(filesize));
		} else {
			LogFile.println("no map of name " + mapname);
			throw new NoSuchMapException("No map of name " + mapname);
		}

	}

	/**
	 * Writes the bytes through Utility.addFile and then records content.length as the size. A bad
	 * resource name raises IOException before the try, while a write failure is rethrown as
	 * NoSuchMapException with the same message.
	 */
	public void addResource(String mapname, String resname, byte[] content)
			throws NoSuchMapException, IOException {
		LogFile.println("Add Resource " + resname + " to map " + mapname);
		if (!isPlainName(mapname))
			throw new NoSuchMapException("No map of name " + mapname);
		if (!isPlainName(resname))
			throw new IOException("Invalid resource name " + resname);
		try {
			Utility.addFile(resname, resourcebase, mapname, content);
			long filesize = content.length;
			Hashtable resources = (Hashtable) get(mapname);
			resources.put(resname, new Long(filesize));

		} catch (IOException ie) {
			LogFile.println(ie.getMessage());
			throw new NoSuchMapException(ie.getMessage());
		}
	}

	/**
	 * Create or replace resources of maps. If the resource exists, it is first
	 * renamed with the ".bak" extension, then a new resource file is created
	 * from the data supplied. If the map does not exist, an error is reported,
	 * else the resource file is uploaded to the map. E.g. the resource logo.jpg
	 * exists so it is renamed logo.jpg.bak and the new resource logo.jpg is
	 * uploaded.
	 * 
	 * @param fileData
	 *            is sent in the format ... [0] mapname, [1] list of resources
	 *            matching each filedata[0]
	 * @return String return string from operation
	 */
	public String createOrReplaceResource(Vector fileData) {
		String mapName = null;
		String resName = null;
		byte[] content = null;
		int idx = 0;
		StringBuffer sb = new StringBuffer();
		Vector data = null;
		for (int s = 0; s < fileData.size(); s++) {

			data = (Vector) fileData.get(s);

			mapName = (String) data.get(0);
			/* checking map validity */
			if (!ConfigData.validateData("maps", mapName)) {
				sb.append("\nCannot createOrReplace resource to map " + mapName
						+ " - map does not exist");
				continue;
				/* End - checking map validity */
			} else {
				// Loads the map's table from disk if the index has no entry yet, so the lookup
				// below finds a table.
				if(!this.containsKey(mapName)){
					reLoadMapResource(mapName);
				}
			}

			Vector resV = (Vector) data.get(1);
			for (int v = 0; v < resV.size(); v++) {
				Vector resContentV = (Vector) resV.get(v);
				resName = (String) resContentV.get(0);
				// Keeps only the last path segment, checking backslashes before slashes. Example:
				// "C:\img\logo.gif" becomes "logo.gif" and "up/a.gif" becomes "a.gif".
				idx = resName.lastIndexOf("\\");
				if (idx != -1) {
					resName = resName.substring(idx + 1);
				} else {
					idx = resName.lastIndexOf("/");
					if (idx != -1) {
						resName = resName.substring(idx + 1);
					}
				}
				content = (byte[]) resContentV.get(1);

				/* checking for existing resource */
				Hashtable resources = (Hashtable) get(mapName);
				// Only files already in the table are backed up; the backup file is kept after a
				// successful write.
				if (resources.containsKey(resName)) {
					backupResource(mapName, resName);
				}
				/* End - checking for existing resource */

				try {
					addResource(mapName, resName, content);
				} catch (NoSuchMapException nme) {
					sb.append("\nCannot createOrReplace resource to map "
							+ mapName + " - " + nme.getMessage());
					// renameTo reports failure by returning false, so this does nothing when no
					// backup was made.
					restoreResource(mapName, resName);
				} catch (IOException ie) {
					sb.append("\nCannot createOrReplace resource to map "
							+ mapName + " - " + ie.getMessage());
					restoreResource(mapName, resName);
				}
			}
		}
		if (sb.length() != 0) {
			LogFile.println("WAAPI: " + sb.toString());
			sb.insert(0, "Error");
		}
		return sb.toString();
	}// createOrReplaceResource(Vector fileData)

	/**
	 * The table is left unchanged, and the result of renameTo is not checked, so a failed rename
	 * goes unnoticed. Invalid names are ignored silently.
	 */
	public void backupResource(String mapname, String resname) {
		if (!isPlainName(mapname) || !isPlainName(resname))
			return;
		File f1 = new File(resourcebase + mapname + File.separator + resname);
		File f2 = new File(resourcebase + mapname + File.separator + resname + ".bak");
		f1.renameTo(f2);
	}

	/**
	 * Puts the .bak file back under its original name.
	 */
	public void restoreResource(String mapName, String resName) {
		if (!isPlainName(mapName) || !isPlainName(resName))
			return;
		Hashtable resources = (Hashtable) get(mapName);
		String resourcedir = resourcebase + mapName + File.separator;
		File f1 = new File(resourcedir + resName);
		File f2 = new File(resourcedir + resName + ".bak");
		f2.renameTo(f1);
		resources.remove(resName+".bak");
	}

	/**
	 * Add Resource to map
	 * 
	 * @param filedata
	 *            is sent in the format ... [0] mapname, [1] list of resources
	 *            matching each filedata[0]
	 * @return String return string from operation
	 */
	public String addResource(Vector filedata) {
		Vector data = new Vector();
		String mapName = null;
		Vector resV = new Vector();
		Vector resContentV = new Vector();
		String resName = null;
		byte[] content = null;
		int idx = 0;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < filedata.size(); i++) {
			data = (Vector) filedata.get(i);
			mapName = (String) data.get(0);
			/* checking map validity */
			if (!ConfigData.validateData("maps", mapName)) {
				sb.append("\nCannot add resource to map " + mapName
						+ " - map does not exist");
				continue;
				/* End - checking map validity */
			} else {
				if(!this.containsKey(mapName)){
					reLoadMapResource(mapName);
				}
			}
			resV = (Vector) data.get(1);
			for (int v = 0; v < resV.size(); v++) {
				resContentV = (Vector) resV.get(v);
				resName = (String) resContentV.get(0);
				idx = resName.lastIndexOf("\\");
				if (idx != -1) {
					resName = resName.substring(idx + 1);
				} else {
					idx = resName.lastIndexOf("/");
					if (idx != -1) {
						resName = resName.substring(idx + 1);
					}
				}
				content = (byte[]) resContentV.get(1);
				try {
					addResource(mapName, resName, content);
				} catch (NoSuchMapException nme) {
					sb.append("\nCannot add resource to map " + mapName + " - "
							+ nme.getMessage());
				} catch (IOException ie) {
					sb.append("\nCannot add resource to map " + mapName + " - "
							+ ie.getMessage());
				}
			}
		}
		if (sb.length() != 0) {
			LogFile.println("WAAPI: " + sb.toString());
			sb.insert(0, "Error");
		}
		return sb.toString();
	}// addResource(Vector filedata)

	/**
	 * Each element is a string parsed into an item holding a mapName property and child items that
	 * each carry a name. A failure for one child is recorded and the next child is tried, but a
	 * parse or missing-property error leaves the outer try and ends the whole batch, skipping
	 * later elements.
	 */
	public String removeResource(Vector resourcedata) {
		Nova nova = null;
		WAVEDataParser wdp = null;
		Enumeration children = null;
		String mapName = null;
		String resourceName = null;
		String data = null;
		Nova tmpNova = null;
		StringBuffer sb = new StringBuffer();
		try {
			wdp = new WAVEDataParser();
			for (int i = 0; i < resourcedata.size(); i++) {
				data = (String) resourcedata.get(i);
				nova = wdp.parseString(data);
				children = nova.getNova();
				mapName = (String) nova.getProperty(MAP_NAME);
				/* checking map validity */
				if (!ConfigData.validateData("maps", mapName)) {
					sb.append("\nCannot remove resource from map " + mapName
							+ " - map does not exist");
					continue;
					/* End - checking map validity */
				} else {
					if(!this.containsKey(mapName)){
						reLoadMapResource(mapName);
					}
				}
				while (children.hasMoreElements()) {
					try {
						tmpNova = (Nova) children.nextElement();
						resourceName = (String) tmpNova
								.getProperty(RESOURCE_NAME);
						// Only forward slashes are stripped here; a backslash path reaches
						// removeResource whole and fails the plain-name check.
						if (resourceName.indexOf("/") != -1) {
							resourceName = resourceName.substring(resourceName
									.lastIndexOf("/") + 1);
						}
						removeResource(mapName, resourceName);
					} catch (NoSuchMapException nme) {
						sb.append("\nCannot remove resource " + resourceName
								+ " from map " + mapName + " - "
								+ nme.getMessage());
					} catch (NoSuchResourceException nme) {
						sb.append("\nCannot remove resource " + resourceName
								+ " from map " + mapName + " - "
								+ nme.getMessage());
					} catch (IOException nme) {
						sb.append("\nCannot remove resource " + resourceName
								+ " from map " + mapName + " - "
								+ nme.getMessage());
					}
				}
			}
		} catch (NoSuchItemException ne) {
			sb.append("\nCannot remove resource " + resourceName
					+ " from map " + mapName + " - " + ne.getMessage());
		} catch (ParseException pe) {
			sb.append("\nCannot remove resource " + resourceName
					+ " from map " + mapName + " - " + pe.getMessage());
		}
		if (sb.length() != 0) {
			LogFile.println("WAAPI: " + sb.toString());
			sb.insert(0, "Error");
		}
		return sb.toString();
	}// removeResource(Vector filedata)

	/**
	 * Checks against the table, not the disk, then renames the file to .bak and drops its entry;
	 * the bytes stay on disk but later scans skip the name.
	 */
	public void removeResource(String mapname, String resname)
			throws NoSuchResourceException, NoSuchMapException, IOException {

		LogFile.println("Remove resource from " + mapname);
		if (isPlainName(mapname) && containsKey(mapname)) {
			Hashtable resources = (Hashtable) get(mapname);
			if (isPlainName(resname) && resources.containsKey(resname)) {
				File f1 = new File(resourcebase + mapname + File.separator
						+ resname);
				File f2 = new File(resourcebase + mapname + File.separator
						+ resname + ".bak");
				Utility.renameFile(f1, f2);
				resources.remove(resname);
			} else {
				LogFile.println(" resource not found");
				throw new NoSuchResourceException("resource not found");
			}
		} else {
			LogFile.println("No map of name " + mapname);
			throw new NoSuchMapException("No map of name " + mapname);
		}

	}

	/**
	 * The directory is renamed with a "_bak" suffix, which init skips on its next scan because the
	 * name ends in bak.
	 */
	public void removeMap(String mapname) throws NoSuchMapException,
			IOException {
		// Any exception in this block, including the NoSuchMapException thrown on its first line,
		// is caught below and only printed, so callers return normally whatever happens.
		try {
			if (!isPlainName(mapname) || !containsKey(mapname))
				throw new NoSuchMapException("No map of name " + mapname);
			File f1 = new File(resourcebase + mapname);
			File f2 = new File(resourcebase + mapname + "_bak");
			f1.renameTo(f2);
			remove(mapname);
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
	}

	/**
	 * Returns an empty string for any arguments; neither is read.
	 */
	public String getResourcePath(String mapName, String resource) {
		return "";
	}
	
	/**
	 * Shared image name to Long size, filled only by init; null when the common directory does not
	 * exist.
	 */
	private Map _commonResources;
}
