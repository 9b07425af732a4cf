/*
 * Gates a JSP page on tool access. When the tag ends, it reads the tool name attribute, the
 * session's "login.name" user, the request's "datasource" parameter and the user's ACLs, then asks
 * the named tool whether that user may use it. If the tool allows it, the rest of the page is
 * evaluated; otherwise the request is forwarded to the fail page and the page is skipped.
 */
package com.velvedex.ncw.taglibs.utility;

import com.velvedex.ncw.tools.tool.NCWTool;
import com.velvedex.ncw.tools.tool.ServerToolStoreManager;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <code>NCWToolAuthTag</code> : forwards to the fail page when the logged-in
 * user may not access the named tool.
 */
public class NCWToolAuthTag extends TagSupport
{
	//
	// properties
	protected String _toolName = null;
	/**
	 * Target of the forward in doEndTag, used only when access is denied.
	 */
	protected String _failPage = null;
	
	//
	// property access methods
	public String getDataSource()
	{
		HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();                    
		
		String dataSource = null;
		
		try
		{
		    // getParameter returns null when the request has no "datasource" parameter, and a null
		    // here makes userCanAccessTool deny access.
		    dataSource = request.getParameter("datasource");		    
		}
		catch (Exception Ex)
		{
		    Utility.printStackTrace (Ex);
		}
				
		return dataSource;
	}
	
	public String getFailPage() {return _failPage;}
	public void setFailPage( String failPage ) {_failPage = failPage;}

        protected String getUserName()
        {
	    HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();			  	    
	    
	    // getSession() creates a session if none exists, so the attribute lookup below runs on a
	    // new, empty session and yields null.
	    HttpSession s = request.getSession();
	    
	    String userName = (String) s.getValue("login.name");
	    
	    return userName;
        }
        
        public String getToolName() {return _toolName;}
	public void setToolName( String toolName ) {_toolName = toolName;}

	protected boolean userCanAccessTool()
	{
	    List usersACLs = (List) getUsersACLs();
	    
	    boolean canAccessTool = false;
	    
	    String toolName = getToolName();
	    String userName = getUserName();
	    String dataSource = getDataSource();
	    NCWTool tool = null;
	    
	    // If any of the three values is missing, or below no tool has that name, canAccessTool
	    // stays false and access is denied.
	    if ( (toolName != null) && (userName != null) && (dataSource != null))
	    {
		tool = ServerToolStoreManager.getInstance().getTool(toolName);
	    
		if (tool != null)
		    canAccessTool = tool.canAccessTool(userName, dataSource, usersACLs);
	    }
	    
	    return(canAccessTool);
  }
   
	protected Collection getUsersACLs()
	{
	    boolean includeAllACL = true;
	    List acls = new ArrayList();
	    //
	    // set the user ACLs
	    String usersACLs[] = null;
	    usersACLs = ACLManager.getInstance().getUserACLs(getUserName(), includeAllACL);
	    
	    for (int i = 0; i < usersACLs.length; i++)
	    {
		acls.add(usersACLs[i]);
	    }
	    
	    return acls;
	  }
	  
        public int doEndTag() 
	{
	    int retValue = SKIP_PAGE;	
	    
	    HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();	    	    

	    HttpServletResponse response = (HttpServletResponse)getPageContext().getResponse();
	    
	    if (userCanAccessTool())
		retValue = EVAL_PAGE;	
	    else
	    {
		try
		{
		    getPageContext().forward(getFailPage());		    
		}
		catch (ServletException Ex)
		{
		    Utility.printStackTrace(Ex);
		}
		catch (IOException IOEx)
		{	      
		    Utility.printStackTrace(IOEx);
		 }
		 // Even when the forward throws and the exception is only logged, SKIP_PAGE is still
		 // returned, so the rest of the page is not rendered.
		 retValue = SKIP_PAGE;
	     }
	    return retValue;
        }
        
        protected PageContext getPageContext()
        {
            return pageContext;
        }
}
