package com.velvedex.wave.acl;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWOSUtils;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.utility.ParsedElement;
import com.velvedex.wave.utility.UserDefaultsProperties;
import com.velvedex.wave.utility.Utility;

import java.util.Enumeration;
import java.util.Hashtable;

public class UserNode
{

    /**
     * Properties
     */
    public static final String USERNAME = "name";
    public static final String PASSWORD = "passwd";
    public static final String LICENCE = "licences";
    public static final String FILTER = "filter";
    public static final String TIMEZONE = "timezone";
    public static final String DEFAULT_USER = "[Default User]";

    /**
     * Types
     */
    public static final int USER_NONE = 0;
    public static final int USER_NOPASSWORD = 1;
    public static final int USER_LOCAL = 2;
    public static final int USER_REMOTE = 3;
    public static final int USER_NIS = 4;

    /**
     * Licence Values
     */
    public static final int LICENCE_ANY = -1; /* is this value needed by UserNode ? */
    public static final int LICENCE_NONE = 0;

    public static final int LICENCE_READ_ONLY = 0;
    public static final int LICENCE_DESKTOP = 1;
    public static final int LICENCE_READ_WRITE = 2;

    public static final int LICENCE_DESKTOP_OLD = 2;

    private Hashtable _nameValuePairs = null;

    public UserNode()
    {
        this._nameValuePairs = new Hashtable();
    }

    public UserNode( String nameValuePairString )
    {
        this._nameValuePairs = new ParsedElement( nameValuePairString ).getAttribs();
    }

    public UserNode( Hashtable nameValuePairs )
    {
        this._nameValuePairs = nameValuePairs;
    }

    public String getUserName()
    {
        return ( _nameValuePairs == null ) ? null : ( String ) _nameValuePairs.get( USERNAME );
    }

    /**
     * gets the requested NameValuePair property.
     *
     * @param propertyName
     * the property name ID
     *
     * @return The property settings or null
     *
     * This function will look at this UserNodes name-value pairs for a match, else looks
     * at the UserDefaultsProperties for a match
     */

    public String getProperty( String propertyName )
    {
        if ( _nameValuePairs == null )
        {
            return null;
        }

        String value = ( ( String ) _nameValuePairs.get( propertyName ) );

        if ( value == null )
        {
            value = ( String ) ( UserDefaultsProperties.getInstance().get( propertyName ) );
        }

        return value;
    }

    /**
     * gets the type of the user
     *
     * @return Integer
     * USER_NONE if user has no valid name-value pairs,
     * USER_NOPASSWORD (no password attribute)
     * USER_LOCAL (an ordinary local password)
     * USER_REMOTE (obtain encrypted password from ObjectServer)
     * USER_NIS (obtain password from NIS database)
     */

    public int getType()
    {
        if ( !validateUserValues() )
        {
            return USER_NONE;
        }

        String passwd = ( String ) _nameValuePairs.get( PASSWORD );

        if ( ( passwd == null ) || passwd.equals( "-" ) )
        {
            return USER_NOPASSWORD;
        }
        if ( passwd.equals( "*" ) || "%".equals( passwd ) )
        {
            return USER_REMOTE;
        }
        if ( passwd.equals( "%" ) )
        {
            return USER_NIS;
        }
        return USER_LOCAL;
    }

    /**
     * gets a human readable string describing the type of the user
     *
     * @param translator the datasource specific translator to use
     */
    public String getTypeString( NCWTranslator translator )
    {
        String typeString = translator.str( "usertype.unknown", "Unknown" );

        if ( validateUserValues() )
        {
            String passwd = ( String ) this._nameValuePairs.get( PASSWORD );

            if ( ( passwd == null ) || passwd.equals( "-" ) )
            {
                typeString = translator.str( "usertype.nopassword", "No Password" );
            }
            else if ( passwd.equals( "*" ) || "%".equals( passwd ) )
            {
                String datasource = ( String ) this._nameValuePairs.get( "datasource" );

                // if user has no data source yet, use default
                // Note: this is the same behaviour as the Security Manager uses during user validation
                // since this information is only used for display purposes, ok to do this here
                if ( ( datasource == null ) || "".equals( datasource ) )
                {
                    try
                    {
                        NCWDataSource ds = NCWDataSourceFactory.getInstance().getDefaultDataSource();
                        datasource = ds.getName();
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
                // the check for * or % is for now redundant, it is here incase future uses
                // would like to display this information for unvalidated users
                if ( passwd.equals( "*" ) || "%".equals( passwd ) )
                {
                    typeString = translator.str( "usertype.objectservervalidated", "ObjectServer Validated" ) + " (" + datasource + ")";
                }
            }
            else
            {
                typeString = translator.str( "usertype.localpassword", "Local Password" );
            }
        }

        return typeString;
    }

    /**
     * this function is used by getTypeString() and getType() to assert that
     * the user contains a minimum set of name-value pairs
     */
    public boolean validateUserValues()
    {
        if ( _nameValuePairs == null )
        {
            return false;
        }

        if ( ( _nameValuePairs.get( USERNAME ) == null ) ||
             ( _nameValuePairs.get( PASSWORD ) == null ) )
        {
            /* the default user maybe the only user which can have name and no password */

            if ( DEFAULT_USER.equals( _nameValuePairs.get( USERNAME ) ) &&
                 ( _nameValuePairs.get( PASSWORD ) == null ) )
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /* by constraining the possible usernames in this way we are allowing for the possibility
           of storing the NVPs to file, if we don't do this we won't be able to parse
           files which have malformed user names */

        /* check that we match one of our expected username types */

        if ( !Utility.validateNameString( ( String ) _nameValuePairs.get( USERNAME ) ) )
        {
            return false;
        }

        /* check that the filter property, if present, is valid */
        String filter = ( String ) _nameValuePairs.get( FILTER );
        if ( ( filter == null ) || "".equals( filter ) )
        {
            return true;
        }
        else
        {
            return NCWOSUtils.validateFilter( filter, null );
        }
    }

    /**
     * remove the property from the UserNode
     * @param propertyName the property to remove
     * @return The property value or null if not found
     */
    public String removeProperty( String propertyName )
    {
        return ( _nameValuePairs == null ) ? null : ( String ) _nameValuePairs.remove( propertyName );
    }

    /**
     * set the value of a property on the UserNode
     * @param propertyName the name of the property
     * @param value the value to set
     */
    public void setProperty( String propertyName, String value )
    {
        // protect from null propertyName and value
        if ( ( propertyName == null ) || ( value == null ) )
        {
            return;
        }

        this._nameValuePairs.put( propertyName, value );
    }

    /**
     * check for the existence of a property
     * @param propertyName the name of the property to check
     */
    public boolean hasProperty( String propertyName )
    {
        if ( propertyName == null )
        {
            return false;
        }

        return this._nameValuePairs.containsKey( propertyName );
    }

    /**
     * @return null if no password defined
     */
    public String getPasswd()
    {
        return ( _nameValuePairs == null ) ? null : ( String ) _nameValuePairs.get( PASSWORD );
    }

    /**
     * toString
     * <P>
     * uses the keys and property values to build up a formated string of
     * the user in the format:
     *  "user(name="abc",passwd="def")"
     * which is the same format that is stored in the passwords file
     */
    public String toString()
    {
        if ( _nameValuePairs == null )
        {
            return "user()";
        }
        else
        {
            StringBuffer nvpBuffer = new StringBuffer( "user(" );
            String keyName;
            Enumeration nvpEnum = _nameValuePairs.keys();

            while ( nvpEnum.hasMoreElements() )
            {
                keyName = ( String ) nvpEnum.nextElement();
                nvpBuffer.append( keyName + "=\"" + Utility.replaceString( ( String ) _nameValuePairs.get( keyName ), "\"", "\\\"" ) + "\"," );
            }

            nvpBuffer.setCharAt( nvpBuffer.length() - 1, ')' );

            return nvpBuffer.toString();
        }
    }
}
