package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * This class is meant to represent a component of a tool.
 */
public class ToolDescriptionComponent
{
    protected String _text = null;

    protected String _url = null;

    protected String _target = null;

    protected String _path = null;

    protected String _platform = null;

    protected boolean _forEach = false;

    protected boolean _windowForEach = true;

    protected boolean _enabled = false;

    protected String _componentType = null;

    /**
     * string that prefixes a selected field name
     */
    private static final String _SELCTED_ROWS_STRING = "$selected_rows.";

    /**
     * Field names begin right after this prefix, so "$selected_rows.Node" gives "Node".
     */
    private static final int _SELCTED_ROWS_LEN = _SELCTED_ROWS_STRING.length();

    /**
     * property keys for storer
     */
    protected static final String _TEXT = "text";

    protected static final String _FOR_EACH = "foreach";

    protected static final String _WINDOW_FOR_EACH = "windowforeach";

    protected static final String _TARGET = "target";

    protected static final String _URL = "url";

    protected static final String _TYPE = "type";

    protected static final String _PATH = "path";

    protected static final String _PLATFORM = "platform";

    protected static final String _ENABLED = "enabled";

    /**
     * Default constuctor
     */
    public ToolDescriptionComponent()
    {
    }

    /**
     * Constructor with initialization. This is the preferred constructor.
     */
    public ToolDescriptionComponent( Nova component )
    {
        init( component );
    }

    /**
     * Initialize this object with data in the nova object.
     */
    protected void init( Nova component )
    {
        Enumeration elements = component.getPropertyNames();
        String property = null;
        String value = null;

        // The type is set from the nova first; a "type" property read below may replace it, but
        // not for journal components, which keep the nova type.
        setComponentType( component );

        while( elements.hasMoreElements() )
        {
            property = (String)elements.nextElement();

            try
            {
                // Each property is handled on its own, so a missing one skips only that property.
                value = (String)component.getProperty( property );

                if( _TEXT.equals( property ) )
                {
                    setText( value );
                }
                else if( _FOR_EACH.equals( property ) )
                {
                    setForEach( value );
                }
                else if( _WINDOW_FOR_EACH.equals( property ) )
                {
                    setWindowForEach( value );
                }
                else if( _TARGET.equals( property ) )
                {
                    setTarget( value );
                }
                else if( _URL.equals( property ) )
                {
                    setUrl( value );
                }
                else if( _TYPE.equals( property )
                        && !ToolDescription._JOURNAL_TOOL_STRING
                                .equals( component.getType() ) )
                {
                    setType( value );
                }
                else if( _PATH.equals( property ) )
                {
                    setPath( value );
                }
                else if( _ENABLED.equals( property ) )
                {
                    setEnabled( value );
                }
                else if( _PLATFORM.equals( property ) )
                {
                    setPlatform( value );
                }
            }
            catch( NoSuchItemException NSPE )
            {
                if( Utility.debug() )
                    Utility.printStackTrace( NSPE );
            }
        }
    }

    /**
     * Returns the type of this component.
     */
    public String toString()
    {
        return _componentType;
    }

    /**
     * Returns a Nova representation of this ToolDescription component.
     * 
     * @return a Nova object representing this object
     */
    public Nova toNova()
    {
        // The nova type and the "type" property both come from _componentType.
        Nova nova = new Nova( _componentType );

        nova.setProperty( _TEXT, _text );
        // Booleans are written as "true" or "false", which the string setters read back the same
        // way.
        nova.setProperty( _FOR_EACH, _forEach ? "true" : "false" );
        nova.setProperty( _ENABLED, _enabled ? "true" : "false" );
        nova.setProperty( _WINDOW_FOR_EACH, _windowForEach ? "true" : "false" );

        // Null fields are left out, while text is always written, even when null.
        if( _target != null )
        {
            nova.setProperty( _TARGET, _target );
        }

        if( _url != null )
        {
            nova.setProperty( _URL, _url );
        }

        if( _componentType != null )
        {
            nova.setProperty( _TYPE, _componentType );
        }

        if( _path != null )
        {
            nova.setProperty( _PATH, _path );
        }

        if( _platform != null )
        {
            nova.setProperty( _PLATFORM, _platform );
        }

        return nova;
    }

    /**
     * Sets the text of this component
     */
    public void setText( String text )
    {
        _text = text;
    }

    /**
     * Returns the text of this component
     */
    public String getText()
    {
        return _text;
    }

    /**
     * Returns the names of fields that are selected for this sql component
     */
    public String getFieldsString()
    {
        if( _text == null || _text.length() == 0 )
        {
            return "";
        }

        StringTokenizer tokens = new StringTokenizer( _text, "," );
        StringBuffer buffer = new StringBuffer();
        int tokenCount = tokens.countTokens();
        String fieldName = null;
        String token = null;

        // Every token but the last is handled in this loop, and the last one after it, so the text
        // must hold at least one non-comma token.
        if( tokenCount > 1 )
        {
            for( int i = 0; i < tokenCount - 1; i++ )
            {
                token = tokens.nextToken();
                // Tokens without the prefix are left out, which can leave a trailing comma when
                // the last token lacks it.
                if( token.startsWith( _SELCTED_ROWS_STRING ) )
                {
                    fieldName = getFieldName( token );
                    buffer.append( fieldName ).append( "," );
                }
            }
        }

        // Text made only of commas has no tokens, so this call throws NoSuchElementException.
        token = tokens.nextToken();
        if( token.startsWith( _SELCTED_ROWS_STRING ) )
        {
            fieldName = getFieldName( token );
            buffer.append( fieldName );
        }

        return buffer.toString();
    }

    /**
     * Utility method to return field name given selected rows string.
     */
    private final String getFieldName( String selectedRowToken )
    {
        String fieldName = "";
        try
        {
            // Names are URL encoded so they can go into a URL; "My Field" becomes "My+Field".
            fieldName = URLEncoder.encode( selectedRowToken
                    .substring( _SELCTED_ROWS_LEN ), "UTF-8" );
        }
        catch( UnsupportedEncodingException uee )
        {
            Utility.printStackTrace( uee );

            fieldName = selectedRowToken.substring( _SELCTED_ROWS_LEN );
        }
        return fieldName;
    }

    /**
     * Sets the url of this component
     */
    public void setUrl( String url )
    {
        _url = url;
    }

    /**
     * Returns the URL
     */
    public String getUrl()
    {
        return _url;
    }

    /**
     * Sets the target of this ToolDescriptionComponent
     */
    public void setTarget( String target )
    {
        _target = target;
    }

    /**
     * Returns the target for this ToolDescriptionComponent
     */
    public String getTarget()
    {
        return _target;
    }

    /**
     * Sets the type of this component in String representation
     */
    public void setType( String type )
    {
        _componentType = type;
    }

    /**
     * Returns the type of this component in String representation
     */
    public String getType()
    {
        return _componentType;
    }

    /**
     * Sets the path of this component
     */
    public void setPath( String path )
    {
        _path = path;
    }

    /**
     * Returns the path for this Component
     */
    public String getPath()
    {
        return _path;
    }

    /**
     * Returns the enabled for a TooldDescriptionComponent
     * 
     * @return boolean true or false based on the enabled status
     */
    public boolean getEnabled()
    {
        return _enabled;
    }

    /**
     * Sets enabled or disabled for this component. If this method is called
     * with "true" or "on" (in any case) as parameter value, the _enabled
     * registers true for this component whereas in other cases, it registers
     * a false _enabled status for this component
     */
    public void setEnabled( String value )
    {
        // This check has no effect, since the assignment below always runs; null or empty gives
        // false either way.
        if( value == null || value.length() == 0 )
        {
            _enabled = false;
        }

        // Only "true" or "on", in any case, give true; "yes" or "1" give false.
        _enabled = "TRUE".equalsIgnoreCase( value )
                || "on".equalsIgnoreCase( value );
    }

    /**
     * Sets enabled or disabled for this component.
     */
    public void setEnabled( boolean value )
    {
        _enabled = value;
    }

    /**
     * Sets the platform for this component
     */
    public void setPlatform( String platform )
    {
        _platform = platform;
    }

    /**
     * Returns the platform for this component
     */
    public String getPlatform()
    {
        return _platform;
    }

    public void setComponentType( String componentType )
    {
        _componentType = componentType;
    }

    protected void setComponentType( Nova component )
    {
        _componentType = component.getType();
    }

    /**
     * Returns the foreach
     */
    public boolean getForEach()
    {
        return _forEach;
    }

    /**
     * Sets the foreach this component
     */
    public void setForEach( String forEach )
    {
        // an empty foreach means a false
        if( forEach == null || forEach.length() == 0 )
            _forEach = false;

        // For example "On" gives true and "false" gives false.
        _forEach = "TRUE".equalsIgnoreCase( forEach )
                || "on".equalsIgnoreCase( forEach );
    }

    /**
     * Sets the window foreach this component
     */
    public void setWindowForEach( String windowForEach )
    {
        // an empty foreach means a false
        if( windowForEach == null || windowForEach.length() == 0 )
            _windowForEach = false;
        // Empty or unknown input gives false, even though the field starts as true.
        _windowForEach = "TRUE".equalsIgnoreCase( windowForEach )
                || "on".equalsIgnoreCase( windowForEach );
    }

    /**
     * Returns the windowforeach for a TooldDescriptionComponent
     * 
     * @return boolean true or false based on the windowforeach status
     */
    public boolean getWindowForEach()
    {
        return _windowForEach;
    }
}
