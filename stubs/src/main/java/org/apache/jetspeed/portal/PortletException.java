/*
 * Stand-in for the portal's portlet error (Jetspeed 1, org.apache.jetspeed.portal), which no registry
 * serves.
 */
package org.apache.jetspeed.portal;

public class PortletException extends Exception
{
    public PortletException(String message)
    {
        super(message);
    }
}
