/*
 * Client-side handle on one node of a namespace's store tree, which passes every read and write to
 * a StoreAccessGateway under its normalised path. Values are encoded either as Java properties
 * text or as Nova text in the charset named by "file.encoding.charset", and each format is kept
 * under its own type string. Paths are normalised by massagePath so they always begin and end with
 * "/" and are resolved relative to the current store. Reads swallow errors and return null or
 * empty arrays, while writes and removals throw.
 */
package com.velvedex.ncw.configstore;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.Parser;
import com.velvedex.ncoweb.nova.Storer;
import com.velvedex.ncoweb.nova.UnknownFormatException;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.jxpath.JXPathContext;

/**
 *
 * This is the implementation that ties all other classes together
 * for usage by the Client.
 *
 */
public class Store {
    public static final String TYPE_PROPERTIES = "properties";
    public static final String TYPE_NOVA = "nova";

    /**
     * The root comes from StoreFactory, and getStore resolves the path relative to that root.
     */
    public static Store getRoot(String nameSpace) {
	return StoreFactory.getInstance().getRootStore(nameSpace);
    }

    public static Store getStore(String nameSpace, String pathName) {
	return getRoot(nameSpace).getStore(pathName);
    }

    /**
     * Last non-empty path element, computed once and then cached: "/a/b/" gives "b", and the root
     * "/" gives "".
     */
    public String getName() {
	if (_name == null) {
	    String tmp = "";
	    StringTokenizer st = new StringTokenizer(_pathName, "/");
	    while (st.hasMoreTokens()) {
		tmp = st.nextToken();
	    }

	    synchronized(this) {
		_name = tmp;
	    }
	}

	return _name;
    }

    /**
     * Returns null both when the key has no properties entry and when reading or parsing fails,
     * because those errors are swallowed without being reported.
     */
    public Properties getProperties(String key) {
	Properties props = null;

	try {
	    byte[] data = _storeAccess.get(_nameSpace, _pathName, key,
					   TYPE_PROPERTIES);

	    if (data != null) {
		Properties p = new Properties();
		p.load(new ByteArrayInputStream(data));

		props = p;
	    }
	} catch (StoreAccessGatewayException sage) {
	} catch (IOException ioe) {
	}

	return props;
    }

    /**
     * Decodes with the same configured charset that putNova encodes with, so text survives the
     * round trip. Gateway and parse errors are printed and null is returned.
     */
    public Nova getNova(String key) {
	Nova nova = null;

	try {
	    byte[] data = _storeAccess.get(_nameSpace, _pathName, key,
					   TYPE_NOVA);

	    if (data != null) {
		String charset =
		    WebtopProps.getInstance().getProperty("file.encoding.charset");

		ByteArrayInputStream instream = new ByteArrayInputStream (data);

	 	InputStreamReader reader=
	 	    new InputStreamReader (instream, charset);
                Parser p = new Parser();
                 nova = p.parseReader (reader);
       }
	} catch (StoreAccessGatewayException sage) {
	    Utility.printStackTrace(sage);
	} catch (UnknownFormatException ufe) {
	    Utility.printStackTrace(ufe);
	} catch (ParseException pe) {
	    Utility.printStackTrace(pe);
	} catch (UnsupportedEncodingException uee) {
            Utility.printStackTrace(uee);
	}

	return nova;
    }

    public void putProperties(String key, Properties props)
	throws StoreAccessGatewayException, IOException {

	ByteArrayOutputStream out = new ByteArrayOutputStream();
	// Properties.store writes ISO 8859-1 text with a comment header naming the key.
	props.store(out, " Config Store File - " + key);

	_storeAccess.put(_nameSpace, _pathName, key,
	    TYPE_PROPERTIES, out.toByteArray());
    }

    public void putNova(String key, Nova nova)
	throws StoreAccessGatewayException, IOException {

	try {
	    String charset = WebtopProps.getInstance().getProperty("file.encoding.charset");

	    Storer s = new Storer();
	    String novaString = s.storeString(nova);

	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    out.write(novaString.getBytes (charset));

	    _storeAccess.put(_nameSpace, _pathName, key,
			TYPE_NOVA, out.toByteArray());

	} catch (UnknownFormatException ufe) {
	    Utility.printStackTrace(ufe);
	    IOException ioe = new IOException(ufe.toString());
	    ioe.initCause(ufe);
	    throw ioe;
	}
    }

    public void removeProperties(String key)
	throws StoreAccessGatewayException {

	_storeAccess.remove(_nameSpace, _pathName, key, TYPE_PROPERTIES);
    }

    public void removeNova(String key)
	throws StoreAccessGatewayException {

	_storeAccess.remove(_nameSpace, _pathName, key, TYPE_NOVA);
    }

    /**
     * Removes this store's values and every descendant store through the gateway; this object
     * keeps its path afterwards.
     */
    public void remove() throws StoreAccessGatewayException {
	_storeAccess.removeStore(_nameSpace, _pathName);
    }

    /**
     * JXPath evaluates the query against this Store as a JavaBean, so getters such as getStores
     * and getStoreObjects become properties the query can navigate.
     */
    public Iterator query(String xPathQuery) {
	JXPathContext context = JXPathContext.newContext(this);
	return context.iterate(xPathQuery);
    }

    /**
     * The path is always relative to this store, even when it starts with a slash. On "/a/",
     * getStore("b\\c") gives "/a/b/c/", and getStore("") or getStore("/") returns this same
     * object.
     */
    public Store getStore(String pathName) {
	String fullPath = massagePath(pathName);

	return (fullPath.equals(_pathName)) ? this :
	    new Store(_storeAccess, _nameSpace, fullPath);
    }

    public String[] getChildrenNames() {
	String[] names = null;
	try {
	    names = _storeAccess.children(_nameSpace, _pathName);
	} catch (Exception e) {
            Utility.printStackTrace(e);
	    names = new String[0];
	}

	return names;
    }

    public Store[] getStores() {
	String[] children = getChildrenNames();
	Store[] stores = new Store[children.length];

	for (int i=0; i<children.length; i++) {
	    // Child names are single path elements, so each resolves to a direct child of this store.
	    stores[i] = getStore(children[i]);
	}

	return stores;
    }

    public StoreObjectKey[] getStoreKeys() {
	StoreObjectKey[] keys = null;
	try {
	    keys = _storeAccess.keys(_nameSpace, _pathName);
	} catch (Exception e) {
	    keys = new StoreObjectKey[0];
	}

	return keys;
    }

    public StoreObject[] getStoreObjects() {
	StoreObjectKey[] keys = getStoreKeys();
	StoreObject[] objects = new StoreObject[keys.length];
	for (int i=0; i<keys.length; i++) {
	    objects[i] = new StoreObject(this, keys[i]);
	}

	return objects;
    }

    Store(StoreAccessGateway storeAccess, String nameSpace,
	String pathName) {

	_storeAccess = storeAccess;
	_nameSpace = nameSpace;
	// _pathName is still null at this point, so massagePath resolves against "/": "a/b" becomes
	// "/a/b/".
	_pathName = massagePath(pathName);
    }

    private String massagePath(String pathName) {
	String currentPath =
		(_pathName != null) ? _pathName : "/";

	StringBuffer sb = new StringBuffer(currentPath);
	// Consecutive separators give no empty tokens, so "a//b" yields two elements; each element,
	// including "." or "..", is appended as it stands.
	StringTokenizer st = new StringTokenizer(pathName, "/\\");

	while (st.hasMoreTokens()) {
	    // Both forward and back slashes separate path elements
	    sb.append(st.nextToken());
	    sb.append("/");
	}

	return sb.toString();
    }

    private StoreAccessGateway _storeAccess;
    private String _nameSpace;
    private String _pathName;
    /**
     * Lazily computed name; see getName.
     */
    private String _name;
}
