/*
 * Serves the AutoAdmin entity editor over HTTP GET. Each request names an operation in
 * OperationType, and doGet dispatches on it to list entity names, return one entity's text, save
 * or delete an entity, or emit the grouped entity configuration as XML. All operations go through
 * one EntityEngine held by the servlet instance, and saves and deletes are persisted with
 * saveEntities after the in-memory change succeeds. Requests without an existing session get a 403
 * before any operation runs.
 */
package com.velvedex.wave.servlets.autoadmin;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.utils.XMLWriter;
import com.velvedex.wave.entity.DeleteDependEntityException;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.servlets.NCOServlet;
import com.velvedex.wave.utility.Utility;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet component providing the AutoAdmin UI the ability to edit Wave entities
 */
public class AutoAdminEntities extends NCOServlet 
{
    /**
     * Set when the servlet instance is created, so every request this instance handles works on
     * the same engine.
     */
    EntityEngine entityengine = EntityEngine.getInstance();
        
    public void init(ServletConfig config) throws ServletException 
    {
        super.init(config);        
    }
        
    public String getServletInfo() 
    { 
        return "AutoAdmin Entities"; 
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
                throws ServletException, IOException 
    {
        // Has to run before any parameter is read, or the parameters may be decoded with the
        // container's default encoding.
        req.setCharacterEncoding("UTF-8");

        setNoCache(res);
        req.getReader();

        // Passing false creates no session, so a missing one means the caller never logged in and
        // leads to the 403 below.
        HttpSession session = req.getSession(false);

        String opType = req.getParameter("OperationType");
        String paramName = req.getParameter("ParameterName");
        String entityText = req.getParameter("ENTITYTEXT");
        String entityToDelete = req.getParameter("ENTITYTODEL");

        if (session == null) 
        {
            // Not logged in
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        // User has got this far so carry out the requested operation
        res.setContentType("text/plain");

        try 
        {
            // A missing OperationType leaves opType null, and this call then throws into the outer
            // catch with nothing written. An unrecognised value matches no branch and also gets an
            // empty body.
            if (opType.equals("getEntitiesList")) 
            {
                Writer out = new BufferedWriter(
                                    new OutputStreamWriter(res.getOutputStream(),
                                    "UTF-8"));
                String arrayofentities[] = entityengine.getEntityNames();
                StringBuffer bufferofentities = new StringBuffer();
                // Joins the names with ";" between them and none after the last, so A, B, C gives
                // "A;B;C" and an empty array gives an empty body.
                for (int i=0; i < arrayofentities.length; i++) {
                    bufferofentities.append(arrayofentities[i]);
                    if (i != (arrayofentities.length - 1)) {
                        bufferofentities.append(";");
                    }
                }
                out.write(bufferofentities.toString());
                out.close();
            }
            else if (opType.equals("getEntity")) 
            {
                // Without ParameterName nothing is written and the body stays empty.
                if (paramName != null) {
                    Writer out = new BufferedWriter(
                                        new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
                    String entity = entityengine.getStringOfEntity(paramName);
                    out.write(entity);
                    out.close();
                }
            }
            else if (opType.equals("saveEntity")) 
            {
                PrintWriter out = res.getWriter();
                // The reply starts as failure, so both a missing ENTITYTEXT and a false result
                // from addEntityFromString return "failed to save".
                String saveindicator = "failed to save";
                if (entityText != null)
                {                
                    if (entityengine.addEntityFromString(entityText, false)) {                        
                        saveindicator = "saved";
                        // Runs only after the add succeeded, so a rejected entity is never
                        // persisted.
                        entityengine.saveEntities();
                    }
                }
                out.println(saveindicator);
                out.close();
            }
            else if (opType.equals("deleteEntity")) 
            {
                PrintWriter out = res.getWriter();
                String deleteindicator = "failed to delete";
                if (entityToDelete != null)
                {                
                  try 
                  {
                    // If DeleteDependEntityException is thrown here, saveEntities is skipped and
                    // the reply stays "failed to delete". Other exceptions escape to the outer
                    // catch before any line is printed.
                    entityengine.deleteEntity(entityToDelete);
                    entityengine.saveEntities();
                    deleteindicator = "deleted";                    
                  }
                  catch (DeleteDependEntityException ddee) 
                  {
                    Utility.printStackTrace(ddee);
                    deleteindicator = "failed to delete";
                  }
                }
                out.println(deleteindicator);
                out.close();
            }
            else if (opType.equals("getConfig"))
            {
                // Replaces the text/plain type set earlier, for this branch only.
                res.setContentType("text/xml");
                PrintWriter out = res.getWriter();

                XMLWriter xmlWriter = new XMLWriter();

                Nova entities = new Nova("entityconfig");

                // Builds an entityconfig tree with one group node per group name and one entity
                // node per member. Each entity node carries the name, view and sql values taken
                // from the engine.
                String[] groups = entityengine.getGroups(true);
                
                for (int i = 0; i < groups.length; i++) {
                    Nova entityGroup = new Nova("group");
                    String groupName = groups[i];
                    entityGroup.setProperty("name", groupName);
                    
                    String[] entitiesInGroup = entityengine.getEntitiesInGroup(groups[i]);
                    for (int j = 0; j < entitiesInGroup.length; j++) {
                        Nova entity = new Nova("entity");
                        entity.setProperty("name", entitiesInGroup[j]);                        
                        entity.setProperty("view", entityengine.getEntityView(entitiesInGroup[j], null));
                        entity.setProperty("sql", entityengine.getEntityFilter(entitiesInGroup[j], null));
                        entityGroup.addNova(entity);    
                    }                                      
                    entities.addNova(entityGroup);
                }
                // The optional stylesheet parameter is handed to the XMLWriter before the tree is
                // serialised.
                if (req.getParameter("stylesheet") != null) {
                    xmlWriter.setStyleSheet(req.getParameter("stylesheet"));
                }                
                out.println(xmlWriter.getXML(entities, null));
                out.close();                
                
            }
        }

        catch (Exception e) 
        {
            // Exceptions are printed only in debug mode and otherwise dropped, so the client
            // receives whatever had already been written.
            if (Utility.debug()) {
                Utility.printStackTrace(e);
            }            
        }
    }          
}
