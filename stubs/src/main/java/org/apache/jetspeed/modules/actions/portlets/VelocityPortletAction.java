/*
 * Stand-in for the portal's base action of Velocity portlets (Jetspeed 1,
 * org.apache.jetspeed.modules.actions.portlets), which no registry serves. doPerform first runs the
 * event the request names ("eventSubmit_doUpdate" runs doUpdate(RunData, Context)), then builds the
 * configure context when the request customizes this portlet, else the normal one.
 */
package org.apache.jetspeed.modules.actions.portlets;

import java.util.Iterator;

import org.apache.jetspeed.portal.Portlet;
import org.apache.jetspeed.portal.portlets.VelocityPortlet;
import org.apache.jetspeed.services.rundata.JetspeedRunData;
import org.apache.turbine.util.RunData;
import org.apache.velocity.context.Context;

public abstract class VelocityPortletAction
{
    private static final String EVENT = "eventSubmit_";

    public void doPerform(RunData data, Context context) throws Exception
    {
        VelocityPortlet portlet = (VelocityPortlet) getPortlet(context);
        for (Iterator i = data.getParameters().keySet().iterator(); i.hasNext(); )
        {
            String key = (String) i.next();
            if (key.startsWith(EVENT))
                getClass().getMethod(key.substring(EVENT.length()), new Class[] { RunData.class, Context.class })
                    .invoke(this, new Object[] { data, context });
        }
        if (((JetspeedRunData) data).getCustomized() == portlet)
            buildConfigureContext(portlet, context, data);
        else
            buildNormalContext(portlet, context, data);
    }

    protected abstract void buildNormalContext(VelocityPortlet portlet, Context context, RunData data);

    protected abstract void buildConfigureContext(Portlet portlet, Context context, RunData data) throws Exception;

    /** The portlet the portal put in the context. */
    protected Portlet getPortlet(Context context)
    {
        return (Portlet) context.get("portlet");
    }

    /** Names the template to render instead of the portlet's normal one. */
    public void setTemplate(RunData data, String template)
    {
        data.setScreenTemplate(template);
    }
}
