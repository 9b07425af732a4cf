/*
 * Builds filtered entities that live only in a user's HTTP session, never on disk, and keeps them
 * in a map stored under the "transiententities" session attribute. The two register methods build
 * a fresh EntityFiltered from either a saved user filter or caller-supplied SQL, mark it
 * transient, put it in the map by name and write the map back to the session. Names from saved
 * filters take the form "filter-view@datasource". The delete and update methods walk every active
 * session that UserMonitor reports for a user and drop or rewrite the entries tied to a changed
 * filter or view. All working methods are static.
 */
package com.velvedex.wave.entity;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.Filter;
import com.velvedex.wave.fvbuilder.FilterBox;
import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.ViewBox;
import com.velvedex.wave.utility.ConcurrentHashMap;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

public class TransientEntityFactory {

    private static TransientEntityFactory _instance = null;


    private TransientEntityFactory() {
    } // ctor


    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls share one
     * object.
     */
    public static synchronized TransientEntityFactory getInstance() {
        if (_instance == null) {
            _instance = new TransientEntityFactory();
        }
        return _instance;
    } // new instance

    /**
     * Returns null, rather than throwing, when the session, the "login.name" user or the filter
     * name is missing, or when the user has no filter box or no such filter. The entity is rebuilt
     * on every call and replaces any entry with the same name.
     */
    public static EntityNode registerUserTransientEntity(String filterName, String viewName, HttpSession session, String dataSource) throws ServletException, IOException, Exception {

        if (session == null) {
            LogFile.println(
                    "TransientEntityRegisterServlet.registerUserTransientEntity() unable to create transient entity.\n" +
                    "HttpSession is null");
            return null;
        }

        String userName = (String) session.getValue("login.name");
        if (userName == null) {
            LogFile.println(
                    "TransientEntityRegisterServlet.registerUserTransientEntity() unable to create transient entity.\n" +
                    "No username found in HttpSession");
            return null;
        }

        if (filterName == null) {
            LogFile.println(
                    "TransientEntityFactory.registerUserTransientEntity() unable to create transient entity.\n" +
                    "No filter name specified");
            return null;
        }

        // A first registration in a session starts a new map; the putValue at the end stores it.
        Map transientEntities = (Map) session.getValue("transiententities");
        if (transientEntities == null) {
            transientEntities = new ConcurrentHashMap();
        }

        // A missing or empty view falls back to the user's first view; this throws if the user has
        // no views.
        if ((viewName == null) || ("".equals(viewName))) {
            View view = getUserDefaultView(userName);
            viewName = view.getViewName();
        }

        // The key includes the resolved view and data source, so the same filter under a different
        // view or source is a separate entry.
        String transientEntityName = getTransientEntityName(filterName, viewName, dataSource);
        Utility.debug(0,
                      "TransientEntityFactory.registerUserTransientEntity() " +
                      transientEntityName);

        EntityNode transientEntity = (EntityNode) transientEntities.get(transientEntityName);

        // Filter boxes are cached by the DAO; on a miss the user's filters are loaded and the
        // lookup is retried once.
        DAO fm = DAO.getDAO(1);

        FilterBox filterBox = fm.getFilterBox(userName);
        if (filterBox == null) {
            fm.load("filter", "users", userName);
            filterBox = fm.getFilterBox(userName);
        }

        if (filterBox == null) {
            Utility.debug(1,
                          "TransientEntityFactory.registerUserTransientEntity()() no user filters found " +
                          userName);
            return null;
        }

        // look up the user's filter by name
        Filter filter = filterBox.getFilter(filterName);
        if (filter == null) {
            LogFile.println(
                    "TransientEntityFactory.registerUserTransientEntity() unable to create transient entity.\n" +
                    "Filter not found: " + filterName);
            return null;
        }

        // A new entity is always built here and replaces any map entry with the same key, so
        // changes to the saved filter take effect on every registration.
        transientEntity = new EntityFiltered(null,
                                             EntityEngine.getInstance(),
                                             transientEntityName,
                                             filter.getSql(),
                                             viewName,
                                             filter.getMetriclabel(),
                                             filter.getMetricshow(),
                                             filter.getMetricof(),
                                             null,
                                             -1);

        // An explicit non-empty data source wins; otherwise the filter's own getOs value becomes
        // the default source, even though the key was built from the parameter or the global
        // default.
        if ((dataSource != null) && (!"".equals(dataSource))) {
            ((EntityFiltered) transientEntity).
                    setDefaultDataSource(dataSource);
        }
        else {
            ((EntityFiltered) transientEntity).
                    setDefaultDataSource(filter.getOs());
        }

        ( (EntityFiltered) transientEntity).setFilterName(filterName);

        transientEntity.setDisplayNameSeed(filterName);
        // not in the file system only in users ncw session.
        transientEntity.setIsTransient(true);
        transientEntities.put(transientEntityName, transientEntity);
        session.putValue("transiententities", transientEntities);
        return transientEntity;
    } // registerUserTransientEntity


    /**
     * Builds a transient entity straight from caller-supplied SQL and metric settings under the
     * caller's name. Unlike registerUserTransientEntity it throws on a missing session, user or
     * SQL, and it never sets a filter name, so filter-based deletes and updates do not match these
     * entries.
     */
    public static EntityNode registerDynamicTransientEntity(String transientEntityName, String sql, String metricShow, String metricOf, String metricLabel, String viewName, HttpSession session) throws ServletException, IOException, Exception {

        if (session == null) {
            LogFile.println(
                    "TransientEntityRegisterServlet.registerDynamicTransientEntity() unable to create transient entity.\n" +
                    "HttpSession is null");
            throw new Exception(
                    "TransientEntityRegisterServlet.registerDynamicTransientEntity() unable to create transient entity.\n" +
                    "HttpSession is null");
        }

        String userName = (String) session.getValue("login.name");
        if (userName == null) {
            LogFile.println(
                    "TransientEntityRegisterServlet.registerDynamicTransientEntity() unable to create transient entity.\n" +
                    "No username found in HttpSession");
            throw new Exception(
                    "TransientEntityRegisterServlet.registerDynamicTransientEntity() unable to create transient entity.\n" +
                    "No username found in HttpSession");
        }

        if (sql == null) {
            LogFile.println(
                    "TransientEntityFactory.registerDynamicTransientEntity() unable to create transient entity.\n" +
                    "No filter SQL  specified");
            throw new Exception(
                    "TransientEntityFactory.registerDynamicTransientEntity() unable to create transient entity.\n" +
                    "No filter SQL  specified");
        }

        Map transientEntities = (Map) session.getValue("transiententities");
        if (transientEntities == null) {
            transientEntities = new ConcurrentHashMap();
        }

        if ((viewName == null) || ("".equals(viewName))) {
            View view = getUserDefaultView(userName);
            viewName = view.getViewName();
        }

        EntityNode transientEntity = (EntityNode) transientEntities.get(transientEntityName);

        transientEntity = new EntityFiltered(null,
                                             EntityEngine.getInstance(),
                                             transientEntityName,
                                             sql,
                                             viewName,
                                             metricLabel,
                                             metricShow,
                                             metricOf, null, -1);
        // not in the file system only in users ncw session.
        transientEntity.setIsTransient(true);
        // The display seed is the entity name itself, because there is no saved filter to take it
        // from.
        transientEntity.setDisplayNameSeed(transientEntityName);
        transientEntities.put(transientEntityName, transientEntity);

        session.putValue("transiententities", transientEntities);
        return transientEntity;
    } // registerDynamicTransientEntity


    public static String getTransientEntityName(String filterName, String viewName, String dataSource) {
        if ((dataSource == null) || ("".equals(dataSource))) {
            try {
                NCWDataSource ds = NCWDataSourceFactory.getInstance().getDefaultDataSource();
                dataSource = ds.getName();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return filterName + "-" + viewName + "@" + dataSource;
    } // getTransientEntityName

    /**
     * The user's first view counts as the default; an empty view list raises an exception rather
     * than returning null.
     */
    public static View getUserDefaultView(String userName) throws Exception {

        ViewBox userViewBox = getViewBox(userName);

        View[] userViews = userViewBox.getViews();
        if (userViews.length != 0) {
            return userViews[0];
        }
        else {
            throw new Exception("TransientEntityFactory.getUserDefaultView() no views found for user" +
                                userName);
        }
    } // getUserDefaultView
    /**
     * Same cache-then-load pattern as the filter lookup, but a user with no views still yields
     * null after the debug message.
     */
    protected static ViewBox getViewBox(String userName) throws Exception {
        DAO vm = DAO.getDAO(1);
        ViewBox userViewBox = vm.getViewBox(userName);

        if (userViewBox == null) {
            vm.load("view", "users", userName);
            userViewBox = vm.getViewBox(userName);
        }

        if (userViewBox == null) {
            Utility.debug(1,
                          "TransientEntityFactory.getViewBox() no user views found " +
                          userName);
        }

        return userViewBox;
    } // getViewBox

    /**
     * Removes, from each active session of the user, every entry whose filter name equals the
     * given filter's name. Every map value is cast to EntityFiltered.
     */
    public static void deleteTransientEntities(String userName, Filter filter) {
        if (userName == null || filter == null) {
            return;
        }
        String filterName = filter.getFiltername();
        UserMonitor um = UserMonitor.getInstance();
        Collection httpSessions = um.getActiveHttpSessions(userName);
        Iterator i = httpSessions.iterator();
        while (i.hasNext()) {
            HttpSession session = (HttpSession) i.next();
            Map transientEntities = (Map) session.getValue("transiententities");
            if (transientEntities == null) {
                continue;
            }
            // Keys are collected first and removed after the scan so that the key-set iterator is
            // not used while the map changes.
            Vector entitiesToDelete = new Vector();
            Collection entities = transientEntities.keySet();
            Iterator j = entities.iterator();
            while (j.hasNext()) {
                String name = (String) j.next();
                EntityFiltered ef = (EntityFiltered) transientEntities.get(name);
                if (filterName.equals(ef.getFilterName())) {
                    entitiesToDelete.add(name);
                }

            }
            for (int k = 0; k < entitiesToDelete.size(); k++) {
                LogFile.println("Deleting Transient Entity for user " + userName + "\nfilter name=" + entitiesToDelete.get(k));
                transientEntities.remove(entitiesToDelete.get(k));
            }
        }
    }


    /**
     * Same two-pass removal as the filter variant, but matching entries whose view equals the
     * given view's name; this also catches entries made by registerDynamicTransientEntity.
     */
    public static void deleteTransientEntities(String userName, View view) {
        if (userName == null || view == null) {
            return;
        }
        String viewName = view.getViewName();
        UserMonitor um = UserMonitor.getInstance();
        Collection httpSessions = um.getActiveHttpSessions(userName);
        Iterator i = httpSessions.iterator();
        while (i.hasNext()) {
            HttpSession session = (HttpSession) i.next();
            Map transientEntities = (Map) session.getValue("transiententities");
            if (transientEntities == null) {
                continue;
            }
            Vector entitiesToDelete = new Vector();
            Collection entities = transientEntities.keySet();
            Iterator j = entities.iterator();
            while (j.hasNext()) {
                String name = (String) j.next();
                EntityFiltered ef = (EntityFiltered) transientEntities.get(name);
                if (viewName.equals(ef.getView())) {
                    entitiesToDelete.add(name);
                }

            }
            for (int k = 0; k < entitiesToDelete.size(); k++) {
                LogFile.println("Deleting Transient Entity for user " + userName + "\nview name=" + entitiesToDelete.get(k));
                transientEntities.remove(entitiesToDelete.get(k));
            }
        }
    }


    /**
     * Pushes a saved filter's new SQL and metric settings into every matching session entry in
     * place. Keys and names stay the same, and no entries are added or removed, so iterating the
     * values directly is enough.
     */
    public static void updateTransientEntitiesFilter(String userName, Filter filter) {
        if (userName == null || filter == null) {
            return;
        }
        String filterName = filter.getFiltername();
        String sql = filter.getSql();
        String metricOf = filter.getMetricof();
        String metricShow = filter.getMetricshow();
        String metricLabel = filter.getMetriclabel();

        UserMonitor um = UserMonitor.getInstance();
        Collection httpSessions = um.getActiveHttpSessions(userName);
        Iterator i = httpSessions.iterator();
        while (i.hasNext()) {
            HttpSession session = (HttpSession) i.next();
            Map transientEntities = (Map) session.getValue("transiententities");
            if (transientEntities == null) {
                continue;
            }
            Collection entities = transientEntities.values();
            Iterator j = entities.iterator();
            while (j.hasNext()) {
                EntityFiltered ef = (EntityFiltered) j.next();
                if (filterName.equals(ef.getFilterName())) {
                    LogFile.println("Updating Transient Entity for user " + userName + "\nfilter name=" + ef.getName() + " : sql = " + sql);
                    ef.setFilter(sql);
                    ef.setMetricShow(metricShow);
                    ef.setMetricOf(metricOf);
                    ef.setMetricLabel(metricLabel);
                }
            }
        }
    }

}
