/*
 * Stand-in for the portal's security reference (Jetspeed 1, org.apache.jetspeed.om), which no registry
 * serves: the name of the security entry that guards a portlet. Only the members the project's code calls.
 */
package org.apache.jetspeed.om;

public interface SecurityReference
{
    String getParent();

    void setParent(String parent);
}
