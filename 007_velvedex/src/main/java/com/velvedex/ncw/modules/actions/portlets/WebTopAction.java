/*
 * Base Velocity portlet action that handles a portlet's security reference and then lets each
 * subclass add its own configure settings. When security is on, buildConfigureContext puts the
 * list of security references and the portlet's current reference parent into the context, then
 * calls the subclass hook. updateSecurityId reads the submitted "_security_ref" value and, only
 * when it differs from the current parent, sets or clears the reference on both the portlet config
 * and the customized profile entry. It then stores the profile and reinitializes the portlet.
 * isSecured returns true here, so both paths run unless a subclass overrides it.
 */
package com.velvedex.ncw.modules.actions.portlets;

import com.velvedex.wave.utility.Utility;

import org.apache.jetspeed.modules.actions.portlets.CustomizeSetAction;
import org.apache.jetspeed.modules.actions.portlets.VelocityPortletAction;
import org.apache.jetspeed.om.BaseSecurityReference;
import org.apache.jetspeed.om.SecurityReference;
import org.apache.jetspeed.om.profile.Entry;
import org.apache.jetspeed.om.profile.Profile;
import org.apache.jetspeed.om.profile.ProfileException;
import org.apache.jetspeed.portal.Portlet;
import org.apache.jetspeed.portal.PortletConfig;
import org.apache.jetspeed.portal.PortletException;
import org.apache.jetspeed.portal.portlets.VelocityPortlet;
import org.apache.jetspeed.services.Registry;
import org.apache.jetspeed.services.rundata.JetspeedRunData;
import org.apache.jetspeed.util.PortletSessionState;
import org.apache.turbine.util.RunData;
import org.apache.velocity.context.Context;

/*
  Base portlet action that adds security reference handling to the
  configure context and lets subclasses add their own configure context.
*/ 
abstract class WebTopAction extends VelocityPortletAction
{

    protected void buildConfigureContext(Portlet portlet,
                                         Context context,
                                         RunData data) throws Exception
    {
        if (isSecured())
        {
            context.put("securitys", CustomizeSetAction.buildList(data, Registry.SECURITY));
            
            // Update context to show which is the currently selected security
            // reference.
            PortletConfig portletConfig = portlet.getPortletConfig();
            SecurityReference currentSecurityRef = portletConfig.getSecurityRef();
            // Defaults to an empty string when the portlet has no reference, so the template can
            // still read "security_ref".
            String securityRef = "";
            if (currentSecurityRef != null)
            {
                securityRef = currentSecurityRef.getParent();
            }
            context.put("security_ref", securityRef);
       }
             
        // Module specific configure context
        buildSecureCheckedConfigureContext((VelocityPortlet)portlet, context, data);         
    }
 
    public void updateSecurityId(RunData data, Context context, VelocityPortlet portlet)
    {     
        // Applies a changed security reference. If none was submitted or it is
        // unchanged, nothing is done.
        
        if (isSecured())
        {
            String newSecurityParent = data.getParameters().getString("_security_ref");
            PortletConfig portletConfig = portlet.getPortletConfig();
            Profile profile = ((JetspeedRunData)data).getCustomizedProfile();
    
            // The entry is found by portlet ID in the customized profile document, so the new
            // reference is saved with the user's layout.
            Entry entry = profile.getDocument().getEntryById(portlet.getID());
            if (newSecurityParent != null)
            {
                boolean securityChanged = false;
                SecurityReference currentSecurityRef = portletConfig.getSecurityRef();
                // With an existing reference, any different parent counts as a change, and a blank
                // value clears it. Without one, only a non-blank value counts, so a submitted "  "
                // trims to length 0 and nothing changes.
                if (currentSecurityRef != null)
                    securityChanged = !newSecurityParent.equals(currentSecurityRef.getParent());
                else
                    securityChanged = newSecurityParent.trim().length() > 0;

                if (securityChanged)
                {
                    SecurityReference securityRef = null;
                    // A blank value leaves securityRef null, which removes the reference from both
                    // the config and the entry.
                    if (newSecurityParent.trim().length() > 0)
                    {
                        securityRef = new BaseSecurityReference();
                        securityRef.setParent(newSecurityParent);
                    }
                    portletConfig.setSecurityRef(securityRef);
                    entry.setSecurityRef(securityRef);
                    try
                    {
                        // The profile is stored before init so the portlet reloads the saved
                        // settings. Failures are only printed, and the in-memory config and entry
                        // keep the new reference.
                        profile.store();
                        // Update portlet
                        portlet.init();
                        PortletSessionState.setPortletConfigChanged(portlet, data);
                    }
                    catch (PortletException e)
                    {
                        Utility.printStackTrace(e);
                    } 
                    catch (ProfileException e)
                    {
                        Utility.printStackTrace(e);
                    }
                } // if
            } // if
        }
    }


    protected boolean isSecured()
    {
        return true;
    }
    
    
    protected abstract void buildSecureCheckedConfigureContext(VelocityPortlet portlet, Context context, RunData data);
}
