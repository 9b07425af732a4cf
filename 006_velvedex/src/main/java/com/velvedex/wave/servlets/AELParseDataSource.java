/*
 * Turns parsed template elements into output text for one HTTP request. The constructor captures
 * the request, basic browser type, any existing session and the Cookie header.
 * translateDataElement switches on the element type and returns the raw value, the entity name, or
 * embedded AEL view markup. getEmbeddedAEL merges page parameters from the token with the request
 * parameters and passes them to AELUtils, or returns a localized notice when the browser cannot
 * run applets.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.utility.BrowserProperties;
import com.velvedex.wave.utility.ParsedElement;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AELParseDataSource
        implements ParseDataSource, AELViewParseTokenTypes {

    protected String                _entityName              = null;
    protected String                _browserType             = null;
    protected String                _cookie                  = null;
    protected HttpSession           _session                 = null;
    protected EntityEngine          _entityEngine            = EntityEngine.getInstance();
    protected HttpServletRequest    _req                     = null;
    private NCWTranslatorFactory    _tranFactory             = NCWTranslatorFactory.getInstance();
    /**
     * Shared by all instances.
     */
    protected static BrowserProperties _browserProperties       = BrowserProperties
                                                                        .getInstance();

    public AELParseDataSource( String entityName, HttpServletRequest req ) {
        _req = req;
        _browserType = _browserProperties.getBasicBrowserType( req );
        _entityName = entityName;
        // Passing false returns null when no session exists instead of creating one.
        _session = _req.getSession( false );
        _cookie = _req.getHeader( "Cookie" );
    }

    public String translateDataElement( InserterParseElement element, Locale locale ) {
        int elementType = element.getType();
        String tokenValue = element.getValue();

        switch( elementType ) {

            // Character data is passed through unchanged.
            case -1:
                return tokenValue;
            case 0:
                return tokenValue;

            // Entity name token.
            case 30:
                return _entityName;

            // Embedded AEL views.
            case 31:
                return getEmbeddedAEL( tokenValue, locale );
            case 32:
                return getEmbeddedAEL( tokenValue, locale );

            default:
                // Unknown element types produce no output.
                return "";
        }

    }


    protected String getEmbeddedAEL( String pageParams, Locale locale ) {

        // A null or empty token still yields an empty table, so the lookups below never see null.
        Hashtable params = null;
        if( pageParams != null )
            params = getCustomParams( pageParams );

        if( params == null )
            params = new Hashtable();

        String appletType = _browserProperties.getAppletType( _browserType );
        // Browsers mapped to JAVA_INCAPABLE get only the translated notice and no view markup.
        if( appletType.equals( BrowserProperties.JAVA_INCAPABLE ) ) {
            NCWTranslator translator = _tranFactory.getTranslator( locale, "aelparseDS" );
            return "<BR><B>"
                   + translator.str( "java.required", "Java Enabled Browser required to View Applet" )
                   + "</B><BR>";
        }

        if( _entityName != null ) {
            // With an entity name, only the page parameters are passed; request parameters are not
            // merged here.
            return AELUtils.getAELString( _req, _entityName, params );
        }
        else {
            StringBuffer sb = new StringBuffer( 255 );

            // Hashtable key order is unspecified, so the order of the pairs in the output can
            // vary.
            Enumeration e = params.keys();

            // Page parameters not overridden by the request come first.
            while( e.hasMoreElements() ) {
                String param = (String) e.nextElement();
                // A request parameter with the same name wins; for example, page width=100 with
                // request width=200 yields only width=200, added in the loop below.
                if( _req.getParameter( param ) == null ) {
                    String value = (String) params.get( param );
                    sb.append( param.toLowerCase() );
                    sb.append( "=" );
                    sb.append( value );
                    sb.append( "," );
                }
            }

            Enumeration e1 = _req.getParameterNames();
            while( e1.hasMoreElements() ) {
                String param = (String) e1.nextElement();
                // Names are lowercased but values are not; getParameter gives only the first value
                // of a repeated parameter.
                sb.append( param.toLowerCase() );
                sb.append( "=" );
                sb.append( _req.getParameter( param ) );
                sb.append( "," );
            }
            String data = sb.toString();
            // Drops the trailing comma; with no parameters at all, data is the empty string.
            if( data.endsWith( "," ) ) {
                data = data.substring( 0, data.length() - 1 );
            }

            return AELUtils.getEntityViewString( data, _req );
        }
    }

    protected Hashtable getCustomParams( String customString ) {
        // The whole string, values included, is lowercased and wrapped in parentheses so
        // ParsedElement can read it as an attribute list.
        String peStr = new String( "("
                                   + customString.toLowerCase()
                                   + ")" );

        Hashtable newParams = new Hashtable();
        ParsedElement parsedElement = new ParsedElement( peStr );

        Hashtable params = parsedElement.getAttribs();
        // Copies the parsed attributes into a new table, so callers that change the result do not
        // touch the ParsedElement's own table.
        newParams.putAll( params );

        return newParams;
    }
}
