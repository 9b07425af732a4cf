package com.velvedex.wave.view;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The viewTable is the focal point management and storage of views.  It is a
 * wrapper for a map that contains the views.  It also uses the viewDataFormats
 * which contains the view decoders to decode different versions of views.
 * 
 */
class ViewTable {

    /**
     * Keyed by view name. Names must stay in step with each view's own name, which setName keeps
     * true.
     */
    Map _storedViews = null;

    /**
     * Iteration order of this set is unspecified. Handler choice relies on the format checks not
     * overlapping: format 1 excludes what 2 and 3 accept.
     */
    Set _viewDataFormats = null;

    /**
     * Resolved once when the class loads. It must match the directory used by the format handlers
     * and by View.
     */
    static String viewsDir = Utility.expandPath("views.directory", "%%/config/views/");

    ViewTable() {
        // A synchronized wrapper guards single calls only. Iterating over the key set, as
        // getViewsUsingAcl and getViewNames do, is not covered by it.
        _storedViews = Collections.synchronizedMap(new HashMap(89, 0.75f));
        _viewDataFormats = Collections.synchronizedSet(new HashSet(13));
        addDataFormats();
    }

    /**
     * Sets the name of an old view to a new one.
     */
    void setName(String oldViewName, String newViewName) {
        // Moves the entry to the new key. A missing old name is ignored silently. An existing view
        // under the new name is overwritten.
        View view = (View) _storedViews.get(oldViewName);
        if (view != null) {
            _storedViews.remove(oldViewName);
            view.setName(newViewName);
            _storedViews.put(newViewName, view);
        }
    }

    /**
     * Sets the order of sorting for data set.
     */
    void setOrder(String viewName, String order, String type, int sequence) {
        // An unknown view name is ignored rather than reported.
        View view = (View) _storedViews.get(viewName);
        if (view == null) {
            return;
        }
        view.setOrder(order, type, sequence);
    }

    /**
     * Returns the header fields' underlying name as array of strings. This will
     * be the field name.
     */
    String[] getFieldsAsArray(String viewName) throws NoSuchViewException {
        View view = (View) _storedViews.get(viewName);
        if (view == null) {
            throw new NoSuchViewException("No such view: " + viewName);
        }
        return view.getFieldsAsArray();
    }

    /**
     * Returns the header titles human readable names as array of strings.
     */
    String[] getTitlesAsArray(String viewName) throws NoSuchViewException {
        View view = (View) _storedViews.get(viewName);
        if (view == null) {
            throw new NoSuchViewException("No such view: " + viewName);
        }
        return view.getTitlesAsArray();

    }

    /**
     * Gets the ordering fields.
     */
    String getOrder(String viewName, int sequenceNumber) throws NoSuchViewException {
        View view = (View) _storedViews.get(viewName);
        if (view == null) {
            throw new NoSuchViewException("No such view: " + viewName);
        }
        return view.getOrder(sequenceNumber);
    }

    /**
     * Gets the ordering fields.
     */
    String[] getOrder(String viewName) throws NoSuchViewException {
        View view = (View) _storedViews.get(viewName);
        if (view == null) {
            throw new NoSuchViewException("No such view: " + viewName);
        }
        return view.getOrder();
    }

    /**
     * Gets the order field type.
     */
    String getOrderType(String viewName, int sequenceNumber) throws NoSuchViewException {
        View view = (View) _storedViews.get(viewName);
        if (view == null) {
            throw new NoSuchViewException("No such view: " + viewName);
        }
        return view.getOrderType(sequenceNumber);
    }

    /**
     * Gets the order field type.
     */
    String[] getOrderType(String viewName) throws NoSuchViewException {
        View view = (View) _storedViews.get(viewName);
        if (view == null) {
            throw new NoSuchViewException("No such view: " + viewName);
        }
        return view.getOrderType();
    }

    /**
     * Adds a set of data formats.
     */
    private void addDataFormats() {
        // Each call adds new instances. The set does not use equals on these classes, so it holds
        // exactly one of each only because this runs once, from the constructor.
        _viewDataFormats.add(new ViewFormat1());
        _viewDataFormats.add(new ViewFormat2());
        _viewDataFormats.add(new ViewFormat3());
    }

    /**
     * Adds a view to the table given the source. First argument is the source
     * location, either file path or data. Second argument used to distingquish
     * between data and file source: -- <code>false</code> means it is from raw
     * data, otherwise it is assumed to be a file path.
     * 
     * @param dataSource
     *            The location of the view, i.e. file path or view data.
     * @param useFile
     *            The flag to indicate its use in processing the location.
     * 
     * @return The name of the view added.
     */
    String addView(String dataSource, boolean useFile) {

        // Every failure, checked or not, is logged and turned into a null return. Callers must
        // test the result for null.
        try {
            if (useFile) {
                return addViewFromFile(dataSource);
            } else {
                return addViewFromString(dataSource);
            }
        } catch (Exception Ex) {
            LogFile.println("Unable to add view from data source: " + dataSource);
            return null;
        }

    }

    /**
     * Cycles through the set of handlers to determine which one is needed.
     */
    private ViewDataFormat getHandler(String titleString) throws ViewCorruptException {

        // The first handler whose checkFormat accepts the header wins. A header no handler accepts
        // is reported as a corrupt view.
        Iterator iterator = _viewDataFormats.iterator();
        ViewDataFormat handler = null;
        while (iterator.hasNext()) {
            handler = (ViewDataFormat) iterator.next();
            if (handler.checkFormat(titleString)) {
                return handler;
            }
        }

        throw new ViewCorruptException("View file corrupt");
    }

    /**
     * Gets the first line from a text file.
     */
    String getFirstLine(String fileName) throws ViewCorruptException, FileNotFoundException, IOException {

        LineNumberReader reader = null;
        FileReader fileReader = null;
        String firstLine = null;

        try {

            // The name is resolved against the views directory, so callers pass a bare file name.
            fileReader = new FileReader(viewsDir + fileName);
            reader = new LineNumberReader(fileReader);
            // Returns null for an empty file.
            firstLine = reader.readLine();

        } catch (FileNotFoundException Fnfe) {

            throw Fnfe;

        } catch (IOException IOEx) {

            throw IOEx;

        } catch (Exception Ex) {

            // Only unexpected non-IO failures become ViewCorruptException. File-not-found and IO
            // errors pass through unchanged.
            throw new ViewCorruptException("Unable to determine version type of view file");

        } finally {

            if (fileReader != null) {
                // Closing the FileReader also releases the file used by the LineNumberReader that
                // wraps it.
                fileReader.close();
            }
        }
        return firstLine;

    }

    /**
     * Adds a view from file to the collection and returns the name of the view.
     */
    String addView(String fileName) throws FileNotFoundException, IOException, ViewCorruptException {
        return addViewFromFile(fileName);
    }

    /**
     * creates a view, stores it and then writes it to file.
     */
    void addView(String viewName, String acl, String osName) throws IOException {

        // The view is stored before it is written, so an IOException from write leaves it in the
        // table but not on disk.
        View newView = new View(viewName, acl, osName);
        _storedViews.put(viewName, newView);
        newView.write();

    }

    /**
     * Saves a view.
     */
    void saveView(String viewName) throws IOException {

        View view = null;
        // A null or unknown name is a silent no-op, not an error.
        if (viewName == null) {
            return;
        }
        view = (View) _storedViews.get(viewName);
        if (view == null) {
            return;
        }

        view.write();
    }

    /**
     * Returns a list of stored view names as an array of strings.
     */
    String[] getViewNames() {
        // Returns a snapshot. Views added later are not reflected in the array.
        Set views = _storedViews.keySet();
        return (String[]) views.toArray(new String[views.size()]);
    }

    /**
     * Deletes the view from the table.
     * 
     * @throws NoSuchViewException
     *             if the view does not exists
     */
    void deleteView(String viewName) throws NoSuchViewException {
        View view = null;

        if (viewName == null) {
            throw new NoSuchViewException("No view specified to delete");
        }

        // This may trigger loading every view from disk when the table is empty. An unknown name
        // throws from getView, so the else branch below is reached only if getView returns null.
        view = getView(viewName);

        if (view != null) {
            // Order matters here: the view is destroyed, then dropped from the table, and only
            // then is its resync command created.
            view.destroy();
            _storedViews.remove(viewName);
            view.createViewResyncCommand();

        } else {

            throw new NoSuchViewException("View \"" + viewName + "\" does not exist");
        }
    }

    /**
     * Returns the list of views using the acl.
     */
    String[] getViewsUsingAcl(String aclName) {

        // A null ACL and an ACL with no matching views both return null, never an empty array.
        if (aclName == null) {
            return null;
        }

        List views = new ArrayList();
        String name = null;
        View view = null;
        Iterator iterator = _storedViews.keySet().iterator();

        while (iterator.hasNext()) {

            name = (String) iterator.next();
            view = (View) _storedViews.get(name);

            // Views whose ACL is null never match.
            if (aclName.equals(view.getAcl())) {
                views.add(view.getName());
            }
        }

        if (!views.isEmpty()) {
            return (String[]) views.toArray(new String[views.size()]);
        } else {
            return null;
        }

    }

    /**
     * Adds a view to the viewbox from file. If the version is not current,
     * writes it to a file in the latest version.
     */
    private String addViewFromFile(String fileName) throws FileNotFoundException, IOException, ViewCorruptException {
        String titleString = null;
        View newView = null;
        ViewDataFormat handler = null;

        // The first line alone decides which handler parses the file.
        titleString = getFirstLine(fileName);
        handler = getHandler(titleString);
        newView = handler.getView(fileName);

        // Older-format views are upgraded on load by rewriting them in the current format.
        if (!handler.isCurrentVersion()) {
            newView.write();
        }

        // Keyed by the name stored in the view, not by the file name.
        _storedViews.put(newView.getName(), newView);
        return newView.getName();

    }

    /**
     * Adds a view to the viewbox from string. The string is assumed to be view
     * data for a latest view.
     */
    private String addViewFromString(String dataString) throws FileNotFoundException, IOException, ViewCorruptException {

        // The false flag makes View treat the string as view data rather than a file name.
        View newView = new View(dataString, false);
        _storedViews.put(newView.getName(), newView);
        return newView.getName();

    }

    /**
     * Returns a named view from the viewbox.
     * 
     * @throws NoSuchViewException
     *             if view does not exist
     */
    View getView(String viewName) throws NoSuchViewException {

        View gotView = null;

        if (viewName == null) {
            throw new NoSuchViewException("No view specified");
        }

        // Lazy load: the first lookup against an empty table reads every view file. Once any view
        // is present, files added on disk later are not picked up here.
        if (_storedViews.size() == 0) {
            addAllViews();
        }

        gotView = (View) _storedViews.get(viewName);

        if (gotView == null) {
            throw new NoSuchViewException("No view found " + viewName);
        }

        return gotView;

    }

    /**
     * Checks to see whether a view already exists with the given name. Returns
     * <code>true</code> if name exists, otherwise false.
     */
    boolean viewExists(String viewName) {

        if (viewName == null) {
            return false;
        } else {
            // Never loads views from disk, so this can report false before the lazy load in
            // getView has run.
            return (_storedViews.get(viewName) != null);
        }

    }

    /**
     * Add all existing views to the viewbox.
     */
    void addAllViews() {

        File f = new File(viewsDir);
        String files[];
        // A missing views directory leaves the table empty without logging anything.
        if (!f.isDirectory()) {
            return;
        }

        files = f.list();

        for (int n = 0; n < files.length; n++) {

            // Backup files are skipped explicitly, even though the ".view" test below would
            // already exclude most of them.
            if (files[n].endsWith(".bak")) {
                continue;
            }

            if (files[n].endsWith(".view")) {

                try {
                    // The key is the text before the last dot. For example, "my.team.view" is
                    // stored as "my.team".
                    String name = files[n].substring(0, files[n].lastIndexOf("."));
                    View v = new View(files[n]);
                    _storedViews.put(name, v);
                } catch (FileNotFoundException fnfe) {
                    LogFile.println("Error: ViewBox: Unable to find file " + viewsDir + files[n]);
                } catch (IOException ioe) {
                    LogFile.println("Error: ViewBox: " + files[n] + " caused IOException when read");
                } catch (ViewCorruptException ioe) {
                    LogFile.println("Error: ViewBox: " + files[n] + " caused ViewCorruptException when read");
                }

            }

        }

    }

}
