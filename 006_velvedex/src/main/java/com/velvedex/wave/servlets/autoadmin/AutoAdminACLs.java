/*
 * For OperationType "getACLList", writes the ACL names from ACLManager as one plain-text line. A
 * leading "*" entry comes first and names are separated by semicolons. For example, ACLs a and b
 * give "*;a;b". Requests without an existing session get 403, and other operation types get an
 * empty body.
 */
package com.velvedex.wave.servlets.autoadmin;

import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.servlets.NCOServlet;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AutoAdminACLs extends NCOServlet {

    /**
     * Fetched once in the constructor and reused for every request.
     */
    ACLManager aclmanager;

    public AutoAdminACLs()
    {
      aclmanager = ACLManager.getInstance();
    }
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public String getServletInfo() {
        return "AutoAdmin ACLs";
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
                       throws ServletException, IOException {

        req.setCharacterEncoding("UTF-8");
        setNoCache(res);

        req.getReader();
        // false means no session is created here, so only clients that already logged in get past
        // the check below.
        HttpSession session = req.getSession(false);
        String opType = req.getParameter("OperationType");
        req.getParameter("ParameterName");

        if (session == null) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        res.setContentType("text/plain");

        try {

           if (opType.equals("getACLList"))
           {

             PrintWriter out = res.getWriter();
             String[] arrayofacls = aclmanager.getAcls();
		         StringBuffer bufferofacls= new StringBuffer();

             // The "*" entry is always sent, so an empty ACL list still produces "*;".
             bufferofacls.append("*;");
             for (int i=0; i < arrayofacls.length; i++)
             {
               bufferofacls.append(arrayofacls[i]);
               if (i != arrayofacls.length -1)
                 bufferofacls.append(";");
             }

             out.println(bufferofacls.toString());
  	         out.close();
           }
         }catch (Exception e ) {
            if (Utility.debug())
                      e.printStackTrace();
         }
    }
}
