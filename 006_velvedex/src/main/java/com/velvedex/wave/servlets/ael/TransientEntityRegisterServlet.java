/*
 * Registers a transient entity for the session from the filtername, viewname and datasource
 * parameters. It then returns a transaction Nova listing the names of all transient entities held
 * in the session's transiententities map. doGet calls processRequest and writes the result to the
 * response as a Java-serialized object, logging errors instead of failing the request.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.entity.EntityFiltered;
import com.velvedex.wave.entity.TransientEntityFactory;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Writes out all registered transient entities along with any new
 * transient entities that should be added.
 */
public class TransientEntityRegisterServlet extends AelServlet {

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws IOException {
        req.setCharacterEncoding("UTF-8");
        resp.setContentType(InserterConstants.TEXT_HTML);

        setNoCache(resp);

        try {
            Nova transaction = processRequest(req, resp);
            OutputStream os = resp.getOutputStream();

            if (os == null) {
                Utility.debug(0, "TransientEntityRegisterServlet.processRequest() outputstream is null!");
                return;
            }

            // The Nova is sent by Java serialization, so the client must read it with an
            // ObjectInputStream; a null transaction from processRequest is written as a serialized
            // null.
            ObjectOutputStream obos = new ObjectOutputStream(os);
            obos.writeObject(transaction);
            obos.flush();
            obos.close();
        }
        catch (IllegalStateException e) {
            if (Utility.debug()) {
                e.printStackTrace();
                Utility.debug(1, "TransientEntityRegisterServlet.processRequest() caught IllegalStateException " +
                              e.getMessage());
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            Utility.debug(1, "Filters.processRequest() caught Throwable " +
                          t.getMessage());
        }
    }

    /**
     * Returns null when no user name is found. A missing filter name or a failed registration is
     * only logged, and the session's current list of transient entities is still returned.
     */
    private Nova processRequest(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        String filterName = req.getParameter("filtername");
        String viewName = req.getParameter("viewname");
        String dataSource = req.getParameter("datasource");

        TransientEntityFactory.getInstance();
        HttpSession session = req.getSession();
        String userName = getUserName(req, resp);
        if (userName == null) {
            LogFile.println("TransientEntityRegisterServlet.processRequest() unable to create transient entity.\n" +
                            "No username found in HttpSession");
            return null;
        }
        if (filterName == null) {
            LogFile.println("TransientEntityRegisterServlet.processRequest() unable to create transient entity.\n" +
                            "No filter name specified in request");
        }
        else {
            try {
                TransientEntityFactory.registerUserTransientEntity(filterName, viewName, session, dataSource);
            }
            catch (Exception e) {
                e.printStackTrace();
                LogFile.println("TransientEntityRegisterServlet.processRequest() caught exception registering transient entity.\n" +
                                "filterName:" + filterName + "\n" +
                                "viewName:" + viewName);
            }
        }

        Nova transaction = new Nova("transaction");
        Nova operation = new Nova("operation");
        operation.setProperty("type", "transiententities");
        transaction.addNova(operation);

        // The list is read from the session attribute, so an entity registered above appears only
        // if registration stored it in that map; a missing map gives an empty operation.
        Map transientEntities = (Map) session.getValue("transiententities");
        if (transientEntities != null) {
            Set keys = transientEntities.keySet();
            Iterator i = keys.iterator();
            while (i.hasNext()) {
                String key = (String)i.next();
                EntityFiltered entityFiltered = (EntityFiltered) transientEntities.get(key);
                // Only each entity's name is sent; the map keys are not.
                Nova transientNova = new Nova("transiententity");
                transientNova.setProperty("name", entityFiltered.getName());
                operation.addNova(transientNova);
            }
        }
        return transaction;
    }
}
