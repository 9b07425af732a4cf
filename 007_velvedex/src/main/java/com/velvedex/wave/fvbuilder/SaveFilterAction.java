/*
 * Struts action that creates, edits, copies or deletes a filter in the session's filter box and
 * persists boxes through DAO. A request passes through these steps in order: login check, action
 * resolution, name validation (skipped for Delete), a duplicate check for Create, then SQL
 * building and validation against the form's object server. After that the target filter is
 * located or created, and the action either removes it and saves, or copies the form's properties
 * onto the filter or filters and saves. Each failure returns a specific forward name. The session
 * attributes it relies on are the user key, "filterbox" and "filter".
 */
package com.velvedex.wave.fvbuilder;

import com.velvedex.ncw.datasource.NCWOSUtils;
import com.velvedex.wave.entity.TransientEntityFactory;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action</strong> that creates, edits, copies
 * and deletes filters. This class is configured with a
 * <code>FilterForm</code> bean that contains the filter settings.
 */

public final class SaveFilterAction extends Action
{

  // --------------------------------------------------------- Public Methods


  /*
   * Process the specified HTTP request, and create the corresponding HTTP
   * response (or forward to another web component that will create it). Return
   * an <code>ActionForward</code> instance describing where and how control
   * should be forwarded, or <code>null</code> if the response has already
   * been completed.
   *
   * @param mapping
   *            The ActionMapping used to select this instance
   * @param form
   *            The ActionForm bean for this request (if any)
   * @param request
   *            The HTTP request we are processing
   * @param response
   *            The HTTP response we are creating
   * @exception Exception
   *                if an error occurs
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception
  {

    getLocale(request);
    getResources();

    // Check if the user is still logged in
    HttpSession session = request.getSession();
    // A missing user object in the session sends the request to the relogin forward before any
    // form data is read.
    if ( session == null || session.getAttribute(Constants.USER_KEY) == null )
    {
      return mapping.findForward("relogin");
    }
    // Extract attributes and parameters we will need
    FilterForm subform = (FilterForm) form;

    String action = subform.getAction();
    String username = ((WebtopUser) session.getAttribute(Constants.USER_KEY)).getUsername();
    String filterName = request.getParameter("filtername");
    String role = ((WebtopUser) session.getAttribute(Constants.USER_KEY)).getRole();
    request.getParameter("type");
    String cpToUser = subform.getCopytouser();
    String cpToGlobal = subform.getCopytoglobal();
    Filter[] copiedUserFilters = null;
    Filter copiedGlobalFilter = null;
    String[] usernames = null;

    // Used below both to fetch or load other users' and the global filter boxes, and for every
    // save.
    DAO fm = DAO.getDAO(1);
    // The action comes from the form, then the "oldaction" parameter, then "?". "?" matches no
    // named action, so it goes through validation and saves the session filter if one exists.
    if ( action == null )
    {
      action = request.getParameter("oldaction");
      if ( action == null )
      {
        action = "?";
      }
    }

    LogFile.println("SaveFilterAction:  Processing " + action + " action");

    // Check name is OK
    if ( !"Delete".equals(action) && !Utility.validateNameString(filterName) )
    {
      LogFile.println("SaveFilterAction: Invalid filter name");
      return mapping.findForward("filter.error.nameerror");
    }

    // Check filter name isn't a duplicate:
    if ( action.equals("Create") )
    {
      String[] filterNames = Utility.getAllFilterNames(username);
      String tempFN = null;
      for ( int i = 0; i < filterNames.length; i++ )
      {
        if ( filterName.equalsIgnoreCase(filterNames[ i ]) )
        {
          LogFile.println("SaveFilterAction: Filter name already exists");
          return mapping.findForward("filter.error.duplicate");
        }
      }
    }

    // Calculate the SQL from the parameters if not editing through
    // the advanced form tab
    String sql = "";
    if ( !"Delete".equals(action) )
    {
      // Advanced mode takes the SQL typed by the user. Otherwise the SQL is built from the match,
      // field, comparator and value inputs.
      if ( "advanced".equals(subform.getMode()) )
      {
        sql = subform.getSql();
      }
      else
      {
        sql = Utility.caculateSql(subform.getMatch(), subform.getField(),
                                  subform.getComparator(), subform.getValue());
      }


      boolean changedFilterValidation = false;

      // Boolean.getBoolean reads the system property. If it is not already true, it is set to true
      // for the duration of validateFilter and set back to false on both exit paths. System
      // properties are JVM-wide, so the change is visible to other threads while it is set.
      if ( !Boolean.getBoolean("server.validate.filter") )
      {
        System.setProperty("server.validate.filter", "true");
        changedFilterValidation = true;
      }

      if ( !NCWOSUtils.validateFilter(sql, subform.getOs()) )
      {
        if ( changedFilterValidation )
        {
          System.setProperty("server.validate.filter", "false");
        }
        LogFile.println("SaveFilter: SQL Statement " + "'" + sql +
                        "' is a bad query");
        return mapping.findForward("filter.error.sql");
      }

      if ( changedFilterValidation )
      {
        System.setProperty("server.validate.filter", "false");
      }

      // Stored back into the form so that copyProperties below carries the final SQL into the
      // filter.
      subform.setSql(sql);
    }

    FilterBox filterbox = (FilterBox) session.getAttribute("filterbox");
    if ( filterbox == null )
    {
      return mapping.findForward("relogin");
    }
    String fbname = filterbox.getBoxname();

    Filter filter = (Filter) session.getAttribute("filter");
    // createFilter failing for any reason is reported on the duplicate page. On success the new
    // filter replaces the session's "filter" so the save step below fills it.
    if ( "Create".equals(action) )
    {
      try
      {
        filter = filterbox.createFilter(filterName);
      }
      catch ( Exception e )
      {
        LogFile.println("SaveFilterAction: Cannot create " +
                          filterName +
                          " - " + e.getMessage());
        return mapping.findForward("filter.error.duplicate");
      }
      session.setAttribute("filter", filter);
    }
    else if ( "Copy".equals(action) )
    {
      // Admins copy into each listed user's box and, if cpToGlobal is non-blank, into the global
      // box. Other users get one copy, placed in their own box: when the current box is "global"
      // the copy goes to the user's box, otherwise to the current box. Either way the non-admin
      // copy is held in copiedGlobalFilter.
      try
      {
        if ( "admin".equals(role) )
        {
          if ( cpToUser != null )
          {
            // Drops the first and last characters, then splits on commas and spaces. For example,
            // "[u1, u2]" becomes "u1, u2", which yields tokens u1 and u2.
            cpToUser = cpToUser.substring(1, cpToUser.length() - 1);
            StringTokenizer st = new StringTokenizer(cpToUser, ", ");
            // countTokens is called before any token is consumed, so both arrays are sized to the
            // full token count.
            copiedUserFilters = new Filter[ st.countTokens() ];
            usernames = new String[ st.countTokens() ];
            int i = 0;
            while ( st.hasMoreTokens() )
            {
              String user = st.nextToken();
              usernames[i] = user;
              // The box already in the session is used directly. Any other user's box is taken
              // from the DAO, loading it from storage first if it is not yet held.
              if ( user.equals(fbname) )
              {
                copiedUserFilters[ i ] = filterbox.createFilter(filterName);
              }
              else
              {
                FilterBox fb = fm.getFilterBox(user);
                if ( fb == null )
                {
                  fm.load("filter", "users", user);
                  fb = fm.getFilterBox(user);
                }
                copiedUserFilters[ i ] = fb.createFilter(filterName);
              }
              i++;
            }
          }
          if ( cpToGlobal != null && !cpToGlobal.trim().equals("") )
          {
            if ( "global".equals(fbname) )
            {
              copiedGlobalFilter = filterbox.createFilter(filterName);
            }
            else
            {
              FilterBox fb = fm.getFilterBox("global");
              if ( fb == null )
              {
                fm.load("filter", "global", "global");
                fb = fm.getFilterBox("global");
              }
              copiedGlobalFilter = fb.createFilter(filterName);
            }
          }
        }
        else
        {
          WebtopUser sessionUser = (WebtopUser) session.getAttribute(Constants.USER_KEY);
          if ( sessionUser != null )
          {
            username = sessionUser.getUsername();
          }
          if ( "global".equals(fbname) )
          {
            FilterBox fb = fm.getFilterBox(username);
            if ( fb == null )
            {
              fm.load("filter", "users", username);
              fb = fm.getFilterBox(username);
            }
            copiedGlobalFilter = fb.createFilter(filterName);
          }
          else
          {
            copiedGlobalFilter = filterbox.createFilter(filterName);
          }
        }
      }
      catch ( IOException e )
      {
        LogFile.println("SaveFilterAction: Cannot copy '" +
                          filterName + "' - " + e.getMessage());
        return mapping.findForward("filter.error.loading");
      }
      catch ( IllegalArgumentException iae )
      {
        LogFile.println("SaveFilterAction: Cannot copy '" +
                          filterName + "' - " + iae.getMessage());
        return mapping.findForward("filter.error.duplicate");
      }
    }
    else if ( filter == null && "Edit".equals(action) )
    {
      // Trying to edit, need to check
      // that the filter is in
      // the box
      filter = filterbox.getFilter(filterName);
      if ( filter == null )
      {
        // Filter not in box
        LogFile.println(
            "SaveFilterAction: Missing Filter " +
            filterName +
            " in filter box " +
            "'" +
            fbname + "'");
        return mapping.findForward("errorpage.error.system");
      }
      session.setAttribute("filter", filter);
    }


    // Delete the filter here and save
    if ( "Delete".equals(action) )
    {
      // Removes the session filter from the box and from the session, then saves the box under
      // "global" or "users" access depending on the box name. Transient entities tied to the
      // filter are dropped last.
      LogFile.println("SaveFilterAction: Deleting filter " + "'" +
                        filter.getFiltername() + "' from filter box '" + fbname +
                        "'");
      filterbox.removeFilter(filter);
      session.removeAttribute("filter");
      try
      {
        String access = "users";
        if ( "global".equals(fbname) )
        {
          access = "global";
        }
        fm.save("filter", access, fbname, "");
        TransientEntityFactory entityFactory = TransientEntityFactory.
            getInstance();
        entityFactory.deleteTransientEntities(username, filter);
      }
      catch ( Exception e )
      {
        LogFile.println("SaveFilterAction: Error saving to database " +
                        e.getMessage());
        return mapping.findForward("filter.error.deleting");
      }
      return mapping.findForward("success.delete");
    }

    // Fill database entities with received values
    LogFile.println(
        "SaveFilterAction: Populating database from form bean");

    try
    {
      // The description arrives URL-encoded and is decoded as UTF-8 before the form properties are
      // copied.
      String description = URLDecoder.decode(subform.getDescription(), "UTF-8");
      subform.setDescription(description);
      // Create, Edit and "?" all write form values into the session filter, which is the instance
      // held in the box. Copy leaves that filter untouched and writes only into the copies below.
      if ( filter != null && !"Copy".equals(action) )
      {
        PropertyUtils.copyProperties(filter, subform);
        String access = "users";
        if ( "global".equals(fbname) )
        {
          access = "global";
        }
        fm.save("filter", access, fbname, "");
        TransientEntityFactory entityFactory = TransientEntityFactory.
            getInstance();
        entityFactory.updateTransientEntitiesFilter(username, filter);
      }
      // Each copy is saved by saving the box of the user at the same index in usernames.
      if ( copiedUserFilters != null && usernames != null )
      {
        for ( int i = 0; i < copiedUserFilters.length; i++ )
        {
          PropertyUtils.copyProperties(copiedUserFilters[ i ], subform);
          fm.save("filter", "users", usernames[ i ], "");
        }

      }
      if ( copiedGlobalFilter != null )
      {
        PropertyUtils.copyProperties(copiedGlobalFilter, subform);
        // The admin's copy belongs to the global box. A non-admin's copy was placed in their own
        // box, so that box is the one saved.
        if ( "admin".equals(role) )
        {
          fm.save("filter", "global", "global", "");
        }
        else
        {
          fm.save("filter", "users", username, "");
        }
      }
    }
    catch ( Exception e )
    {
      LogFile.println("SaveFilterAction: Cannot save '" +
                        filterName + " - " + e.getMessage());
      return mapping.findForward("filter.error.saving");
    }

    // Remove the form bean
    if ( mapping.getAttribute() != null )
    {
      if ( "request".equals(mapping.getScope()) )
      {
        request.removeAttribute(mapping.getAttribute());
      }
      else
      {
        session.removeAttribute(mapping.getAttribute());
      }
    }

    // Exposes the filter name to the success page.
    request.setAttribute("filterName", filterName);

    // Forward control to the specified success URI
    LogFile.println(
        "SaveFilterAction: Forwarding to success page");
    return (mapping.findForward("success"));

  }

}
