package com.velvedex.wave.fvbuilder;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.acl.NCWUserManager;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncoweb.nova.XMLDataStorer;
import com.velvedex.wave.entity.TransientEntityFactory;
import com.velvedex.wave.utility.LogFile;

import java.io.IOException;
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
 * <p>This action will handle all the "Save" type functions for a <code>View</code>.
 * This includes: Create, Edit, Copy, Delete.</p>
 *
 */
public final class SaveViewAction extends Action {

   /**
    * Process the commands and begin appropriate action for saving a view.
    */
	public ActionForward execute(ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response)
      throws Exception {

		// Extract attributes we will need
      getLocale(request);
      getResources();

		// Get the current HttpSession
		HttpSession session = request.getSession();

		if (session == null) {
			return mapping.findForward("relogin");
		}

		// Get the action-form
		ViewForm subform = (ViewForm)form;
		String action = subform.getAction();
    String username = null;
    String viewName = request.getParameter("viewName");
    if(viewName == null || viewName.trim().equals("")){
        viewName = subform.getViewName();
    }
    String role = null;
    WebtopUser sessionUser = (WebtopUser)session.getAttribute("user");
    String sessionUsername = null;
    if(sessionUser != null){
        sessionUsername = sessionUser.getUsername();
    }else if(request.getUserPrincipal() != null){
        sessionUsername = request.getUserPrincipal().getName();
    }
    username = sessionUsername;
    if(sessionUsername != null && NCWUserManager.hasRole(sessionUsername, NCWUserManager.NCW_ADMIN)){
        role = "admin";
    }
    request.getParameter("type");
    String cpToUser = subform.getCopytouser();
    String cpToGlobal = subform.getCopytoglobal();
    String os = subform.getOs();

    View[] copiedUserViews = null;
    View copiedGlobalView = null;
    String[] usernames = null;

    DAO fm = DAO.getDAO(1);

		if (action == null) {
			action = request.getParameter("oldaction");

			if(action == null) {
				action = "?";
			}
		}
    LogFile.println("SaveViewAction:  Processing " + action + " action");

    // Check the view name against invalid characters
    if(!"Delete".equals(action) && !com.velvedex.wave.utility.Utility.validateNameString(viewName)) {
      LogFile.println("SaveViewAction: Invalid view name");
      return mapping.findForward("view.error.nameerror");
    }

    if(action.equals("Create")){
        String[] viewNames = com.velvedex.wave.utility.Utility.getAllViewNames(username);

        for (int i = 0; i < viewNames.length; i++) {
            if(viewName.equalsIgnoreCase(viewNames[i])){
                LogFile.println("SaveViewAction: Invalid view name");
                return mapping.findForward("view.error.duplicate");
            }
        }

    }

    // Get the View Box for the user, as each of these needs to have a view
    ViewBox viewbox = (ViewBox)session.getAttribute("viewbox");

		if (viewbox == null) {
			return mapping.findForward("relogin");
		}

    String fbname = viewbox.getBoxname();

    // Get the View for the user
    View view = (View)session.getAttribute("view");

		// Modify the view if the command is a create, copy or edit command,
		// otherwise the populate will take place after processing of the action
    if("Create".equals(action)){
        try{
            view = viewbox.createView(viewName);
            view.setOs(os);
        } catch(Exception e) {
            LogFile.println("SaveViewAction: Cannot create " + viewName + " - " + e.getMessage());
            return mapping.findForward("view.error.duplicate");
        }
        session.setAttribute("view", view);
    } else if("Copy".equals(action)){
        try{
            if("admin".equals(role)){
                // Special behaviour for administrators
                // If copy to user is selected for a user.
                if(cpToUser != null){
                  cpToUser = cpToUser.substring(1, cpToUser.length()-1); // Remove the enclosing brackets
                  StringTokenizer st = new StringTokenizer(cpToUser, ", ");
                  copiedUserViews = new View[st.countTokens()];
                  usernames = new String[st.countTokens()];

                  int i = 0;
                  while (st.hasMoreTokens()) {
                      String user = st.nextToken();
                      usernames[i] = user;

                      // If the current user is the owner of the view
                      // then we are already loaded, otherwise we must load the
                      // users viewbox
                      if(user.equals(fbname)){
                          copiedUserViews[i] = viewbox.createView(viewName);
                          copiedUserViews[i].setOs(os);
                      }else{
                          ViewBox fb = fm.getViewBox(user);
                          if(fb == null){
                              fm.load("view", "users", user);
                              fb = fm.getViewBox(user);
                          }

                          copiedUserViews[i] = fb.createView(viewName);
                          copiedUserViews[i].setOs(os);
                      }
                      i++;
                  }
               }
                // If copy to global is selected for a user.
                if(cpToGlobal != null && !cpToGlobal.trim().equals("")){
                    // If the current user is the global user.
                    if("global".equals(fbname)){
                        copiedGlobalView = viewbox.createView(viewName);
                        copiedGlobalView.setOs(os);
                    }else{
                        ViewBox fb = fm.getViewBox("global");
                        if(fb == null){
                            fm.load("view", "global", "global");
                            fb = fm.getViewBox("global");
                        }

                        copiedGlobalView = fb.createView(viewName);
                        copiedGlobalView.setOs(os);
                    }
                }

            }else{// This is a user of type other than admin
                username = sessionUsername;
                // If the current user is the global user
                if("global".equals(fbname)){
                    ViewBox fb = fm.getViewBox(username);

                    if(fb == null){
                        fm.load("view", "users", username);
                        fb = fm.getViewBox(username);
                    }

                    copiedGlobalView = fb.createView(viewName);
                    copiedGlobalView.setOs(os);
                }else{
                    copiedGlobalView = viewbox.createView(viewName);
                    copiedGlobalView.setOs(os);
                }
            }
        } catch(IOException e) {
            LogFile.println("SaveViewAction: Cannot copy '" + viewName + "' - " + e.getMessage());
            return mapping.findForward("view.error.loading");
        } catch(IllegalArgumentException iae) {
            LogFile.println("SaveViewAction: Cannot copy '" + viewName + "' - " + iae.getMessage());
            return mapping.findForward("view.error.duplicate");
        }
    } else if(view == null && "Edit".equals(action)){
        view = viewbox.getView(viewName);
        if(view == null){
            LogFile.println("SaveViewAction: Missing View " + viewName + " in view box '" + fbname + "'");
            return mapping.findForward("errorpage.error.system");
        }
        session.setAttribute("view", view);
    }

    // If the command was create/copy, but an error has not occurred, then
    // we will pass on to the success. Otherwise if we are deleting a
    // view, we do it now
    if("Delete".equals(action)) {
      LogFile.println("SaveViewAction: Deleting view '" + view.getViewName() + "' from view box '" + fbname + "'");
      viewbox.removeView(view);

      session.removeAttribute("view");

      // Save the View Box as each View must belong to a View Box
      try {
          String access = "users";

          if("global".equals(fbname)){
              access = "global";
          }

          fm.save("view", access, fbname, "");

          // Clear up any dynamic scripts that may have been created
          TransientEntityFactory.getInstance();
          TransientEntityFactory.deleteTransientEntities(username, view);
      } catch(Exception e) {
        LogFile.println("SaveViewAction: Error saving to database " + e.getMessage());
        return mapping.findForward("view.error.deleting");
      }

      return mapping.findForward("success.delete");
    }

    String data = request.getParameter("data");
    String xmlData = null;

    try{
        WAVEDataParser wdp = new WAVEDataParser();
        Nova nova = wdp.parseString(data);

        nova.setProperty("viewName", viewName);

        XMLDataStorer dataStorer = new XMLDataStorer();
        xmlData = dataStorer.storeString(nova);

        xmlData = xmlData.substring(xmlData.indexOf("<view"));

    }catch(Exception e){
        LogFile.println("SaveViewAction: Error converting nova view data to xml  - " + e.getMessage());
    }

    LogFile.println("SaveViewAction: Populating database from form bean");

		// Populate the action-form into the given view
		try {
            if(view != null && !"Copy".equals(action)){
                // Copy the form properties to the view
                PropertyUtils.copyProperties(view, subform);
                // Save the View Box as each View must belong to a View Box
                String access = "users";
                if("global".equals(fbname)){
                    access = "global";
                }
                fm.save("view", access, fbname, xmlData);
            }
            if(copiedUserViews != null && usernames != null){
                for (int i = 0; i < copiedUserViews.length; i++) {
                    // Copy the form properties to the view
                    PropertyUtils.copyProperties(copiedUserViews[i], subform);
                    fm.save("view", "users", usernames[i], xmlData);
                }
            }
            if(copiedGlobalView != null){
                // Copy the form properties to the view
                PropertyUtils.copyProperties(copiedGlobalView, subform);
                if("admin".equals(role)){
                    fm.save("view", "global", "global", xmlData);
                }else{
                    fm.save("view", "users", username, xmlData);
                }
            }
		} catch(Exception e) {
      LogFile.println("SaveViewAction: Cannot save '" + viewName +
                      " - " + e.getMessage());
			return mapping.findForward("view.error.saving");
		}

    // Remove the action-form from the appropriate scope
		if (mapping.getAttribute() != null) {
			if ("request".equals(mapping.getScope())) {
				request.removeAttribute(mapping.getAttribute());
			} else {
				session.removeAttribute(mapping.getAttribute());
			}
		}

    // Forward on to the success page
    request.setAttribute("viewName", viewName);
    LogFile.println("SaveViewAction: Forwarding to success page");

    // and finish
		return mapping.findForward("success");
  }
}
