/*
 * Writes a tomcat-users.xml under the test home's tomcat/conf and points catalina.home at it
 * before any lookup. It then checks that NCWUserManager and NCWGroupManager read users, passwords,
 * roles and groups from that file.
 */
package com.velvedex.ncw.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import testsupport.TestHome;

public class NCWUserManagerTest
{
    @Test
    public void readsUsersRolesAndGroupsOfTheContainersUserDatabase() throws Exception
    {
        File tomcat = new File(TestHome.get(), "tomcat");
        new File(tomcat, "conf").mkdirs();
        // catalina.home is set before any manager call, since the managers find the file through
        // it.
        System.setProperty("catalina.home", tomcat.getPath());
        FileWriter w = new FileWriter(new File(tomcat, "conf/tomcat-users.xml"));
        w.write("<tomcat-users xmlns=\"http://tomcat.apache.org/xml\" version=\"1.0\">\n"
            + "<group groupname=\"Operators\"/>\n"
            + "<user username=\"root\" password=\"secret\" roles=\"ncw_user, ncw_admin\"/>\n"
            + "<user username=\"op\" password=\"op\" roles=\"ncw_user\" groups=\"Operators\"/>\n"
            + "</tomcat-users>\n");
        w.close();

        assertEquals("secret", NCWUserManager.getUser("root").getPassword());
        assertNull(NCWUserManager.getUser("nobody"));
        // The roles attribute is a comma list with a space; root must have ncw_admin, its second
        // entry.
        assertTrue(NCWUserManager.hasRole("root", NCWUserManager.NCW_ADMIN));
        assertFalse(NCWUserManager.hasRole("op", NCWUserManager.NCW_ADMIN));
        assertEquals("Operators", NCWGroupManager.getInstance().getGroups()[0]);
    }
}
