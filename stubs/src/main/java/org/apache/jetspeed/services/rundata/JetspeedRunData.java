/*
 * Stand-in for the portal's run data (Jetspeed 1, org.apache.jetspeed.services.rundata), which no
 * registry serves: a Turbine RunData that also knows the user's profile and which portlet the user
 * is customizing. DefaultJetspeedRunData makes one.
 */
package org.apache.jetspeed.services.rundata;

import org.apache.jetspeed.om.profile.Profile;
import org.apache.jetspeed.portal.Portlet;
import org.apache.turbine.util.RunData;

public interface JetspeedRunData extends RunData
{
    Profile getCustomizedProfile();

    /** The portlet this request customizes, or null. */
    Portlet getCustomized();

    void setCustomized(Portlet portlet);
}
