package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncoweb.nova.WAVEDataStorer;
import com.velvedex.wave.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class represent appearence and components of a tool.
 */
public class ToolDescription
{
    protected String _name = null;

    /**
     * GET is 0 and POST is 1 here, the reverse of ToolConstants._REQUEST_METHOD_*; these values
     * index _methodStrings.
     */
    public static final int GET = 0, POST = 1;

    protected static String[] _methodStrings =
    {
        "GET", "POST"
    };

    /**
     * Starts as GET, since GET is 0.
     */
    protected int _method = 0;

    protected int _toolType = 0;

    protected String[] _acls = null;

    protected boolean _showDocument = true;

    protected String _content = null;

    private static final String _CGI_TOOL_STRING = "execute";

    private static final String _SQL_TOOL_STRING = "sql";

    protected static final String _JOURNAL_TOOL_STRING = "journal";

    private static final String _PROMPT_TOOL_STRING = "prompt";

    /**
     * string that prefixes a prompt name
     */
    private static final String _PROMPT_PREFIX = "$prompt.";

    private static final String _COMMAND_TOOL_STRING = "command";

    /**
     * target of the tool
     */
    protected String _target = "_blank";

    /**
     * component indices
     */
    private static final int _CGI_COMPONENT = 0;

    private static final int _SQL_COMPONENT = 1;

    private static final int _JOURNAL_COMPONENT = 2;

    private static final int _COMMAND_COMPONENT = 3;

    /**
     * A tool description can store upto four kinds and an infinite number of
     * command components. Viz, 1 execute, 1 sql and 1 journal
     */
    protected ToolDescriptionComponent[] _components = new ToolDescriptionComponent[4];

    /**
     * Storehouse for the command components of this tool
     */
    protected ArrayList _commandComponents = new ArrayList();

    /**
     * Storehouse for the prompts in this tool
     */
    protected List _prompts = new ArrayList();

    /*----------------------------------------------------.
    |          Prompt and Tool Handling Methods           |
    `----------------------------------------------------*/

    /**
     * Returns the integer representation of this tool description
     */
    public int getToolType()
    {
        return _toolType;
    }

    /**
     * Returns the prompt at index at.
     */
    public Nova getPromptAt( int at )
    {
        return (Nova)_prompts.get( at );
    }

    /**
     * Returns a stringified nova of the prompt at index at.
     */
    public String getPromptStringAt( int at )
    {
        WAVEDataStorer storer = new WAVEDataStorer();

        return storer.storeString( getPromptAt( at ) );
    }

    /**
     * Add a prompts to the collection of prompts
     */
    public void addPrompt( Nova prompt )
    {
        _prompts.add( prompt );
    }

    /**
     * Returns the number of prompts in this tool
     */
    public int getPromptCount()
    {
        return _prompts.size();
    }

    /**
     * Add a prompts to the collection of prompts at the given index
     */
    public void addPromptAt( Nova prompt, int at )
    {
        _prompts.add( at, prompt );
    }

    /**
     * Sets encoded prompts from a string. The encodedPrompts string is a comma
     * separated list of URL encoded prompts
     * 
     * @param encodedPrompts
     *            comma separated list of URL encoded prompts
     */
    public void setEncodedPrompts( String encodedPrompts )
    {
        // A null or empty string adds no prompts and leaves the existing ones in place.
        if( encodedPrompts == null || encodedPrompts.length() == 0 )
        {
            return;
        }

        WAVEDataParser parser = new WAVEDataParser();
        StringTokenizer tokens = new StringTokenizer( encodedPrompts, "," );

        while( tokens.hasMoreTokens() )
        {
            // A token that fails to decode or parse is skipped, so the other prompts still load;
            // the cause is shown only in debug mode.
            try
            {
                addEncodedPrompt( tokens.nextToken(), parser );
            }
            catch( Exception Ex )
            {
                if( Utility.debug() )
                    Utility.printStackTrace( Ex );
            }
        }
    }

    /**
     * Adds a prompt string url decoded by using the UTF-8 character encoder.
     * 
     * @param encodedPrompt
     *            string that is to be url decoded using UTF-8 character
     *            encoding scheme.
     */
    public void addEncodedPrompt( String encodedPrompt, WAVEDataParser parser )
            throws Exception
    {
        Nova nova = null;
        // Tokens are split on ",", so each prompt must be URL encoded, which turns a literal comma
        // into %2C and keeps it inside its own token.
        String decoded = URLDecoder.decode( encodedPrompt, "UTF-8" );

        nova = parser.parseString( decoded );
        addPrompt( nova );
    }

    /**
     * returns a comma separated string listing prompt names
     */
    public String getPromptNames()
    {
        StringBuffer buffer = new StringBuffer();
        int size = _prompts.size();
        Nova prompt = null;

        if( size == 0 )
        {
            return "";
        }

        // Every name except the last is followed by a comma, so two prompts give
        // "$prompt.a,$prompt.b".
        if( size > 1 )
            try
            {
                for( int i = 0; i < size - 1; i++ )
                {
                    buffer.append( _PROMPT_PREFIX ).append(
                            (String)( (Nova)getPromptAt( i ) ).getProperty(
                                    "name" ) ).append( "," );
                }
            }
            catch( NoSuchItemException NSIE )
            {
                // If any prompt has no "name" property, the whole result is empty, not just that
                // entry.
                return "";
            }

        try
        {
            buffer.append( _PROMPT_PREFIX ).append(
                    (String)( (Nova)getPromptAt( size - 1 ) )
                            .getProperty( "name" ) );
        }
        catch( NoSuchItemException NSIE )
        {
            return "";
        }

        return buffer.toString();
    }

    /**
     * Returns the encoded prompts in a comma separted list
     */
    public String getEncodedPrompts()
    {
        StringBuffer buffer = new StringBuffer();
        WAVEDataStorer storer = new WAVEDataStorer();
        int size = _prompts.size();

        try
        {
            // With no prompts the result is "", never a lone separator.
            if( size == 0 )
            {
                return "";
            }

            if( size > 1 )
            {
                for( int i = 0; i < size - 1; i++ )
                {
                    // Each stored prompt is URL encoded before joining, so setEncodedPrompts can
                    // split the result on commas and read it back.
                    buffer
                            .append(
                                    URLEncoder.encode(
                                            storer.storeString( getPromptAt( i ) ),
                                            "UTF-8" ) ).append( "," );
                }
            }

            buffer.append( URLEncoder.encode( storer
                    .storeString( getPromptAt( size - 1 ) ), "UTF-8" ) );
        }
        catch( UnsupportedEncodingException uee )
        {
            // If the encoding fails, the prompts already added stay in the buffer and the rest are
            // dropped.
            Utility.printStackTrace( uee );
        }

        return buffer.toString();
    }

    /*----------------------------------------------------------------.
    |          Tool Description specific handling Methods             |
    `----------------------------------------------------------------*/

    /**
     * Sets the tool type based on the given integer representation of this tool
     * description
     */
    public void setToolType( int toolType )
    {
        _toolType = toolType;
    }

    /**
     * Sets the different components of the tool description based on the first
     * level entities contained within tool description nova
     */
    public void setContent( Nova toolNova )
    {
        StringBuffer buffer = new StringBuffer();
        WAVEDataStorer storer = new WAVEDataStorer();
        // Children are read in order, so a later execute, sql or command child sets _toolType over
        // an earlier one; journal and prompt children leave it unchanged.
        Enumeration elements = toolNova.getNova();
        String element = null;
        Nova child = null;

        while( elements.hasMoreElements() )
        {
            child = (Nova)elements.nextElement();

            if( _CGI_TOOL_STRING.equals( child.getType() ) )
            {
                _toolType = ToolConstants.TOOL_CGI;
                _components[_CGI_COMPONENT] = new ToolDescriptionComponent(
                        child );
            }
            else if( _SQL_TOOL_STRING.equals( child.getType() ) )
            {
                _toolType = ToolConstants.TOOL_SQL;
                _components[_SQL_COMPONENT] = new ToolDescriptionComponent(
                        child );
            }
            else if( _JOURNAL_TOOL_STRING.equals( child.getType() ) )
            {
                _components[_JOURNAL_COMPONENT] = new ToolDescriptionComponent(
                        child );
            }
            else if( _COMMAND_TOOL_STRING.equals( child.getType() ) )
            {
                _toolType = ToolConstants.TOOL_COMMAND;
                // Command children add up rather than replace, so one tool can hold a command for
                // each platform.
                addCommandComponent( new ToolDescriptionComponent( child ) );
            }
            else if( _PROMPT_TOOL_STRING.equals( child.getType() ) )
                addPrompt( child );

            // Every child, including ones of unknown type, is written into _content.
            element = storer.storeString( child );
            buffer.append( element );
        }

        _content = buffer.toString();
    }

    /**
     * Returns the SQL component of this tool description
     * 
     * @return the ToolDescriptionComponent containing SQL information
     */
    public ToolDescriptionComponent getSqlComponent()
    {
        return _components[_SQL_COMPONENT];
    }

    /**
     * Returns the CGI component of this tool description
     * 
     * @return the ToolDescriptionComponent containing CGI information
     */
    public ToolDescriptionComponent getCGIComponent()
    {
        return _components[_CGI_COMPONENT];
    }

    /**
     * Returns the journal component
     * 
     * @return the ToolDescriptionComponent containing journal information
     */
    public ToolDescriptionComponent getJournalComponent()
    {
        return _components[_JOURNAL_COMPONENT];
    }

    /**
     * Returns the command components
     * 
     * @return an array of ToolDescriptionComponents containing command
     *         information
     */
    public ToolDescriptionComponent[] getCommandComponents()
    {
        // Returns a new array, so changing its slots does not change the stored list.
        ToolDescriptionComponent[] _commandComponentsArray = new ToolDescriptionComponent[_commandComponents
                .size()];
        Iterator iterator = _commandComponents.iterator();
        int i = 0;
        while( iterator.hasNext() )
        {
            _commandComponentsArray[i] = (ToolDescriptionComponent)iterator
                    .next();
            i++;
        }
        return _commandComponentsArray;
    }

    /**
     * Returns the command component for specified platform
     * 
     * @return the ToolDescriptionComponent containing command information for
     *         specified platform
     */
    public ToolDescriptionComponent getCommandComponentByPlatform(
            String platform )
    {
        if( platform == null )
            return null;
        Iterator iterator = _commandComponents.iterator();
        while( iterator.hasNext() )
        {
            ToolDescriptionComponent tdc = (ToolDescriptionComponent)iterator
                    .next();
            // Matching ignores case, and the first match wins when two components share a
            // platform.
            if( platform.equalsIgnoreCase( tdc.getPlatform() ) )
                return tdc;
        }
        return null;
    }

    /**
     * Sets the SQL componentof this tool description
     */
    public void setSqlComponent( ToolDescriptionComponent component )
    {
        _components[_SQL_COMPONENT] = component;
    }

    /**
     * Sets the CGI component
     */
    public void setCGIComponent( ToolDescriptionComponent component )
    {
        _components[_CGI_COMPONENT] = component;
    }

    /**
     * Sets the journal operation
     */
    public void setJournalComponent( ToolDescriptionComponent component )
    {
        _components[_JOURNAL_COMPONENT] = component;
    }

    /**
     * Adds a command operation of tool
     */
    public void addCommandComponent( ToolDescriptionComponent component )
    {
        _commandComponents.add( component );
    }

    /**
     * Sets the tool content indepedently of the contents of _components array
     */
    public void setContent( String content )
    {
        _content = content;
    }

    /**
     * Returns the tool content
     */
    public String getContent()
    {
        return _content;
    }

    /**
     * Get name of the tool.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Set the category of the tool.
     */
    public void setAcls( Collection acls )
    {
        if( acls == null )
        {
            return;
        }
        // A null collection leaves the earlier acls unchanged, but the array overload stores null.
        _acls = (String[])(String[])acls.toArray( new String[acls.size()] );
    }

    /**
     * Set the category of the tool.
     */
    public void setAcls( String[] acls )
    {
        _acls = acls;
    }

    /**
     * Set if the returned document of this tool will be displayed.
     */
    public void setShowDocument( boolean showDocument )
    {
        _showDocument = showDocument;
    }

    /**
     * Display document or not.
     */
    public boolean getShowDocument()
    {
        return _showDocument;
    }

    /**
     * Set the target window of this tool
     */
    public void setTarget( String target )
    {
        _target = target;
    }

    /**
     * Returns the target window of this tool
     */
    public String getTarget()
    {
        // An empty target is turned into a marker name; a null target is returned as null.
        return "".equals( _target ) ? "_tooldescriptionnotarget" : _target;
    }

    /**
     * Sets the method of this tool description
     * 
     * @param method
     *            String type representation of the method of the tool either
     *            POST or GET. Else it is set to POST.
     */
    public void setMethod( String method )
    {
        if( method == null )
            return;
        // Only "GET" in any case chooses GET; every other non-null value chooses POST.
        if( method.equalsIgnoreCase( _methodStrings[GET] ) )
            _method = GET;
        else
            _method = POST;
    }

    /**
     * Sets the tool description method
     * 
     * @param method
     *            int representation of the tool method
     */
    public void setMethod( int method )
    {
        // Takes no range check; any value other than GET or POST makes getMethodString throw.
        _method = method;
    }

    /**
     * Returns the integer representation of this method
     */
    public int getMethod()
    {
        return _method;
    }

    /**
     * Returns the String representation of this method
     */
    public String getMethodString()
    {
        return _methodStrings[_method];
    }

    /**
     * Return the category of the tool.
     */
    public String[] getAcls()
    {
        return _acls;
    }

    /**
     * Returns a comma separates string of acls for this tool description
     */
    public String getAclsString()
    {
        int length = 0;

        if( _acls == null || ( length = _acls.length ) == 0 )
        {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        // Gives "a,b,c" for three acls, with no trailing comma.
        for( int i = 0; i < length - 1; i++ )
        {
            buffer.append( _acls[i] ).append( "," );
        }

        buffer.append( _acls[length - 1] );

        return buffer.toString();
    }

    /**
     * Set the name of the tool.
     */
    public void setName( String name )
    {
        _name = name;
    }
}
