/*
 * Maps a configuration store onto the file system. Each namespace and path name is a directory
 * under a base directory, and each stored object is a file named key + "." + type that holds raw
 * bytes. setProperties must run first, since it sets the base directory that all other methods
 * resolve against. Reads, writes and removals find the directory with getStoreDirectory and the
 * object file with getStoreObjectFile. Before touching disk, checkWithin confirms that the
 * canonical paths stay inside the base and the store.
 */
package com.velvedex.ncw.configstore;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.WebtopProps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Properties;

class FilestoreAccessGateway implements StoreAccessGateway {

	static final String STORE_BASE_DIRECTORY =
		"/etc/webtop/configstore/";

	/**
	 * All store paths are resolved beneath this directory, so setProperties must have succeeded
	 * before any other call.
	 */
	File _baseDirectory;

	/**
	 * @see com.velvedex.ncw.configstore.StoreAccessGateway#setProperties(Properties)
	 */
	public void setProperties(Properties props)
		throws StoreAccessGatewayException {
		String base = props.getProperty("filestore.base");
		if (base == null) {
			_baseDirectory = getDefaultStoreBase();
		}
		else {
			_baseDirectory = new File(base);
		}
		// Rejects a base that is missing or is a plain file, so later lookups never start from an
		// absent root.
		if (
			(!_baseDirectory.exists())
				|| (!_baseDirectory.isDirectory())) {
			throw new StoreAccessGatewayException(
				"FileAccessGateway failed because directory doesn't exist: "
					+ _baseDirectory.getAbsolutePath());
		}
	}

	/**
	 * @see com.velvedex.ncw.configstore.StoreAccessGateway#children(String, String)
	 */
	public String[] children(String nameSpace, String pathName)
		throws StoreAccessGatewayException {
		// Only subdirectory names are returned, and a missing store yields an empty array rather
		// than an error.
		ArrayList results = new ArrayList();
		File store = getStoreDirectory(nameSpace, pathName, false);
		if (store.exists()) {
			File[] files = store.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					results.add(files[i].getName());
				}
			}
		}
		return (String[]) results.toArray(new String[results.size()]);
	}

	/**
	 * @see com.velvedex.ncw.configstore.StoreAccessGateway#keys(String, String)
	 */
	public StoreObjectKey[] keys(String nameSpace, String pathName)
		throws StoreAccessGatewayException {
		ArrayList results = new ArrayList();
		File store = getStoreDirectory(nameSpace, pathName, false);
		if (store.exists()) {
			File[] files = store.listFiles();
			for (int i = 0; i < files.length; i++) {
				// Only regular files become keys. createStoreObjectKey returns null for a file
				// name with no usable extension, so such files are skipped.
				if (files[i].isFile()) {
					StoreObjectKey key =
						createStoreObjectKey(nameSpace, pathName, files[i].getName());
					if (key != null) {
						results.add(key);
					}
				}
			}
		}
		return (StoreObjectKey[]) results.toArray(new StoreObjectKey[results.size()]);
	}

	/**
	 * @see StoreAccessGateway#get(String, String, String, String)
	 */
	public byte[] get(String nameSpace, String pathName, String key, String type)
		throws StoreAccessGatewayException {
		File store = getStoreDirectory(nameSpace, pathName, false);
		File storeObject = getStoreObjectFile(store, key, type);
		// Stops a key or type such as "../x" from resolving to a file outside the store directory.
		checkWithin(store, storeObject);
		if (storeObject.exists() && (!storeObject.isDirectory())) {
			FileInputStream fileIS = null;
			FileChannel fileChannel = null;
			ByteBuffer fileData = null;
			try {
				fileIS = new FileInputStream(storeObject);
				fileChannel = fileIS.getChannel();
				// The buffer is sized once from the channel size, and its whole backing array is
				// returned, so the result length is the file size at open time.
				fileData = ByteBuffer.allocate((int) fileChannel.size());
				fileChannel.read(fileData);
			}
			catch (IOException ioe) {
				throw new StoreAccessGatewayException(
					"IO error reading store object - "
						+ storeObject.getAbsolutePath()
						+ ":"
						+ ioe.getMessage(),
					ioe);
			}
			finally {
				if (fileChannel != null) {
					try {
						fileChannel.close();
					}
					catch (IOException ignore) {
					}
				}
				if (fileIS != null) {
					try {
						fileIS.close();
					}
					catch (IOException ignore) {
					}
				}
			}
			if (fileData == null) {
				return null;
			}
			return fileData.array();
		}
		else {
			// A missing object, or one that is a directory, gives null rather than an exception.
			return null;
		}
	}

	/**
	 * @see StoreAccessGateway#put(String, String, String, String, byte[])
	 */
	public void put(
		String nameSpace,
		String pathName,
		String key,
		String type,
		byte[] b)
		throws StoreAccessGatewayException {
		// Passing true creates the namespace and path directories on demand, so the first put into
		// a new path needs no setup.
		File store = getStoreDirectory(nameSpace, pathName, true);
		File storeObject = getStoreObjectFile(store, key, type);
		checkWithin(store, storeObject);
		if (storeObject.isDirectory()) {
			throw new StoreAccessGatewayException(
				"Store object is already directory - "
					+ storeObject.getAbsolutePath());
		}
		FileOutputStream fileOS = null;
		FileChannel fileChannel = null;
		ByteBuffer fileData = null;
		try {
			// FileOutputStream truncates an existing file, so a put replaces the object's whole
			// content.
			fileOS = new FileOutputStream(storeObject);
			fileChannel = fileOS.getChannel();
			fileData = ByteBuffer.wrap(b);
			fileChannel.write(fileData);
		}
		catch (IOException ioe) {
			throw new StoreAccessGatewayException(
				"IO error writing store object - "
					+ storeObject.getAbsolutePath()
					+ ":"
					+ ioe.getMessage(),
				ioe);
		}
		finally {
			if (fileChannel != null) {
				try {
					fileChannel.close();
				}
				catch (IOException ignore) {
				}
			}
			if (fileOS != null) {
				try {
					fileOS.close();
				}
				catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * @see com.velvedex.ncw.configstore.StoreAccessGateway#removeStore(String, String)
	 */
	public void removeStore(String nameSpace, String pathName)
		throws StoreAccessGatewayException {
		File store = getStoreDirectory(nameSpace, pathName, false);
		if (store.exists()) {
			// Recurses into each subdirectory first, building its path by appending the child name
			// and a trailing "/". A directory must be empty before File.delete can remove it.
			String[] stores = children(nameSpace, pathName);
			for (int i = 0; i < stores.length; i++) {
				removeStore(nameSpace, pathName + stores[i] + "/");
			}
			StoreObjectKey[] keys = keys(nameSpace, pathName);
			for (int i = 0; i < keys.length; i++) {
				remove(nameSpace, pathName, keys[i].getKey(), keys[i].getType());
			}
		}
		// This runs even when the store did not exist; delete then returns false and the exception
		// is thrown.
		if (!store.delete()) {
			throw new StoreAccessGatewayException(
				"Couldn't remove store: " + store.getAbsolutePath());
		}
	}

	/**
	 * @see com.velvedex.ncw.configstore.StoreAccessGateway#remove(String, String, String, String)
	 */
	public void remove(String nameSpace, String pathName, String key, String type)
		throws StoreAccessGatewayException {
		File store = getStoreDirectory(nameSpace, pathName, true);
		File storeObject = getStoreObjectFile(store, key, type);
		checkWithin(store, storeObject);
		// Removing an absent object does nothing. Only a failed delete of an existing file throws.
		if (storeObject.exists()) {
			if (!storeObject.delete()) {
				throw new StoreAccessGatewayException(
					"Couldn't remove store object: " + storeObject.getAbsolutePath());
			}
		}
	}

	private File getDefaultStoreBase() {
		String nchome = WebtopProps.getInstance().getProperty("nchome");
		if (nchome == null) {
			LogFile.println(
				"Unable to locate base for webtop, configuration store will be unaccessable");
		}
		String base = nchome + STORE_BASE_DIRECTORY;
		File baseDir = new File(base);
		assert (baseDir != null);
		return baseDir;
	}

	/**
	 * Resolves base/group/nameSpace; callers pass the namespace as group and the path name as
	 * nameSpace. With create set, missing directories are built, and an existing non-directory at
	 * that path throws.
	 */
	private File getStoreDirectory(String group, String nameSpace, boolean create)
		throws StoreAccessGatewayException{
		File store = new File(_baseDirectory, group);
		store = new File(store, nameSpace);
		checkWithin(_baseDirectory, store);
		if (create && !store.exists()) {
			createStoreDirectory(store);
		}
		if (store.exists() && !store.isDirectory()) {
			throw new StoreAccessGatewayException(
				"Store is not a directory - " + store.getAbsolutePath());
		}
		return store;
	}

	private void checkWithin(File parent, File child)
		throws StoreAccessGatewayException {
		try {
			// Canonical paths resolve ".." segments and symbolic links, so the comparison is made
			// on the real locations.
			String parentPath = parent.getCanonicalPath();
			String childPath = child.getCanonicalPath();
			// The trailing separator makes the prefix test match whole path components. With base
			// "/data/store", "/data/store/a" passes but "/data/storeX" fails, and the base itself
			// passes through the equals check.
			String prefix = parentPath.endsWith(File.separator)
				? parentPath
				: parentPath + File.separator;
			if (!childPath.equals(parentPath) && !childPath.startsWith(prefix)) {
				throw new StoreAccessGatewayException(
					"Store path outside of store base - " + child.getAbsolutePath());
			}
		}
		catch (IOException ioe) {
			throw new StoreAccessGatewayException(
				"IO error resolving store path - "
					+ child.getAbsolutePath()
					+ ":"
					+ ioe.getMessage(),
				ioe);
		}
	}

	private File getStoreObjectFile(File store, String key, String type) {
		File storeObject = new File(store, key + "." + type);
		return storeObject;
	}

	private void createStoreDirectory(File store)
		throws StoreAccessGatewayException {
		// Creates missing ancestors first, from the top down, because File.mkdir creates only one
		// level.
		File parent = store.getParentFile();
		if (!parent.exists()) {
			//recursively create parent
			createStoreDirectory(parent);
		}
		if (!store.exists()) {
			if (!store.mkdir()) {
				throw new StoreAccessGatewayException(
					"Store directory not created - " + store.getAbsolutePath());
			}
		}
	}

	private StoreObjectKey createStoreObjectKey(
		String group,
		String nameSpace,
		String fileName) {
		StoreObjectKey key = null;
		// Splits at the last dot, so "app.config.xml" gives name "app.config" and type "xml".
		// "README" and "notes." give null, because there is either no dot or nothing after it.
		int index = fileName.lastIndexOf('.');
		if ((index > -1) && (index + 1 < fileName.length())) {
			String type = fileName.substring(index + 1);
			String name = fileName.substring(0, index);
			key = new StoreObjectKey(group, nameSpace, name, type);
		}
		return key;
	}
}
