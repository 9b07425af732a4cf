package com.velvedex.ncw.taglibs.utility;

import com.velvedex.ncw.tools.tool.NCWTool;
import com.velvedex.ncw.tools.tool.ServerToolStoreManager;
import com.velvedex.wave.acl.ACLManager;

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
 * The tag to do the authorisation on the tool. the username is taken from the
 * session username entry, and the list of ACLS is retrieved from the
 * ACLManager. The name of the tool is a required parameter which is used
 * to retreive the tool from the Tool Server Tool Store. This is used as the
 * backreference for the authorisation. If the user may not access the tool,
 * the request is forwarded to the fail page.
 *

    <tag>
        <name>toolauth</name>
        <tagclass>com.velvedex.ncw.taglibs.utility.NCWToolAuthTag</tagclass>
        <bodycontent>jsp</bodycontent>
        <info>Authorizes the Tool to be used by the Session. If not it forwards to the page specified.</info>

        <attribute>
            <name>toolname</name>
            <required>true</required>
            <rtexprvalue>true</rtexprvalue>
        </attribute>

        <attribute>
            <name>failpage</name>
            <rtexprvalue>true</rtexprvalue>
            <required>true</required>
        </attribute>
    </tag>

 */
public class NCWToolAuthTag extends TagSupport {
    protected String _toolName = null;
    protected String _failPage = null;

    /**
     * Gets the datasource form the current request.
     */
    public String getDataSource() {
        HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
        String dataSource = null;

        try {
            dataSource = request.getParameter("datasource");
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }

        return dataSource;
    }

    public String getFailPage() {
        return _failPage;
    }

    public void setFailPage(String failPage) {
        _failPage = failPage;
    }

    protected String getUserName() {
        HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
        HttpSession session = request.getSession();

        // Returns null when no "login.name" session value is set, and access is then denied.
        return (String)session.getValue("login.name");
    }

    public String getToolName() {
        return _toolName;
    }

    public void setToolName(String toolName) {
        _toolName = toolName;
    }

    protected boolean userCanAccessTool() {
        List usersACLs = (List)getUsersACLs();
        boolean canAccessTool = false;
        String toolName = getToolName();
        String userName = getUserName();
        String dataSource = getDataSource();
        NCWTool tool = null;

        // A missing tool name, user name or datasource parameter, or an unknown tool, leaves
        // access denied.
        if (toolName != null && userName != null && dataSource != null) {
            tool = ServerToolStoreManager.getInstance().getTool(toolName);

            if (tool != null) {
                canAccessTool = tool.canAccessTool(userName, dataSource, usersACLs);
            }
        }

        return canAccessTool;
    }

    protected Collection getUsersACLs() {
        // The "true" flag is passed to getUserACLs on every call.
        boolean includeAllACL = true;
        List acls = new ArrayList();
        String usersACLs[] = null;

        usersACLs = ACLManager.getInstance().getUserACLs(getUserName(), includeAllACL);

        for (int i = 0; i < usersACLs.length; i++) {
            acls.add(usersACLs[i]);
        }

        return acls;
    }


    /**
     * Process the end tag.
     * @return EVAL_PAGE if the user can access the tool, else SKIP_PAGE
     * @undocumented framework only
     */
    public int doEndTag() {
        // The page defaults to SKIP_PAGE and switches to EVAL_PAGE only when access is granted.
        int retValue = SKIP_PAGE;



        HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
        HttpServletResponse response = (HttpServletResponse)getPageContext().getResponse();

        if (userCanAccessTool()) {
            retValue = EVAL_PAGE;
        } else {
            // Forward errors are only printed; the result stays SKIP_PAGE, so the rest of the page
            // is still skipped.
            try {
                getPageContext().forward(getFailPage());
            } catch (ServletException Ex) {
                Ex.printStackTrace();
            } catch (IOException IOEx) {
                IOEx.printStackTrace();
            }

            retValue = SKIP_PAGE;
        }

        return retValue;
    }

    protected PageContext getPageContext() {
        return pageContext;
    }

}
