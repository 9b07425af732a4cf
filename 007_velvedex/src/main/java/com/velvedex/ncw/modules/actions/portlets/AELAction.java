package com.velvedex.ncw.modules.actions.portlets;

import com.velvedex.ncw.modules.actions.PortletData;

import org.apache.jetspeed.portal.portlets.VelocityPortlet;
import org.apache.turbine.util.RunData;
import org.apache.velocity.context.Context;

/**
 * Portlet configuration.
 * This portlet presents the user with a configuration page
 * where the height, width and entity of the portlet can be set.
 */
public class AELAction
    extends WebTopAction
{

	// serialized configuration values to pass back and forth from configureContext
	public static final String HEIGHT = "ael_height";
	public static final String WIDTH = "ael_width";
	public static final String ENTITY = "ael_entity";
	public static final String ENTITY_LIST = "ael_entitylist";

	// default values
	public static final String HEIGHT_DEFAULT = "400";
	public static final String WIDTH_DEFAULT = "90%";
	public static final String ENTITY_DEFAULT = "AllEvents";

	// template to display for configure screen
	public final static String TEMPLATE_CUSTOMIZE = "ncw-ael-customize";


	/**
	 * Build the portlet context for configure mode, checking for SecurityAccess.
	 *
	 * @param rundata Turbine run data.
	 * @param context Context for rendering template.
	 * @param portlet The portlet being configured.
	 */
	protected void buildSecureCheckedConfigureContext( VelocityPortlet portlet, Context context, RunData rundata )
	{
		// Normal mode runs first so the defaults it saves are stored before the values are read
		// back here.
		buildNormalContext( portlet, context, rundata );
	
		// In configure mode a stored attribute or else the init parameter is shown, as in normal mode.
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

		String entity = portlet.getAttribute( ENTITY, null, rundata );
		if ( entity == null )
		{
			entity = portlet.getPortletConfig().getInitParameter( ENTITY );
		}
		context.put( ENTITY, entity );
		
		PortletData pt = PortletData.getPortletObject();
		// Offers every entity name registered in PortletData as a choice in the configure form.
		context.put( ENTITY_LIST, pt.getBindings( PortletData.ENTITIES ) );
		
		setTemplate( rundata, TEMPLATE_CUSTOMIZE );
	}

	/**
	 * Build the portlet context for normal mode.
	 *
	 * @param rundata Turbine run data.
	 * @param context Context for rendering template.
	 * @param portlet The portlet being rendered.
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
		
		String entity = portlet.getAttribute( ENTITY, null, rundata );
		if ( entity == null )
		{
			entity = portlet.getPortletConfig().getInitParameter( ENTITY );
			if ( entity == null )
			{
				entity = ENTITY_DEFAULT;
				
				portlet.setAttribute( ENTITY, entity, rundata );
			}
		}
		context.put( ENTITY, entity );
	}


	/**
	 * Build the portlet context for maximized mode.
	 *
	 * @param rundata Turbine run data.
	 * @param context Context for rendering template.
	 * @param portlet The portlet being rendered.
	 */
	protected void buildMaximizedContext( VelocityPortlet portlet, Context context, RunData rundata )
	{
		// if we're in maximized mode, it's the same as the normal mode
		buildNormalContext( portlet, context, rundata );
	}

	/**
	 * Only rebuilds the display context; no stored attribute is changed or cleared.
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
		// Security id is updated before any form values are stored.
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

		String entity = data.getParameters().getString( ENTITY );
		if ( entity != null )
		{
			context.put( ENTITY, entity );

			portlet.setAttribute( ENTITY, entity, data );
		}
	}

}
