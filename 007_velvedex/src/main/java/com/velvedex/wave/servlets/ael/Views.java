/*
 * Builds a "transaction" Nova tree that describes the views available to the caller and the fields
 * of the alerts.status table, and sends it back as one Java-serialized object. doGet delegates to
 * processRequest. processRequest resolves the data source, then gathers entity views (parsed from
 * ViewBox strings) and the user's stored views into one map. Each view has its column titles
 * localised by getLocalisedViewTitles, and the field descriptors from the relational data source
 * are attached last. A failure in one view, in user-view loading or in the field lookup is logged
 * and skipped, so the rest of the tree is still returned.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncw.datasource.NCWDataSourceException;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWFieldDes;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.fvbuilder.SortColumn;
import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.VisualEntry;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ResourceBundleManager;
import com.velvedex.wave.utility.ResourceBundleSource;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.ViewBox;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Views extends AelServlet {
    /**
     * Suffixes added to view names to form map keys, so an entity view and a user view with the
     * same name are kept apart, e.g. "Default-ENTITYVIEW" and "Default-USERVIEW".
     */
    protected static final String ENTITY_VIEW = "-ENTITYVIEW";
    protected static final String USER_VIEW = "-USERVIEW";
    /**
     * Base name given to ResourceBundleManager to find the per-locale bundle of column headings.
     */
    protected static String RESOURCE_FILE_BASENAME = "columnheadings";

    /**
     * The client must read the body with an ObjectInputStream and have Nova available to
     * deserialize it. Every exception is only logged, so on failure the client receives no object
     * rather than an error status.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws IOException {
        // Runs before the body is written, because response headers can only be changed before
        // output is committed.
        setNoCache(resp);
        try {
            Nova transaction = processRequest(req, resp);
            ObjectOutputStream obos = null;
            OutputStream os = resp.getOutputStream();
            if (os != null) {
                obos = new ObjectOutputStream(new BufferedOutputStream(os));
            } else {
                Utility.debug(0,
                        "Views.processRequest() outputstream is null!");
                return;
            }
            // Serializes the whole Nova graph, so every property value stored in it must be
            // Serializable or writeObject throws, which the Throwable handler below catches.
            obos.writeObject(transaction);
            obos.flush();
            obos.close();
        } catch (IllegalStateException e) {
            Utility.printStackTrace(e);
            Utility.debug(1,
                    "Views.processRequest() caught IllegalStateException "
                    + e.getMessage());
        } catch (Throwable t) {
            Utility.printStackTrace(t);
            Utility.debug(1,
                    "Views.processRequest() caught Throwable "
                    + t.getMessage());
        }
    }

    /**
     * Returns transaction → operation(type=views, datasource) whose children are the view Novas
     * followed by one "fielddescriptors" Nova.
     */
    private Nova processRequest(HttpServletRequest req,
            HttpServletResponse resp)
            throws ServletException, IOException {
        // Must be called before any parameter is read, or the parameters are decoded with the
        // container's default charset.
        req.setCharacterEncoding("UTF-8");
        // getSession() creates a session if none exists, so a locale lookup always has a session
        // to read from.
        HttpSession session = req.getSession();
        Locale locale = I18NLocale.getLocale(session);
        String dataSourceName = req.getParameter("datasource");

        Nova transaction = new Nova("transaction");

        Nova operation = new Nova("operation");
        operation.setProperty("type", "views");
        try {
            // A missing or empty "datasource" parameter falls back to the factory default. If that
            // lookup throws, the name stays as given (null or empty) and is still written to the
            // operation.
            if (dataSourceName == null || "".equals(dataSourceName)) {
                dataSourceName = NCWDataSourceFactory.getInstance().
                        getDefaultDataSourceName();
            }
        } catch (NCWDataSourceException ndse) {
            Utility.printStackTrace(ndse);
        }
        operation.setProperty("datasource", dataSourceName);
        transaction.addNova(operation);

        // Keys are view name plus suffix, so a later put with the same key replaces the earlier
        // one. For example, two entities that share one view yield a single entry.
        HashMap viewsMap = new HashMap();

        // Several "entity" parameters may be sent. If there are none, only user views and field
        // descriptors are returned.
        String[] entityNames = req.getParameterValues("entity");
        if (entityNames != null) {
            EntityEngine entityEngine = EntityEngine.getInstance();
            ViewBox viewBox = ViewBox.getInstance();
            WAVEDataParser wdp = new WAVEDataParser();
            for (int i = 0; i < entityNames.length; i++) {
                // Each entity is handled on its own, so one unknown entity or unparsable view is
                // logged and the loop goes on.
                try {
                    String entity = entityNames[i];
                    String viewName = entityEngine.getEntityView(entity,
                            session);
                    String novaString = viewBox.getViewAsNovaString(
                            viewName);
                    // Parses the stored view text back into a Nova tree so that its column titles
                    // can be relocalised in place.
                    Nova viewNova = wdp.parseString(novaString);
                    getLocalisedViewTitles(viewNova, locale);
                    viewsMap.put(viewName + ENTITY_VIEW, viewNova);
                } catch (Exception e) {
                    Utility.debug(1, "Views.processRequest() caught exception "+e.getMessage());
                }
            }
        }

        String userName = getUserName(req, resp);
        try {
            // User views go into the same map as entity views. If getAllViews throws, no user
            // views are added but the response still goes out.
            loadUserViews(userName, viewsMap, locale);
        } catch (Exception e) {
            Utility.printStackTrace(e);
            Utility.debug(1,
                    "Views.processTransaction no user views loaded for " +
                    userName);
        }

        // Bind the views into the transaction
        if (viewsMap.size() > 0) {
            // HashMap iteration order is unspecified, so the views reach the operation in no fixed
            // order.
            Collection collection = viewsMap.values();
            for (Iterator iterator = collection.iterator(); iterator.hasNext(); ) {
                Nova nextView = (Nova) iterator.next();
                operation.addNova(nextView);
            }
        }

        Nova fieldDescriptors = new Nova("fielddescriptors");

        // Field descriptors always come from alerts.status, whatever views were requested.
        NCWTableReference tableRef = new NCWTableReference("alerts", "status");
        try {
            // If the named source is not relational, the ClassCastException is caught below, and
            // "fielddescriptors" is still attached with no children.
            NCWRelationalDataSource dataSource = (NCWRelationalDataSource)
                    NCWDataSourceFactory.getInstance().getDataSource(
                            dataSourceName);
            Nova dsFieldDescriptor = new Nova("datasource");
            dsFieldDescriptor.setProperty("name", dataSource.getName());
            fieldDescriptors.addNova(dsFieldDescriptor);

            String[] fields = dataSource.getFieldNames(tableRef);
            for (int j = 0; j < fields.length; j++) {
                NCWFieldDes fieldDes =
                        dataSource.getFieldDescriptor(new NCWFieldAddress(
                        tableRef, fields[j]));
                Nova fieldNova = new Nova("fielddescriptor");
                fieldNova.setProperty("name",
                                      fieldDes.getFieldName());
                // The field type is boxed into an Integer because Nova properties hold objects.
                fieldNova.setProperty("type",
                                      new Integer(fieldDes.getFieldType()));
                dsFieldDescriptor.addNova(fieldNova);
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

        // Added after the views, so the descriptors are always the operation's last child.
        operation.addNova(fieldDescriptors);

        return transaction;
    }

    /**
     * Changes the view in place and returns the same object. Each child of a direct "columns"
     * child has its fieldTitle replaced by the bundle text keyed by its fieldName. A null locale
     * leaves the view unchanged.
     */
    protected Nova getLocalisedViewTitles(Nova view, Locale locale) {
        if (locale != null){
            try {
                ResourceBundleManager rbm = ResourceBundleManager.getInstance();
                ResourceBundleSource rbs = rbm.getResourceBundleSource(
                        RESOURCE_FILE_BASENAME, locale);

                // Only direct children of type "columns" are scanned; deeper nesting is not
                // searched.
                for (int i = 0; i < view.getNovaCount(); i++) {
                    Nova entry = view.getNovaAt(i);
                    if (entry.getType().equals("columns")) {
                        int numColumns = entry.getNovaCount();
                        for (int j=0; j<numColumns;j++) {
                            Nova colData =  entry.getNovaAt(j);
                            // Per-column try: any exception for one column (for example, no bundle
                            // entry for its fieldName) keeps that column's existing title and
                            // moves on to the next column.
                            try {
                                String name = (String)colData.getProperty("fieldName");
                                String localizedLabel = rbs.getString(name);
                                colData.setProperty("fieldTitle",localizedLabel);

                            } catch (Exception e) {
                                Utility.debug(2,
                                        "Views.getLocalisedViewTitles() Caught exception "+
                                    e.getMessage());
                            }
                        }
                    }
                }
            } catch (MissingResourceException mre) {
                Utility.debug(5,
                        "Failed to get resource bundle:" + mre.getMessage());
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }
        return view;
    }

    /**
     * Converts each of the user's views into a "userview" Nova with
     * "columns" and "sorting" children and adds it to the map.
     */
    protected void loadUserViews(String userName, HashMap viewsMap,
                                 Locale locale) throws Exception {
        // Exceptions from getAllViews propagate to processRequest. Failures while converting a
        // single view are caught below, logged, and that view is skipped.
        View[] userViews = Utility.getAllViews(userName);
        for (int i = 0; i < userViews.length; i++) {
            View userView = userViews[i];
            try {
                Nova viewNova = new Nova("userview");
                viewNova.setProperty("datasource", userView.getOs());
                viewNova.setProperty("viewName", userView.getViewName());
                // The view type is boxed because Nova properties are objects. The datasource
                // property comes from getOs on the view.
                viewNova.setProperty("viewType", new Integer(userView.getViewtype()));

                // Add all the visual entries
                Nova columns = new Nova("columns");
                viewNova.addNova(columns);
                VisualEntry[] visEntries = userView.getVisualEntrys();
                // Columns are added in array order, and sequenceNumber is carried as a property
                // for the client to use.
                for (int j = 0; j < visEntries.length; j++) {
                    VisualEntry visEntry = visEntries[j];
                    Nova veNova = new Nova("visualEntry");
                    veNova.setProperty("fieldTitle", visEntry.getFieldTitle());
                    veNova.setProperty("fieldName", visEntry.getFieldName());
                    veNova.setProperty("fieldType", new Integer(visEntry.getFieldType()));
                    veNova.setProperty("titleJustify", visEntry.getTitleJustify());
                    veNova.setProperty("dataJustify", visEntry.getDataJustify());
                    veNova.setProperty("columnWidth", new Integer(visEntry.getColumnWidth()));
                    veNova.setProperty("sequenceNumber", new Integer(visEntry.getSequenceNumber()));
                    columns.addNova(veNova);
                }

                // Add all the sort columns
                Nova sorting = new Nova("sorting");
                viewNova.addNova(sorting);
                SortColumn[] sortCols = userView.getSortColumns();
                // Sort columns keep their own sequenceNumber, separate from the visual columns'
                // numbering.
                for (int j = 0; j < sortCols.length; j++) {
                    SortColumn sortCol = sortCols[j];
                    Nova scNova = new Nova("sortColumn");
                    scNova.setProperty("order", sortCol.getOrder());
                    scNova.setProperty("fieldName", sortCol.getFieldName());
                    scNova.setProperty("sequenceNumber", new Integer(sortCol.getSequenceNumber()));
                    sorting.addNova(scNova);
                }

                // The child here is of type "columns", so each user-set fieldTitle is overwritten
                // whenever the bundle has an entry for that fieldName.
                getLocalisedViewTitles(viewNova, locale);

                viewsMap.put(userView.getViewName() + USER_VIEW, viewNova);
            } catch (Exception e) {
                Utility.printStackTrace(e);
                LogFile.println("Views caught exception processing user" +
                        userName +
                        "'s view " + userViews[i]);
            }
        }
    }
}
