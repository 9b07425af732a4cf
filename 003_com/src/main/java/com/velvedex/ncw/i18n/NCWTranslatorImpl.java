/*
 * Resolves display strings from a ResourceBundleSource that is obtained in one of three ways. It
 * comes from ResourceBundleManager for a given locale, from the same manager using a locale parsed
 * from the login.locale request parameter, or from a serialized bundle downloaded from a loader
 * URL built out of an applet codebase. Failures in the locale and codebase constructors are logged
 * and leave the bundle null, after which str returns the supplied default. The format methods
 * resolve a pattern through str and fill it in with MessageFormat.
 */
package com.velvedex.ncw.i18n;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.utility.ResourceBundleManager;
import com.velvedex.wave.utility.ResourceBundleSource;
import com.velvedex.wave.utility.Utility;

import java.io.BufferedInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.servlet.http.HttpServletRequest;

public class NCWTranslatorImpl extends NCWTranslator
{

    /**
     * Stays null when bundle loading fails; str then falls back to its default.
     */
    ResourceBundleSource bundle = null;


    public NCWTranslatorImpl(Locale locale, String resourceName)
    {
        try
        {
            if (locale == null)
            {
                locale = DEFAULT_LOCALE;
            }

            _locale = locale;

            bundle = ResourceBundleManager.getInstance().getResourceBundleSource(resourceName, _locale);

            if (bundle == null)
            {
                Utility.debug(1, "NCWTranslatorImpl: Null Resource bundle");
            }
        }
        catch (MissingResourceException mre)
        {
            Utility.debug(5, "Failed to get resource bundle:" + mre.getMessage());
        }
        catch (Exception e)
        {
            Utility.printStackTrace(e);
        }
    }


    public NCWTranslatorImpl(HttpServletRequest req, String resourceName)
    {
        // Parameter text such as "fr_CA" splits into at most three parts, giving Locale("fr",
        // "CA", ""); an empty value stays a String and is replaced below by the default.
        Object locale = req.getParameter("login.locale");

        if ((locale != null) && (((String) locale).length() > 0))
        {
            String[] parts = ((String) locale).split("_", 3);
            locale = new Locale(parts[0], (parts.length > 1) ? parts[1] : "", (parts.length > 2) ? parts[2] : "");
        }

        if ((locale == null) || (!(locale instanceof Locale)))
        {
            locale = DEFAULT_LOCALE;
        }

        _locale = (Locale) locale;

        bundle = ResourceBundleManager.getInstance().getResourceBundleSource(resourceName, _locale);
    }


    public NCWTranslatorImpl(URL codebase, String resourceName)
    {

        String url_string = "";
        try
        {

            // getPort returns -1 when the URL has no explicit port, so the port is appended only
            // when one was given.
            int port = codebase.getPort();
            if (port < 0)
                url_string = codebase.getProtocol() + "://" + codebase.getHost();
            else
                url_string = codebase.getProtocol() + "://" + codebase.getHost() + ":" + port;

            String path = codebase.getPath();
            String prependURI = "";

            if (path.indexOf("/classes") > -1)
            {
                prependURI = path.substring(0, path.indexOf("/classes"));
            }

            url_string = url_string + prependURI;

            java.net.URL url = new java.net.URL(url_string + "/_tb37b/" + "ResourceBundleLoader?" + "BundleName" + "=" + resourceName);
            java.net.URLConnection con = url.openConnection();
            java.io.InputStream is = con.getInputStream();

            if (is != null)
            {
                // The response body is read as one serialized ResourceBundleSource object.
                java.io.ObjectInputStream ois = ResourceBundleSource.openStream(new BufferedInputStream(is));
                bundle = (ResourceBundleSource) ois.readObject();
                ois.close();
                is.close();
            }
        }
        catch (MalformedURLException ma)
        {
            ClientLogger.log(0, "Malformed URL! " + url_string + "/_tb37b/" + "ResourceBundleLoader?" + "BundleName" + "=" + resourceName);
        }
        catch (java.io.IOException ma)
        {
            ClientLogger.log(1, "Property file uiresources.properties is not found for this locale! " + ma.getMessage());
        }
        catch (Exception ma)
        {
            ClientLogger.log(0, "Exception Caught ! " + ma.getMessage());
        }
    }


    /**
     * Uses the key itself as the default, so an unknown key comes back unchanged.
     */
    public String str(String strResource)
    {
        return (str(strResource, strResource));
    }


    public String str(String strResource, String strDefault)
    {
        String result = null;

        try
        {
            if (bundle != null)
            {
                result = bundle.getString(strResource);
            }
        }
        catch (MissingResourceException mre)
        {
            Utility.debug(5, mre.getMessage());
        }
        catch (Exception e)
        {
            Utility.printStackTrace(e);
        }

        // An empty string from the bundle counts as missing, so callers get strDefault instead of
        // a blank.
        if ((result == null) || ("".equals(result)))
        {
            result = strDefault;
        }

        return result;
    }


    public String format(String strResource, Object[] argList)
    {
        // The resolved pattern goes through MessageFormat, so "Hello {0}" with {"world"} yields
        // "Hello world"; a missing key is used as the pattern itself.
        MessageFormat mf = new MessageFormat(str(strResource));
        return (mf.format(argList));
    }


    public String format(String strResource, String strDefault, java.lang.Object[] argList)
    {
        MessageFormat mf = new MessageFormat(str(strResource, strDefault));
        return (mf.format(argList));
    }


}
