/*
 * Turns parsed template elements into output text for one HTTP request. The constructor captures
 * the request's browser type, session, cookie header and the entity name. translateDataElement
 * dispatches on each element's type code; types 31 and 32 go through getEmbeddedAEL. That method
 * first parses the element's params string with getCustomParams. It then returns either a
 * localized notice for browsers that cannot run Java, or markup built by AELUtils.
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

public class AELParseDataSource implements ParseDataSource, AELViewParseTokenTypes
{
    protected String _entityName = null;
    protected String _browserType = null;
    protected String _cookie = null;
    protected javax.servlet.http.HttpSession _session = null;
    protected EntityEngine _entityEngine = EntityEngine.getInstance();
    protected javax.servlet.http.HttpServletRequest _req = null;

    private NCWTranslatorFactory _tranFactory = null;

    /**
     * Shared by all instances and fetched once, when the class is initialized.
     */
    protected static BrowserProperties _browserProperties = null;
    
    static
    {
        _browserProperties = BrowserProperties.getInstance();
    }
    
    public AELParseDataSource(String entityName, javax.servlet.http.HttpServletRequest req)
    {
        _tranFactory = NCWTranslatorFactory.getInstance();
        _req = req;
        _browserType = _browserProperties.getBasicBrowserType(req);
        _entityName = entityName;
        // Passing false means no session is created, so _session stays null when the client has
        // none.
        _session = _req.getSession(false);
        // Raw Cookie header, which is null when the request carries none.
        _cookie = _req.getHeader("Cookie");
    }
    
    /**
     * Translates a parsed element into its output text.
     */
    public String translateDataElement(InserterParseElement element, Locale locale)
    {
        String data = null;
        int elementType;
        String tokenValue;

        elementType = element.getType();
        tokenValue = element.getValue();

        switch (elementType)
        {
            // Types -1 and 0 both pass the token text through unchanged.
            case -1:
                //return data directly
                data = tokenValue;
                break;

            case 0:
                data = tokenValue;
                break;

            case 30:
                // May be null if the constructor received a null entity name.
                data = _entityName;
                break;

            case 31:
                data = getEmbeddedAEL(tokenValue, locale);
                break;

            case 32:
                data = getEmbeddedAEL(tokenValue, locale);
                break;
                
            // Unknown type codes produce an empty string rather than null.
            default:
                data = "";
                break;
        }
        return data;
    }

    /**
     * Builds the embedded AEL output for the given page params.
     */
    protected String getEmbeddedAEL(String pageParams, Locale locale)
    {
        Hashtable paramsTable = null;
        String outBuffer = null;

        if (pageParams != null)
        {
            paramsTable = getCustomParams(pageParams);
        }

        // A null params string ends up as an empty table, so the lookups below never see null.
        if (paramsTable == null)
        {
            paramsTable = new Hashtable();
        }

        // Browsers classed as Java-incapable get a translated notice instead of any AEL output.
        if(_browserProperties.getAppletType(_browserType).equals(_browserProperties.JAVA_INCAPABLE))
        {
            NCWTranslator translator = this._tranFactory.getTranslator(locale, "aelparseDS");
            outBuffer = "<BR><B>" + translator.str("java.required", "Java Enabled Browser required to View Applet") + "</B><BR>";
            return outBuffer;
        }

        if(_entityName != null)
            return AELUtils.getAELString(_req, _entityName, paramsTable, _cookie, _session);
        else
        {
            StringBuffer sb = new StringBuffer(255);
            Enumeration e = paramsTable.keys();
            String param, value;
            // A custom param is skipped when the request also has a parameter of that exact name,
            // so the request value wins. For example, custom width=100 and request width=200
            // produce only width=200.
            while (e.hasMoreElements())
            {
                param = (String) e.nextElement();
                if (_req.getParameter(param) == null)
                {
                    value = (String) paramsTable.get(param);
                    sb.append(param.toLowerCase());
                    sb.append("=");
                    sb.append(value);
                    sb.append(",");
                }
            }
            // Every request parameter is appended with its name lowercased, after the custom
            // params.
            e = _req.getParameterNames();
            while (e.hasMoreElements())
            {
                param = (String) e.nextElement();
                sb.append(param.toLowerCase());
                sb.append("=");
                sb.append(_req.getParameter(param));
                sb.append(",");
            }
            String data = sb.toString();
            // Drops the final separator, so "a=1,b=2," becomes "a=1,b=2"; an empty buffer stays
            // empty.
            if(data.endsWith(","))
                data = data.substring(0, data.length()-1);
            return AELUtils.getEntityViewString(data, _req);
        }
    }

    /**
     * Parses the embedded params string into a params table.
     *
     * @param customString the unparsed params string as found in the AEL string
     * @return a params table.
     */
    protected Hashtable getCustomParams(String customString)
    {
        // Lowercases the whole string, values included, and wraps it in parentheses before
        // ParsedElement reads it. For example, "Width=100" becomes "(width=100)".
        String peStr = new String("(" + customString.toLowerCase() + ")");

        Hashtable newParams = new Hashtable();
        Hashtable params;
        ParsedElement parsedElement = new ParsedElement(peStr);

        params = parsedElement.getAttribs();
        // Copies the parsed attributes into a fresh table that the caller can extend without
        // touching the ParsedElement's own table.
        newParams.putAll(params);

        return newParams;
    }


}
