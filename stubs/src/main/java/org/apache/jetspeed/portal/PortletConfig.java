/*
 * Stand-in for a portlet's configuration (Jetspeed 1, org.apache.jetspeed.portal), which no registry
 * serves: the init parameters of its registry entry and its security reference.
 */
package org.apache.jetspeed.portal;

import java.util.Hashtable;
import java.util.Map;

import org.apache.jetspeed.om.SecurityReference;

public class PortletConfig
{
    private Hashtable initParameters = new Hashtable();
    private SecurityReference securityRef;

    public PortletConfig(Map initParameters)
    {
        this.initParameters.putAll(initParameters);
    }

    /** The init parameter, or null if the registry entry has none of that name. */
    public String getInitParameter(String name)
    {
        return (String) initParameters.get(name);
    }

    public SecurityReference getSecurityRef()
    {
        return securityRef;
    }

    public void setSecurityRef(SecurityReference securityRef)
    {
        this.securityRef = securityRef;
    }
}
