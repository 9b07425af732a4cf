/*
 * Holds a named template: a base location plus a map of named TemplateParameter objects, each
 * carrying a "value" property. getURL appends the values to the base location as a UTF-8
 * URL-encoded query string. setURL parses such a query string back and assigns values only to
 * parameters already in the map. Parameters are added directly or built from Nova configuration
 * through ParameterFactory, and the first parameter added under a name is kept. getCustomEditor
 * builds a Swing form with one label-and-editor row per parameter and caches it.
 */
package com.velvedex.wave.template;

import com.velvedex.ncoweb.nova.Nova;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Description:  The Template base object used by the Template API
 */

public class Template
implements Serializable
{
    /**
     * Cached editor, built by the first getCustomEditor call. It is transient, so it is null again
     * after deserialization and gets rebuilt.
     */
    private transient Container _templateEditor = null;
    private transient JPanel _templatePanel = null;
    
    private String _templateName; // Name
    private String _templateURL; // Location
    
    /**
     * Maps each parameter name to its TemplateParameter. Because it is a HashMap, getURL, toString
     * and the editor list parameters in hash order, not in the order they were added.
     */
    private HashMap _parameters;
    /**
     * Source of parameters built from Nova entries. It is transient, so it is not written when a
     * Template is serialized.
     */
    private transient ParameterFactory _paramFactory;
    
    static final String NOVA_TEMPLATE_TYPE = "template";
    static final String TEMPLATE_NAME = "name";
    
    public Template (String templateName, String URL)
    {
        _paramFactory = ParameterFactory.getInstance ();
        _templateName = templateName;
        _templateURL = URL;
        _parameters = new HashMap (89);
    }
    
    
    //
    // nova.tag=template
    // nova.1.key="param3"
    // name=template0
    // nova.2.key="param2"
    // location="a%b%c"
    // nova.0.key="param1"
    public Template (Nova config)
    throws IllegalArgumentException
    {
        // Rejects a configuration whose type is not "template" before any other field is read.
        if (!config.getType ().equals (Template.NOVA_TEMPLATE_TYPE))
        {
            throw new IllegalArgumentException ("Invalid configuration type: " +
                                                config.getType ());
        }
        
        _templateName = null;
        _templateURL = null;
        
        if ((_templateName == null) || (_templateURL == null))
        {
            throw
                new IllegalArgumentException ("Invalid template configuration " + "parameters");
        }
        
        Nova paramConfig = null;
        Enumeration param_enumerator;
        
        _paramFactory = ParameterFactory.getInstance ();
        _parameters = new HashMap (89);
        
        param_enumerator = config.getNova ();
        
        // Each nested Nova entry becomes a parameter. Entries with no name, or with a name already
        // present, are dropped by addTemplateParameter.
        while (param_enumerator.hasMoreElements ())
        {
            paramConfig = (Nova)param_enumerator.nextElement ();
            addTemplateParameter (paramConfig);
        }
        
    }
    
    
    public String getName ()
    {
        return (_templateName);
    }
    
    /**
     * Changes only parameters that already exist. An unknown name is silently ignored, so this
     * never adds a parameter.
     */
    public void setProperty (String name, Object value)
    {
        TemplateParameter param = (TemplateParameter)_parameters.get (name);
        
        if (param != null)
            param.setProperty ("value", value);
        else
            return;
    }
    
    public String getURL ()
    {
        // With no parameters, the base location is returned without a trailing "?".
        if (_parameters.size () == 0)
        {
            return (_templateURL);
        }
        else
        {
            StringBuffer result = new StringBuffer ();
            
            result.append (_templateURL);
            result.append ("?");
            
            TemplateParameter templateParam;
            String name;
            Iterator params = _parameters.keySet ().iterator ();
            String property;
            
            while (params.hasNext ())
            {
                name = (String)params.next ();
                templateParam = (TemplateParameter)_parameters.get (name);
                
                try
                {
                    // Values are encoded but names are not. Example: a="x y" and b="1&2" give
                    // base?a=x+y&b=1%262, in hash order.
                    property = URLEncoder.encode (templateParam.getProperty (
                        "value").toString (), "UTF-8");
                    
                }
                catch (UnsupportedEncodingException uee)
                {
                    uee.printStackTrace ();
                    property =
                        (String) templateParam.getProperty ("value");
                }
                
                result.append (name).append ("=").append (property);
                
                // The separator goes only between pairs, so the query never ends with "&".
                if (params.hasNext ())
                {
                    result.append ("&");
                }
            }
            
            return (result.toString ());
        }
    }
    
    public void setURL (String url)
    throws IllegalArgumentException
    {
        // Only the text after the first "?" is used. The base location before it is neither
        // checked against _templateURL nor stored.
        int locationEnd = url.indexOf ('?');
        
        if (locationEnd == -1)
            throw new IllegalArgumentException ("No parameters");
        
        String args = url.substring (locationEnd + 1);
        // StringTokenizer skips empty tokens, and a token without "=" is ignored. Example:
        // "?a=x+y&&flag&b=1%3D2" sets a to "x y", skips flag, and sets b to "1=2", because only
        // the first "=" splits a pair.
        StringTokenizer tokens = new StringTokenizer (args, "&");
        String token;
        
        int sep;
        String name;
        String param;
        
        while (tokens.hasMoreTokens ())
        {
            token = tokens.nextToken ();
            sep = token.indexOf ('=');
            
            if (sep != -1)
            {
                name = token.substring (0, sep);
                param = token.substring (sep + 1);
                
                try
                {
                    // UTF-8 is a charset every Java platform must support. If decoding did fail,
                    // the raw text would be stored.
                    param = URLDecoder.decode (param, "UTF-8");
                }
                catch (UnsupportedEncodingException uee)
                {
                    uee.printStackTrace ();
                }
                
                setProperty (name, param);
            }
        }
    }
    
    public void addTemplateParameter (Nova config)
    throws IllegalArgumentException
    {
        // Builds the parameter with the shared factory, then applies the same name rules as the
        // overload below.
        addTemplateParameter (_paramFactory.loadTemplateParameter (config));
    }
    
    public void addTemplateParameter (TemplateParameter parameter)
    {
        String templateName =
            (String)parameter.getProperty ("name");
        
        if (templateName == null)
            return;
        
        // A duplicate name does not replace the stored parameter, so the first one added wins.
        if (_parameters.get (templateName) != null)
            return;
        
        _parameters.put (templateName, parameter);
    }
    
    public String toString ()
    {
        StringBuffer result = new StringBuffer ();
        
        result.append ("Template( ").append (_templateName);
        result.append (",").append (_templateURL).append (" ");
        result.append ("[");
        
        Iterator params = _parameters.values ().iterator ();
        
        while (params.hasNext ())
        {
            result.append ("|").append (params.next ().toString ()).append ("|");
        }
        
        result.append ("] )\n");
        return (result.toString ());
    }
    
    /**
     * Lays out a two-column GridBag grid with one row per parameter. Column 0 holds the name
     * label, anchored west at its natural size. Column 1 holds the parameter's own editor, which
     * fills horizontally and takes all spare width.
     */
    private Container buildTemplateEditor ()
    {
        _parameters.size ();
        
        String paramLabel;
        TemplateParameter param;
        Component comp;
        
        GridBagLayout l = new GridBagLayout ();
        GridBagConstraints c = new GridBagConstraints ();
        
        _templateEditor = new Container ();
        _templateEditor.setLayout (l);
        
        int i = 0;
        Iterator paramIterator = _parameters.keySet ().iterator ();
        
        while (paramIterator.hasNext ())
        {
            paramLabel = (String)paramIterator.next ();
            param = (TemplateParameter)_parameters.get (paramLabel);
            
            comp = new JLabel (paramLabel);
            
            // Column 0
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.ipadx = 0;
            c.ipady = 0;
            
            c.gridx = 0;
            c.gridy = i;
            // weightx must be reset here because the same constraints object is reused and column
            // 1 of the previous row set it to 1.0. setConstraints stores a copy, so earlier rows
            // keep their own values.
            c.weightx = 0;
            c.weighty = 0;
            
            l.setConstraints (comp, c);
            _templateEditor.add (comp);
            
            comp = param.getCustomEditor ();
            
            // Column 1
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            c.ipadx = 0;
            c.ipady = 0;
            
            c.gridx = 1;
            c.gridy = i;
            c.weighty = 0;
            c.weightx = 1.0;
            
            l.setConstraints (comp, c);
            _templateEditor.add (comp);
            
            i++;
        }
        
        // The size is fixed at 300 by 200 pixels. Any layout manager of an enclosing container may
        // resize it later.
        Dimension d = new Dimension (300, 200);
        
        _templateEditor.setSize (d);
        
        return (_templateEditor);
        
    }
    
    public Component getCustomEditor ()
    {
        // The editor is built once per instance, so parameters added after the first call do not
        // appear in it.
        if (_templateEditor == null)
        {
            _templateEditor = buildTemplateEditor ();
        }
        
        return (_templateEditor);
    }
    
}
