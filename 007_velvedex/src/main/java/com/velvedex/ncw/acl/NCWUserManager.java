package com.velvedex.ncw.acl;

import com.velvedex.wave.utility.LogFile;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.jetspeed.om.security.JetspeedUser;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The users and roles of the host's security service: the container's user database,
 * conf/tomcat-users.xml under catalina.home (user elements with username, password and roles
 * attributes, group elements with groupname), so the server knows the same users and roles the
 * container signs on. The file is read again on each call.
 */
public class NCWUserManager
{
    public static final String NCW_ADMIN = "ncw_admin";

    /** The user of that name, or null when the security service has none. */
    public static JetspeedUser getUser(String userName)
    {
        final Element user = find(userName);
        if (user == null)
            return null;
        return new JetspeedUser()
        {
            public String getUserName()
            {
                return user.getAttribute("username");
            }

            public String getPassword()
            {
                return user.getAttribute("password");
            }
        };
    }

    /** True when the user holds the role; roles are listed comma-separated. */
    public static boolean hasRole(String userName, String role)
    {
        Element user = find(userName);
        String[] roles = (user == null) ? new String[0] : user.getAttribute("roles").split(",");
        for (int r = 0; r < roles.length; r++)
        {
            if (roles[r].trim().equals(role))
                return true;
        }
        return false;
    }

    /** The user element of that name in the user database, or null. */
    private static Element find(String userName)
    {
        NodeList users = read("user");
        for (int i = 0; i < users.getLength(); i++)
        {
            Element user = (Element) users.item(i);
            if (user.getAttribute("username").equals(userName))
                return user;
        }
        return null;
    }

    /** The elements of one tag in the user database; none when it cannot be read. */
    static NodeList read(String tag)
    {
        File file = new File(System.getProperty("catalina.home"), "conf" + File.separator + "tomcat-users.xml");
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName(tag);
        }
        catch (Exception e)
        {
            LogFile.println("ERROR NCWUserManager: cannot read " + file + ": " + e);
            return new org.w3c.dom.NodeList()
            {
                public org.w3c.dom.Node item(int index)
                {
                    return null;
                }

                public int getLength()
                {
                    return 0;
                }
            };
        }
    }
}
