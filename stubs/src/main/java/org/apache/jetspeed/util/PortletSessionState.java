/*
 * Stand-in for the portal's per-session portlet state (Jetspeed 1, org.apache.jetspeed.util), which no
 * registry serves. Only the member the project's code calls.
 */
package org.apache.jetspeed.util;

import org.apache.jetspeed.portal.portlets.VelocityPortlet;
import org.apache.turbine.util.RunData;

public class PortletSessionState
{
    /**
     * Tells the session that the portlet's configuration changed. This portal keeps no per-session
     * copy of a portlet's state, so there is nothing to refresh.
     */
    public static void setPortletConfigChanged(VelocityPortlet portlet, RunData data)
    {
    }
}
