package com.velvedex.ncw.acl;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The groups of the host's security service, read from the same user database as
 * NCWUserManager (group elements with a groupname attribute).
 */
public class NCWGroupManager
{
    private static NCWGroupManager _instance = new NCWGroupManager();

    private NCWGroupManager()
    {
    }

    public static NCWGroupManager getInstance()
    {
        return _instance;
    }

    /** The names of all groups, in file order. */
    public String[] getGroups()
    {
        NodeList groups = NCWUserManager.read("group");
        String[] names = new String[groups.getLength()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = ((Element) groups.item(i)).getAttribute("groupname");
        }
        return names;
    }
}
