/*
 * Stand-in for a portlet entry of a user's profile (Jetspeed 1, org.apache.jetspeed.om.profile), which
 * no registry serves: the portlet's id, its security reference and the values the user set on it.
 */
package org.apache.jetspeed.om.profile;

import java.util.Hashtable;

import org.apache.jetspeed.om.SecurityReference;

public class Entry
{
    private String id;
    private SecurityReference securityRef;
    private Hashtable parameters = new Hashtable();

    public Entry(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public SecurityReference getSecurityRef()
    {
        return securityRef;
    }

    public void setSecurityRef(SecurityReference securityRef)
    {
        this.securityRef = securityRef;
    }

    public String getParameter(String name)
    {
        return (String) parameters.get(name);
    }

    public void setParameter(String name, String value)
    {
        parameters.put(name, value);
    }

    Hashtable getParameters()
    {
        return parameters;
    }
}
