package com.velvedex.ncw.modules.actions.portlets;

import com.velvedex.ncw.modules.actions.PortletData;

import org.apache.jetspeed.portal.portlets.VelocityPortlet;
import org.apache.turbine.util.RunData;
import org.apache.velocity.context.Context;

/**
 * Portlet action for a table view whose height, width, entity and map settings are stored as
 * portlet attributes and exposed to the template under the same keys.
 */
public class TableAction extends WebTopAction  {
    public static final String HEIGHT = "table_height";
    public static final String WIDTH = "table_width";
    public static final String ENTITY = "table_entity";
    public static final String ENTITY_LIST = "table_entitylist";
    public static final String MAP = "table_map";
    public static final String MAP_LIST = "table_maplist";

    public static final String HEIGHT_DEFAULT = "400";
    public static final String WIDTH_DEFAULT = "90%";    
    public static final String ENTITY_DEFAULT = "AllEvents";
    public static final String MAP_DEFAULT = "Chicago";    
    
    public static final String TEMPLATE_CUSTOMIZE = "ncw-table-customize";

    /**
     * Configure view: each setting is the stored attribute or else the init parameter; normal mode,
     * run first, has stored the hard-coded default where there is neither.
     */
    protected void buildSecureCheckedConfigureContext(VelocityPortlet portlet, Context context, RunData data)
    {
        // custom module specific context init
        String height, width, entity, map;   
        // Run first so the normal-view values are in the context; the lines below then overwrite
        // the same keys.
        buildNormalContext(portlet, context, data);
        
        height = (String) portlet.getAttribute(HEIGHT, null, data); 
        if (height == null)
            height = portlet.getPortletConfig().getInitParameter(HEIGHT);
        context.put(HEIGHT, height);
        
        width = (String) portlet.getAttribute(WIDTH, null, data); 
        if (width == null)      
            width = portlet.getPortletConfig().getInitParameter(WIDTH);
        context.put(WIDTH, width);

        entity = (String) portlet.getAttribute(ENTITY, null, data); 
        if (entity == null)      
            entity = portlet.getPortletConfig().getInitParameter(ENTITY);
        context.put(ENTITY, entity);
        
        map = (String) portlet.getAttribute(MAP, null, data); 
        if (map == null)      
            map = portlet.getPortletConfig().getInitParameter(MAP);
        context.put(MAP, map);        
            
        // The customize page needs the selectable maps and entities as well as the current
        // choices.
        PortletData pt = PortletData.getPortletObject();
        context.put(MAP_LIST, pt.getBindings("Maps"));
        context.put(ENTITY_LIST, pt.getBindings("Entities"));
        
        // stay in configure mode
        setTemplate(data, TEMPLATE_CUSTOMIZE);
    }


    /**
     * Lookup order for each setting is portlet attribute, then init parameter, then hard-coded
     * default. Only the hard-coded default is written back as an attribute, so an init parameter
     * keeps applying until the user saves a value.
     */
    protected void buildNormalContext(VelocityPortlet portlet, Context context, RunData data)
    {
        String height, width, entity, map;
        
        height = (String) portlet.getAttribute(HEIGHT, null, data); 
        if (height == null)
        {
            // get default from portlets.xreg
            height = portlet.getPortletConfig().getInitParameter(HEIGHT);

            // hard coded fallback default
            if (height == null)
            {
                height = HEIGHT_DEFAULT;
                portlet.setAttribute(HEIGHT, height, data);
            }
        } // if        
        context.put(HEIGHT, height);    
    
        width = (String) portlet.getAttribute(WIDTH, null, data); 
        if (width == null)
        {
            // get default from portlets.xreg
            width = portlet.getPortletConfig().getInitParameter(WIDTH);

            // hard coded fallback default
            if (width == null)
            {
                width = WIDTH_DEFAULT;
                portlet.setAttribute(WIDTH, width, data);
            }
        } // if        
        context.put(WIDTH, width);

        entity = (String) portlet.getAttribute(ENTITY, null, data); 
        if (entity == null)
        {
            // get default from portlets.xreg
            entity = portlet.getPortletConfig().getInitParameter(ENTITY);

            // hard coded fallback default
            if (entity == null)
            {
                entity = ENTITY_DEFAULT;
                portlet.setAttribute(ENTITY, entity, data);
            }
        } // if        
        context.put(ENTITY, entity);
        
        map = (String) portlet.getAttribute(MAP, null, data); 
        if (map == null)
        {
            // get default from portlets.xreg
            map = portlet.getPortletConfig().getInitParameter(MAP);

            // hard coded fallback default
            if (map == null)
            {
                map = MAP_DEFAULT;
                portlet.setAttribute(MAP, map, data);
            }
        } // if        
        context.put(MAP, map);
    } // buildNormalContext()



    protected void buildMaximizedContext(VelocityPortlet portlet, Context context,
                                         RunData data)
    {
        // The maximized window is just a normal view with a bit more size.
        buildNormalContext(portlet, context, data);
    } // buildMaximizedContext()



    // Override in order to rebuild the normal view context from the stored
    // portlet attributes, discarding unsaved changes.
    public void doCancel(RunData data, Context context)
    {
        // The cast assumes this action is only bound to Velocity portlets.
        VelocityPortlet portlet = (VelocityPortlet) getPortlet(context);


        buildNormalContext(portlet, context, data);
    }


    // Override in order to update the table values as well as the security reference
    public void doUpdate(RunData data, Context context)
    {
        // The security reference is applied before the table fields, and its failures are only
        // logged, so the fields below are still saved.
        VelocityPortlet portlet = (VelocityPortlet) getPortlet(context);
        updateSecurityId(data, context, portlet);
                
        String height;
        String width;
        String entity;
        String map;
        
        // Only update the fields that were submitted.
        height = data.getParameters().getString(HEIGHT);
        // A missing parameter leaves the stored value untouched, but an empty string is stored as
        // given.
        if (height != null)    
        {
            // Save value to view context. Used in rendering the customize page
            context.put(HEIGHT, height);
            
            // Save attribute on the portlet
            portlet.setAttribute(HEIGHT, height, data);
        }

        width = data.getParameters().getString(WIDTH);
        if (width != null)    
        {
            // Save value to view context. Used in rendering the customize page
            context.put(WIDTH, width);
            
            // Save attribute on the portlet
            portlet.setAttribute(WIDTH, width, data);
        }
        
        entity = data.getParameters().getString(ENTITY);
        if (entity != null)    
        {
            // Save value to view context. Used in rendering the customize page
            context.put(ENTITY, entity);
            
            // Save attribute on the portlet
            portlet.setAttribute(ENTITY, entity, data);
        }
        
        map = data.getParameters().getString(MAP);
        if (map != null)    
        {
            // Save value to view context. Used in rendering the customize page
            context.put(MAP, map);
            
            // Save attribute on the portlet
            portlet.setAttribute(MAP, map, data);
        }    
    } // doUpdate()
} // TableAction
