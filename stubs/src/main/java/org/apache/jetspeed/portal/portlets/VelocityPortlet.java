/*
 * Stand-in for the portal's Velocity portlet (Jetspeed 1, org.apache.jetspeed.portal.portlets), which
 * no registry serves. Its init parameters "action" (the class of its action) and "template" (the
 * template of its normal view) come from the registry; the values a user sets on it are kept in the
 * user's profile, in the entry with the portlet's id. getContent runs the action and renders the
 * template it chose with the Velocity engine the host set up, from portlets/html/<template>.vm.
 */
package org.apache.jetspeed.portal.portlets;

import java.io.StringWriter;

import org.apache.jetspeed.modules.actions.portlets.VelocityPortletAction;
import org.apache.jetspeed.om.profile.Entry;
import org.apache.jetspeed.portal.Portlet;
import org.apache.jetspeed.portal.PortletConfig;
import org.apache.jetspeed.portal.PortletException;
import org.apache.jetspeed.services.rundata.JetspeedRunData;
import org.apache.turbine.util.RunData;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class VelocityPortlet implements Portlet
{
    private String id;
    private PortletConfig config;
    private VelocityPortletAction action;

    public VelocityPortlet(String id, PortletConfig config) throws PortletException
    {
        this.id = id;
        this.config = config;
        init();
    }

    /** Makes the action named by the "action" init parameter. */
    public void init() throws PortletException
    {
        String name = config.getInitParameter("action");
        try
        {
            action = (VelocityPortletAction) Class.forName(name).newInstance();
        }
        catch (Exception e)
        {
            throw new PortletException("portlet " + id + ": no action " + name + " (" + e + ")");
        }
    }

    public String getID()
    {
        return id;
    }

    public PortletConfig getPortletConfig()
    {
        return config;
    }

    private Entry getEntry(RunData data)
    {
        return ((JetspeedRunData) data).getCustomizedProfile().getDocument().getEntryById(id);
    }

    /** The value the user set, or the given default if none is set. */
    public String getAttribute(String name, String defaultValue, RunData data)
    {
        Entry entry = getEntry(data);
        String value = entry == null ? null : entry.getParameter(name);
        return value == null ? defaultValue : value;
    }

    public void setAttribute(String name, String value, RunData data)
    {
        getEntry(data).setParameter(name, value);
    }

    /** Runs the action for this request and renders the template it chose, or the normal one. */
    public String getContent(RunData data) throws Exception
    {
        VelocityContext context = new VelocityContext();
        context.put("portlet", this);
        action.doPerform(data, context);
        String template = data.getScreenTemplate();
        if (template == null)
            template = config.getInitParameter("template");
        StringWriter out = new StringWriter();
        Velocity.mergeTemplate("portlets/html/" + template + ".vm", "UTF-8", context, out);
        return out.toString();
    }
}
