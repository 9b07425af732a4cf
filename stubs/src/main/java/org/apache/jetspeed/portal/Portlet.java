/*
 * Stand-in for the portal's portlet type (Jetspeed 1, org.apache.jetspeed.portal), which no registry
 * serves. Only the members the project's code calls.
 */
package org.apache.jetspeed.portal;

public interface Portlet
{
    PortletConfig getPortletConfig();
}
