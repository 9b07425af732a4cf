/*
 * Stand-in for the portal's security reference (Jetspeed 1, org.apache.jetspeed.om), which no registry
 * serves: holds the name of the security entry.
 */
package org.apache.jetspeed.om;

public class BaseSecurityReference implements SecurityReference
{
    private String parent;

    public String getParent()
    {
        return parent;
    }

    public void setParent(String parent)
    {
        this.parent = parent;
    }
}
