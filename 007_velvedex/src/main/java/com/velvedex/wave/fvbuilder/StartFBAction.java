package com.velvedex.wave.fvbuilder;

import com.velvedex.ncw.acl.NCWUserManager;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.utility.LogFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Perform the startup tasks associated with the Filter Builder. It checks for
 * valid sessions, and ensures an instance of <code>FilterBox</code> is in the
 * session filter builder object is valid, it extracts the Filter Box from the
 * database, and places it into a session object.
 *
 */
public final class StartFBAction extends Action {
  // --------------------------------------------------------- Public Methods
    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it).
     * Return an <code>ActionForward</code> instance describing where and how
     * control should be forwarded, or <code>null</code> if the response has
     * already been completed.
     *
     *
     * @param mapping The ActionMappings used to select this instance
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     */
	public ActionForward execute(ActionMapping mapping,
                               ActionForm form, // Items from the filter.jsp form
                               HttpServletRequest request,
                               HttpServletResponse response)
      throws Exception {

      // Extract attributes we will need
      getLocale(request);
      getResources();

      // Set default variables
      FilterBox filterbox = null;
      ActionErrors errors = new ActionErrors();

      // Get the current HttpSession
      HttpSession session = request.getSession();

      if (session == null) {
        return (mapping.findForward("relogin"));
      }

      String filtername = request.getParameter("filtername");
      WebtopUser user = (WebtopUser)session.getAttribute("user");

      String username = "";

      if(user == null){
          username = request.getUserPrincipal().getName();

          user = new WebtopUser(username); // Create the User
          user.setLocale(request.getLocale());

          // Setup role
          if(NCWUserManager.hasRole(username, NCWUserManager.NCW_ADMIN)){
              user.setRole("admin");
          }

          session.setAttribute("user", user);
      }else{
          username = user.getUsername();
      }

      UserBox ub = UserBox.getInstance();
      String fbaccess = ub.getUserProperty(username, "ael_user_properties_allow_filter_builder_access");

      if(fbaccess == null || fbaccess.equals("false")){
          return (mapping.findForward("filter.noaccess"));
      }

      DAO dao = DAO.getDAO(1);

      try{
          filterbox = (FilterBox)com.velvedex.wave.utility.Utility.getUserDataBox(dao, username, "filter");
      }catch(java.io.IOException e){
          // Return the error page for filters
          LogFile.println("StartFBAction: Cannot load filterbox for user " + username + " - " +
                          e.getMessage());
          return (mapping.findForward("filter.error.loading"));
      }

      // Report any errors we have discovered back to the original form
      if (filterbox == null) {
          errors.add(ActionErrors.GLOBAL_ERROR,
                     new ActionError("error.filterbox.null"));
      }

      if (!errors.empty()) {
          saveErrors(request, errors);
          return (mapping.getInputForward());
      }

      // Save the filter box in user's session
      session.setAttribute("filterbox", filterbox);
      LogFile.println("StartFBAction: FilterBox '" + filterbox.getBoxname() +
                      "' saved in session");

      // If present then remove the old filter from the session
      if(session.getAttribute("filter") != null){
          session.removeAttribute("filter");
      }

      // If we got a valid filter name, then we find and save it in the session
      // to aviod the builder having to do a RELOAD() to be able to edit the filter.
      if(filtername != null && !filtername.trim().equals("") && !filtername.equals("null")){
          Filter filter = filterbox.getFilter(filtername);
          session.setAttribute("filter", filter);
          LogFile.println("StartFBAction: Filter '" + filtername + "' saved in session");
      }

      // Remove the action-form from the appropriate scope
      if (mapping.getAttribute() != null) {
        if ("request".equals(mapping.getScope())) {
          request.removeAttribute(mapping.getAttribute());
        } else {
          session.removeAttribute(mapping.getAttribute());
        }
      }

      return (mapping.findForward("success"));
  }
}
