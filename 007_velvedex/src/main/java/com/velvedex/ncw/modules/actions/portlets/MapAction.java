package com.velvedex.ncw.modules.actions.portlets;

import com.velvedex.ncw.modules.actions.PortletData;

import org.apache.jetspeed.portal.portlets.VelocityPortlet;
import org.apache.turbine.util.RunData;
import org.apache.velocity.context.Context;

/**
 * Portlet configuration.
 * This portlet presents the user with a configuration page
 * where the height, width and map of the portlet can be set.
 */
public class MapAction
    extends WebTopAction
{

	// serialized configuration values to pass back and forth from configureContext
	public static final String HEIGHT = "map_height";
	public static final String WIDTH = "map_width";
	public static final String MAP = "map_map";

	public static final String MAP_LIST = "map_maplist";

	// default values
	public static final String HEIGHT_DEFAULT = "400";
	public static final String WIDTH_DEFAULT = "100%";
	/**
	 * An empty string, not null, so a first-time user gets an attribute stored and is not treated
	 * as new again.
	 */
	public static final String MAP_DEFAULT = "";

	// template to display for configure screen
	public final static String TEMPLATE_CUSTOMIZE = "ncw-map-customize";


	/**
	 * Build the portlet context for configure mode, checking for SecurityAccess.
	 *
	 * @param rundata Turbine run data.
	 * @param context Context for rendering template.
	 */
	protected void buildSecureCheckedConfigureContext( VelocityPortlet portlet, Context context, RunData rundata )
	{
		// Normal mode runs first so missing values are defaulted and saved before being read back.
		buildNormalContext( portlet, context, rundata );
	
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

		String map = portlet.getAttribute( MAP, null, rundata );
		if ( map == null )
		{
			map = portlet.getPortletConfig().getInitParameter( MAP );
		}
		context.put( MAP, map );
		
		PortletData pt = PortletData.getPortletObject();
		// Map choices are the map names registered in PortletData.
		context.put( MAP_LIST, pt.getBindings( PortletData.MAPS ) );
		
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
		
		String map = portlet.getAttribute( MAP, null, rundata );
		if ( map == null )
		{
			map = portlet.getPortletConfig().getInitParameter( MAP );
			if ( map == null )
			{
				map = MAP_DEFAULT;
				portlet.setAttribute( MAP, map, rundata );
			}
		}
		context.put( MAP, map );
	}


	/**
	 * Build the portlet context for maximized mode.
	 *
	 * @param rundata Turbine run data.
	 * @param context Context for rendering template.
	 */
	protected void buildaximizedContext( VelocityPortlet portlet, Context context, RunData rundata )
	{
		// if we're in maximized mode, it's the same as the normal mode
		buildNormalContext( portlet, context, rundata );
	}

	/**
	 * Cancel rebuilds the normal context without changing stored attributes.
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

		String map = data.getParameters().getString( MAP );
		if ( map != null )
		{
			context.put( MAP, map );
			
			portlet.setAttribute( MAP, map, data );
		}
	}

}
