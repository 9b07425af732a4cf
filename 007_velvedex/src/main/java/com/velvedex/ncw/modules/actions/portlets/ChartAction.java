package com.velvedex.ncw.modules.actions.portlets;

import com.velvedex.ncw.modules.actions.PortletData;

import org.apache.jetspeed.portal.portlets.VelocityPortlet;
import org.apache.turbine.util.RunData;
import org.apache.velocity.context.Context;

/**
 *	Chart Portlet configuration.
 *  This portlet presents the user with a configuration page
 *	to set some options on an Charts Portlet.
 */
public class ChartAction
    extends WebTopAction
{

	// serialized configuration values to pass back and forth from configureContext
	public static final String HEIGHT = "chart_height";
	public static final String WIDTH = "chart_width";
	public static final String DESCRIPTION = "chart_description";
	public static final String CHART = "chart_template";

	public static final String CHART_LIST = "chart_templatelist";

	// default values
	public static final String HEIGHT_DEFAULT = "400";
	public static final String WIDTH_DEFAULT = "400";
	public static final String DESCRIPTION_DEFAULT = "Chart";
	public static final String CHART_DEFAULT = "PIE_Severity";

	// template to display for configure screen
	public final static String TEMPLATE_CUSTOMIZE = "ncw-chart-customize";


	/**
	 * Build the portlet context for configure mode, checking for SecurityAccess.
	 *
	 * @param rundata Turbine run data.
	 * @param context Context for rendering template.
	 */
	protected void buildSecureCheckedConfigureContext( VelocityPortlet portlet, Context context, RunData rundata )
	{
		// Normal mode runs first so missing values are defaulted and saved before being read back
		// here.
		buildNormalContext( portlet, context, rundata );
	
		// Configure mode shows a stored attribute or else the init parameter, as normal mode does.
		String height = portlet.getAttribute( HEIGHT, null, rundata );
		if ( height == null )
		{
			height = portlet.getPortletConfig().getInitParameter( HEIGHT );
		}
		context.put( HEIGHT, height );

		String width = portlet.getAttribute( WIDTH, null, rundata );
		if ( width == null )
		{
			width = portlet.getPortletConfig().getInitParameter( WIDTH );
		}
		context.put( WIDTH, width );

		String description = portlet.getAttribute( DESCRIPTION, null, rundata );
		if ( description == null )
		{
			description = portlet.getPortletConfig().getInitParameter( DESCRIPTION );
		}
		context.put( DESCRIPTION, description );
		
		String chart = portlet.getAttribute( CHART, null, rundata );
		if ( chart == null )
		{
			chart = portlet.getPortletConfig().getInitParameter( CHART );
		}
		context.put( CHART, chart );
		
		PortletData pt = PortletData.getPortletObject();
		// The template choices come from the chart names registered in PortletData.
		context.put( CHART_LIST, pt.getBindings( PortletData.CHARTS ) );

		setTemplate( rundata, TEMPLATE_CUSTOMIZE );
	}

	/**
	 * Build the portlet context for normal mode.
	 *
	 * @param rundata Turbine run data.
	 * @param context Context for rendering template.
	 */
	protected void buildNormalContext( VelocityPortlet portlet, Context context, RunData rundata )
	{
		// Look for the height attribute; if we didn't find it, look for a config param
		String height = portlet.getAttribute( HEIGHT, null, rundata );
		if ( height == null )
		{
			// First-time user, use default configuration
			height = portlet.getPortletConfig().getInitParameter( HEIGHT );
			if ( height == null )
			{
				// If no configuration either, use the default
				height = HEIGHT_DEFAULT;
				// save it for future use by this user
				portlet.setAttribute( HEIGHT, height, rundata );
			}
		}
		// add the attribute to the VM context
		context.put( HEIGHT, height );

		String width = portlet.getAttribute( WIDTH, null, rundata );
		if ( width == null )
		{
			width = portlet.getPortletConfig().getInitParameter( WIDTH );
			if ( width == null )
			{
				width = WIDTH_DEFAULT;
				portlet.setAttribute( WIDTH, width, rundata );
			}
		}
		context.put( WIDTH, width );
		
		// The description follows the same fallback chain as the size values, with "Chart" as the
		// last resort.
		String description = portlet.getAttribute( DESCRIPTION, null, rundata );
		if ( description == null )
		{
			description = portlet.getPortletConfig().getInitParameter( DESCRIPTION );
			if ( description == null )
			{
				description = DESCRIPTION_DEFAULT;
				portlet.setAttribute( DESCRIPTION, description, rundata );
			}
		}
		context.put( DESCRIPTION, description );
		
		String chart = portlet.getAttribute( CHART, null, rundata );
		if ( chart == null )
		{
			chart = portlet.getPortletConfig().getInitParameter( CHART );
			if ( chart == null )
			{
				chart = CHART_DEFAULT;
				portlet.setAttribute( CHART, chart, rundata );
			}
		}
		context.put( CHART, chart );
	}


	/**
	 * Build the portlet context for maximized mode.
	 *
	 * @param rundata Turbine run data.
	 * @param context Context for rendering template.
	 */
	protected void buildMaximizedContext( VelocityPortlet portlet, Context context, RunData rundata )
	{
		// if we're in maximized mode, it's the same as the normal mode
		buildNormalContext( portlet, context, rundata );
	}

	/**
	 * Cancel just rebuilds the normal context; nothing stored is reverted.
	 */
	public void doCancel( RunData data, Context context )
	{
		// if canceling a configure action, reset by normalizing the displays
		VelocityPortlet portlet = (VelocityPortlet)getPortlet( context );
		buildNormalContext( portlet, context, data );
	}

	/**
	 * Update configure action: stores the values sent by the form
	 * in the context and as portlet attributes.
	 *
	 * @param data Turbine run data.
	 * @param context Context for rendering template.
	 */
	public void doUpdate( RunData data, Context context )
	{
		VelocityPortlet portlet = (VelocityPortlet)getPortlet( context );
		// Security id is updated before the form values are applied.
		updateSecurityId( data, context, portlet );

		// Get the height data from the form.  Save it in the context if present
		String height = data.getParameters().getString( HEIGHT );
		if ( height != null )
		{
			// put the height in the context
			context.put( HEIGHT, height );
			// and save it on permanent storage as attribute
			portlet.setAttribute( HEIGHT, height, data );
		}

		String width = data.getParameters().getString( WIDTH );
		if ( width != null )
		{
			// put the width in the context
			context.put( WIDTH, width );
			// and save it on permanent storage as attribute
			portlet.setAttribute( WIDTH, width, data );
		}

		String description = data.getParameters().getString( DESCRIPTION );
		if ( description != null )
		{
			context.put( DESCRIPTION, description );

			portlet.setAttribute( DESCRIPTION, description, data );
		}

		// The submitted template name is stored as sent; it is not checked against the registered
		// chart list.
		String chart = data.getParameters().getString( CHART );
		if ( chart != null )
		{
			context.put( CHART, chart );
			
			portlet.setAttribute( CHART, chart, data );
		}
	}

}
