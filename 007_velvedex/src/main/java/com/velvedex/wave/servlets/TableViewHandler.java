/*
 * Turns a table request for one map entity into an HTML fragment wrapped in a
 * TableViewHandlerResponse. getTableView first checks that the map and entity names are present
 * and that the user may see the map. It then resolves the named or default data source, finds the
 * entity's view and checks view access. Next, getData builds a filtered query and fetches the
 * rows, and getTable passes those rows and the view's column titles and field names to
 * TableViewRenderer. Each refusal or lookup failure returns a translated message in place of a
 * table, while unexpected rendering errors are logged and yield null.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.ncw.perfmetrics.ClockCard;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.entity.AlertData;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.EntityException;
import com.velvedex.wave.entity.NoSuchEntityException;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.map.MapBox;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.NoSuchViewException;
import com.velvedex.wave.view.View;
import com.velvedex.wave.view.ViewBox;
import com.velvedex.wave.view.VisualEntry;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * All members are static, so the handler keeps no per-request state. Everything it needs travels
 * in the TableViewHandlerRequest or comes from the shared singletons below.
 */
class TableViewHandler {


    /**
     * These singletons are fetched once at class load and shared by every request that this
     * handler serves.
     */
    static ACLManager aclmanager = ACLManager.getInstance();
    static MapBox mapbox = MapBox.getInstance();
    static ViewBox viewbox = ViewBox.getInstance();
    static EntityEngine ee = EntityEngine.getInstance();
    /**
     * A system property can replace this HTML template, and it is also the fallback when the
     * translator has no entry for the key. MessageFormat puts the HTML-escaped data source name
     * into {0}.
     */
    static final String DATASOURCE_UNAVAILABLE_STRING =
            System.getProperty("datasource.message.unavailable",
            "<center>\n<img src=\"../images/warning.gif\" alt=\"Warning\">\n<p>Unable to display requested data. ObjectServer <b>{0}</b> is currently unavailable.\n</center>");
    static final String DATASOURCE_UNKNOWN_STRING =
            System.getProperty("datasource.message.unknown",
            "<center>\n<img src=\"../images/warning.gif\" alt=\"Warning\">\n<p>Unable to display requested data. ObjectServer <b>{0}</b> is not configured in this system.\n</center>");
    static final String INVALID_ENTITY = "<EM>The filter for this entity is invalid.</EM>";
    static final String NO_SUCH_ENTITY = "<EM>No entity exists with this name.</EM>";


    /**
    * @param theTableViewHandlerRequest,locale
    * @see com.velvedex.wave.servlets.TableViewHandlerRequest
    */
    public static final TableViewHandlerResponse getTableView(
            TableViewHandlerRequest theTableViewHandlerRequest,
            Locale locale) {
        // The locale argument is not used; translation follows the locale held by the request
        // itself.
        return getTableView(theTableViewHandlerRequest);
    }

    /**
    * handles a request to retrieve data for a TableView.
    * @param theTableViewHandlerRequest
    * @see com.velvedex.wave.servlets.TableViewHandlerRequest
    * @see com.velvedex.wave.servlets.TableViewHandlerResponse
    */
    public static final TableViewHandlerResponse getTableView(
            TableViewHandlerRequest theTableViewHandlerRequest) {
        // Every message built below comes from this translator, which uses the request's locale
        // and the "tableviewhandler" bundle.
        NCWTranslator translator =
                NCWTranslatorFactory.getInstance().getTranslator(theTableViewHandlerRequest
                .getLocale(), "tableviewhandler");
        if (Utility.debug()) {
            Utility.debug(20,
                    new StringBuffer().append("Entered Table View with data:").append(theTableViewHandlerRequest
                    .getCommandData()).toString());
        }
        String line = translator.str("tableviewhandler.inaccessiblemap",
                "Inaccessible Map");
        String mapname = theTableViewHandlerRequest.getMapName();
        String entityname = theTableViewHandlerRequest.getEntityName();
        String username =
                theTableViewHandlerRequest.getUserName();
        String dataSourceName = theTableViewHandlerRequest.getDataSourceName();
        NCWConnectionSessions connectionSessions =
                theTableViewHandlerRequest.getConnectionSessions();
        // Both names come from the "map/entity/..." command data; if either is missing, control
        // drops to the "Incorrectly formatted data" message.
        if ((mapname != null) && (entityname != null)) {
            if (Utility.debug()) {
                Utility.debug(20,
                        new StringBuffer().append("Mapname:").append(mapname).toString());
                Utility.debug(20,
                        new StringBuffer().append("Entityname:").append(entityname).toString());
            }
            // Map access is checked before any data source lookup, so a refused user never
            // triggers a query.
            if (mapbox.accessible(username, mapname)) {
                NCWDataSource dataSource = null;
                // The timing job ends in the finally block of the lookup try, which also runs on
                // normal completion, so the measured time covers data retrieval but not rendering.
                ClockCard tvcard =
                        new ClockCard("TableView data retieval");
                String tvid = "getdata";
                tvcard.startJob(tvid);
                try {
                    NCWDataSourceFactory dsf =
                            NCWDataSourceFactory.getInstance();
                    // A null or empty name selects the default data source; for example, "" gives
                    // dsf.getDefaultDataSource().
                    if (dataSourceName != null &&
                            !"".equals(dataSourceName)) {
                        dataSource = dsf.getDataSource(dataSourceName);
                    }
                    else {
                        dataSource = dsf.getDefaultDataSource();
                    }
                }
                catch (Exception osFE) {
                    Object[] args =
                            { escapeHtml(dataSourceName) };
                    tvcard.endJob(tvid);
                    tvcard.closeCard();
                    return new TableViewHandlerResponse(MessageFormat.format(translator.str("datasource.message.unknown",
                            DATASOURCE_UNKNOWN_STRING), args));
                }
                // A null data source from the factory is handled the same way as one that reports
                // itself unavailable.
                if ((dataSource != null) && dataSource.isInAvailable()) {
                    String viewname;
                    List data;
                    try {
                        // The entity's view is resolved first so that view permission can be
                        // checked before querying; a null or missing entity surfaces through the
                        // catch blocks below.
                        viewname = ee.getEntityView(entityname, null);
                        if (viewbox.accessible(username, viewname)) {
                            data = getData(viewname, entityname,
                                    username, dataSource,
                                    connectionSessions);
                        }
                        else {
                            return unableToAccessView(username, viewname,
                                    theTableViewHandlerRequest.getLocale());
                        }
                    }
                    catch (NoSuchEntityException nsee) {
                        line = translator.str("entity.message.nosuchentity",
                                "<EM>No entity exists with this name.</EM>");
                        return new TableViewHandlerResponse(
                        new StringBuffer().append(line).append(" ").append(escapeHtml(entityname)).toString());
                    }
                    catch (EntityException EE) {
                        line = translator.str("entity.message.invalid", "<EM>The filter for this entity is invalid.</EM>");
                        return new TableViewHandlerResponse(line);
                    }
                    catch (Exception e) {
                        line = translator.str("tableviewhandler.exception",
                                "Unable to process request. An Exception has occurred.");
                        // A stack trace is printed only for unexpected exceptions; the entity
                        // errors above are treated as user-facing conditions.
                        Utility.printStackTrace(e);
                        return new TableViewHandlerResponse(line);
                    }
                    finally {
                        tvcard.endJob(tvid);
                        tvcard.closeCard();
                    }
                    try {
                        // The resolved source's getName() is passed on rather than the requested
                        // name, so the default source is named correctly when none was given.
                        TableViewHandlerResponse tvhr = getTable(data, viewname, theTableViewHandlerRequest, dataSource
                                .getName(), theTableViewHandlerRequest.getLocale());
                        tvcard.endJob(tvid);
                        tvcard.closeCard();
                        return (tvhr);
                    }
                    catch (NoSuchViewException e) {
                        LogFile.println("TableViewHandler.getTableView() caught NoSuchViewException");
                    }
                    catch (Exception e) {
                        if (Utility.debug()) {
                            Utility.printStackTrace(e);
                        }
                        LogFile.println("TableViewHandler.getTableView() caught Exception");
                    }
                    tvcard.endJob(tvid);
                    tvcard.closeCard();
                    return null;
                } else { // else datasource unavailable
                    // The requested name is shown, which is null when the default source was used;
                    // MessageFormat then renders "null".
                    Object[] args =
                            { escapeHtml(dataSourceName) };
                    tvcard.endJob(tvid);
                    tvcard.closeCard();
                    return new TableViewHandlerResponse(MessageFormat.format(translator.str("datasource.message.unavailable",
                            DATASOURCE_UNAVAILABLE_STRING), args));
                }
            } else {
                // Passing the raw username lets the helper choose between a login prompt for null
                // and a refusal naming the user.
                return unableToAccessMap(username, mapname,
                        theTableViewHandlerRequest.getLocale());
            }
        } else {
            line = translator.str("tableviewhandler.incorrectlyformattedata", "Incorrectly formatted data");
        }
        return new TableViewHandlerResponse(line);
    }

    /**
    * Composes the table as a String, and returns it wrapped in a 
    * TableViewHandlerResponse.
    * @param data
    * @param viewname
    * @return A TableViewHandlerResponse containing the data in the requested format.
    * @exception NoSuchViewException
    * @see com.velvedex.wave.servlets.TableViewHandlerResponse;
    */
    private static final TableViewHandlerResponse getTable(List data, String viewname, TableViewHandlerRequest theRequest, String dataSource, Locale locale) throws NoSuchViewException {
        StringBuffer linebuffer = null;
        // we get a list of rows containing the data.
        int noOfLines = data.size();
        // we then construct a string, using the view, and return this
        View view = ViewBox.getInstance().getView(viewname);
        TableViewSummary summary = null;
        TableViewHandlerResponse response = null;
        int maxRows = theRequest.getMaxRows();
        boolean clipped = false;
        // Rows are clipped only when maxRows is positive and below the row count. With 500 rows
        // and maxRows 100, noOfLines becomes 100 and clipped is true; with maxRows -1 or 0, all
        // 500 rows stay.
        if ((maxRows < noOfLines) && (maxRows > 0)) {
            noOfLines = maxRows;
            clipped = true;
        }
        int noOfCols;
        if (noOfLines != 0) {
            // The column count is read from the first row, which must be an Object[]. The buffer
            // is sized at about 30 characters per cell, so 100 rows by 8 columns reserves 24000.
            noOfCols = ((Object[]) data.get(0)).length;
            linebuffer = new StringBuffer((noOfLines * noOfCols * 30));
        }
        else {
            linebuffer = new StringBuffer(250);
        }
        // titles and fieldsArray are parallel arrays in view order, restricted to entries that
        // apply to this data source, and they are indexed together by j.
        List visualEntries = view.getFilteredVisualEntries(dataSource);
        String[] titles = new String[visualEntries.size()];
        String[] fieldsArray = new String[visualEntries.size()];
        int j = 0;
        Iterator i = visualEntries.iterator();
        while (i.hasNext()) {
            VisualEntry ve = (VisualEntry) i.next();
            titles[j] = ve.getFieldTitle();
            fieldsArray[j] = ve.getFieldName();
            j++;
        }
        // The renderer appends markup into linebuffer and returns the summary. It receives the
        // whole list and limits itself to noOfLines rows.
        summary =
                TableViewRenderer.renderTable(data, titles, fieldsArray, noOfLines, clipped, linebuffer, theRequest,
                dataSource, locale);
        response = new TableViewHandlerResponse(linebuffer.toString());
        response.setSummary(summary);
        return (response);
    }

    /**
    * Uses the EntityEngine to build a filtered query if one is present on 
    * this entity's view, then gets the data
    * @param viewname
    * @param entityname
    * @param username
    * @param connectionSessions
    * @exception EntityException, NoSuchEntityException
    * @return A List containing data for this entity and view.
    * @see com.velvedex.wave.servlets.TableViewHandlerResponse;
    */
    private static final List getData(String viewname,
            String entityname,
            String username,
            NCWDataSource dataSource,
            NCWConnectionSessions connectionSessions) throws
            EntityException, NoSuchEntityException, Exception {
        List data = null;
        // here, we build a filter to the objectserver to retrieve
        // the data...
        String filter;
        // The filter combines the view, entity, user and data source, so two users can receive
        // different rows for the same entity.
        filter = ee.buildFilteredQuery(viewname, entityname, username, dataSource.getName());
        data = AlertData.getInstance().getQueryResults(filter, dataSource.getName(), connectionSessions, true);
        // A null result is mapped to EntityException so that getTableView shows the invalid-filter
        // message.
        if (data == null) {
            throw new EntityException("Invalid entity");
        }
        return data;
    }

    /**
    * Gets the translator for the locale and delegates to
    * unableToAccessView(String, String, NCWTranslator).
    */
    private static final TableViewHandlerResponse unableToAccessView(
            String username, String viewname, Locale locale) {
        // Each refusal builds its own translator from the locale, because callers hold only a
        // Locale at that point.
        NCWTranslator translator =
                NCWTranslatorFactory.getInstance().getTranslator(locale, "tableviewhandler");
        return (unableToAccessView(username, viewname, translator));
    }

    
    private static final TableViewHandlerResponse unableToAccessView(
            String username, String viewname, NCWTranslator translator) {
        StringBuffer linebuffer = new StringBuffer(70);
        // A null user is shown as the literal "The default user", which is not translated; a real
        // name is escaped before use.
        if (username == null) {
            username = "The default user";
        } else {
            username = new StringBuffer().append("User ").append(escapeHtml(username)).toString();
        }
        Object[] args =
                { username, escapeHtml(viewname) };
        // With the fallback pattern, user "a<b" and view "Ops" give "Inaccessible View: User
        // a&lt;b cannot use the Ops view."
        linebuffer.append(translator.format("tableviewhandler.inaccessibleviewuser",
                "Inaccessible View: {0} cannot use the {1} view.", args));
        return new TableViewHandlerResponse(linebuffer.toString());
    }

    /**
    * Gets the translator for the locale and delegates to
    * unableToAccessMap(String, String, NCWTranslator).
    */
    private static final TableViewHandlerResponse unableToAccessMap(
            String username, String mapname, Locale locale) {
        NCWTranslator translator =
                NCWTranslatorFactory.getInstance().getTranslator(locale, "tableviewhandler");
        return (unableToAccessMap(username, mapname, translator));
    }

    private static final TableViewHandlerResponse unableToAccessMap(
            String username, String mapname, NCWTranslator translator) {
        StringBuffer linebuffer = new StringBuffer(50);
        // A user who is not logged in gets a login prompt instead of a refusal. The anchor tags
        // are passed as arguments so that a translated pattern can place the link text anywhere.
        if (username == null) {
            Object[] args = {
                "<a href=\"Login\">",
                "</a>", Identity.getProduct()
            };
            linebuffer.append(translator.format("unabletoaccessmap.pleaselogin",
                    "Please {0}Login{1} to {2}", args));
        }
        else {
            // Both the user and map names are escaped, because they are echoed back into the HTML.
            Object[] args2 = {escapeHtml(username), escapeHtml(mapname)};
            linebuffer.append(translator.format("unabletoaccessmap.inaccessiblemapusercannotview",
                            "Inaccessible Map: User {0} cannot view map {1}", args2));
        }
        return new TableViewHandlerResponse(linebuffer.toString());
    }

    /**
    * Encodes the HTML special characters of a plain text value.
    */
    private static String escapeHtml(String text) {
        // A null input stays null rather than becoming an empty string, so formatted messages show
        // "null".
        if (text == null) {
            return null;
        }
        // The extra 16 characters leave room for a few entity expansions before the buffer has to
        // grow.
        StringBuffer sb = new StringBuffer(text.length() + 16);
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            // Only five characters are replaced; for example, "R&D <1>" becomes "R&amp;D
            // &lt;1&gt;".
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
