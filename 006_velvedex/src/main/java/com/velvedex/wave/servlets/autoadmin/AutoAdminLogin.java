/*
 * Authenticates an administrator from the X-User and X-Pass request headers and opens a session
 * for them, or, when a session already exists, replies with a greeting naming its user. A new
 * session is created only after both headers are present and allowUser reports the admin level, so
 * a refused request leaves no session behind. The attributes stored in the session, including
 * login.locale, are read later by other servlets such as Views, which uses that locale to localise
 * column titles.
 */
package com.velvedex.wave.servlets.autoadmin;

import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.servlets.NCOServlet;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AutoAdminLogin extends NCOServlet {

	/**
	 * Obtained once in the constructor and shared by every request this servlet instance handles.
	 */
	UserBox userbox;

    public AutoAdminLogin()
    {
      userbox = UserBox.getInstance();
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public String getServletInfo() {
        return "AutoAdmin Login";
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
                       throws ServletException, IOException {
        setNoCache(res);

        // Passing false keeps this lookup from creating a session, so the absence of one selects
        // the header login path.
        HttpSession session = req.getSession(false);
        req.setCharacterEncoding("UTF-8");

        if (session == null) {

            String username = req.getHeader("X-User");
            String password = req.getHeader("X-Pass");

            if ((username == null) || (password == null))
            {
               res.sendError(HttpServletResponse.SC_FORBIDDEN);
               Utility.debug ( 9, "AutoAdmin Access Denied - Null password");
               return;
            }

           // Level 0 is refused, 2 is accepted, and any other value is also refused below as not
           // admin; only the log messages differ, as the client gets 403 in each case.
           int idlevel = allowUser(username, password);
            
           if ( idlevel == 0 )
           { 
              res.sendError(HttpServletResponse.SC_FORBIDDEN);
              Utility.debug ( 9, "AutoAdmin Access Denied - User Denied");
              return;
            }

           if ( idlevel != 2 )
           {
              res.sendError(HttpServletResponse.SC_FORBIDDEN);
              Utility.debug ( 9, "AutoAdmin Access Denied - User not Admin");
              return;
            }

            Utility.debug ( 9, "AutoAdmin Access Granted");

            session = req.getSession(true);

            // login.name and login.admin both hold the header username; login.locale comes from
            // getLocale, which the servlet container derives from the request's Accept-Language
            // header.
            session.putValue("login.name", username);
            session.putValue("login.time", new Date());
	    session.putValue("login.admin", username);
	    session.putValue("login.locale", req.getLocale());

    	    session.putValue("cmdmapeditor", "");
            // the editor reads the granted reply with getContent(), which needs a content type
            res.setContentType("text/plain");
        }else{
            // In this branch the headers are not checked; an existing session without a resolvable
            // user name is refused with 403.
            String user = getPossibleUserName(req, res);
            if (user == null) {
                res.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
            res.setContentType("text/plain");
            try {
                PrintWriter out = res.getWriter();
                out.println("Hello " + user);
                out.close();
            }catch (Exception e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check if the user is allowed to access the monitor
     *
     * @return   0 user denied
     *           2 admin user
     */
    protected int allowUser(String user, String passwd)
	{
		// Delegates to the UserBox instance fetched in the constructor, passing the header values
		// unchanged.
		return userbox.allowUser(user, passwd);
	}
}
