package com.velvedex.ncw.beans;

import com.velvedex.wave.utility.ResourceBundleManager;
import com.velvedex.wave.utility.ResourceBundleSource;
import com.velvedex.wave.utility.Utility;

import java.io.Serializable;
import java.net.URL;
import java.util.Locale;

import javax.servlet.http.HttpSession;

/**
 * Generic class which supports locale specific resource bundle lookup.
 */
public class NCWI18NSupport implements Serializable
{
    /**
     * The corresponding session.
     */
    protected HttpSession _session = null;

    /**
     * The corresponding resource name.
     */
    protected String _resourceName = null;

    /**
     * The corresponding bundle name.
     */
    protected String _bundleName = null;

    /**
     * The corresponding bundle locale path.
     */
    protected String _bundleLangPath = null;

    /**
     * Flag to indicate whether or not the object has been initialised.
     */
    protected boolean _isInited = false;


    /**
     * Returns whether or not the object has been initialised.
     */
    protected boolean isInited()
    {
        return _isInited;
    }


    /**
     * Sets whether or not the object has been initialised.
     */
    protected void setIsInited(boolean isInited)
    {
        _isInited = isInited;
    }


    /**
     * Returns the bundle locale path.
     */
    protected String getBundleLangPath()
    {
        return _bundleLangPath;
    }


    /**
     * Sets the bundle locale path.
     */
    protected void setBundleLangPath(String bundleLangPath)
    {
        _bundleLangPath = bundleLangPath;
    }


    /**
     * Returns the keys of the resource bundle for the current resource name and locale.
     *
     * @return the bundle keys, or null if they could not be obtained.
     */
    public String[] getBundleKeys()
    {
        ResourceBundleSource _bundleSource = null;
        ResourceBundleManager _bundleManager = ResourceBundleManager.getInstance();

        String[] bkeys = null;
        try
        {
            // getLocale returns null until getBundlename has found a session locale, so the locale
            // passed here depends on that call having been made first.
            _bundleSource = _bundleManager.getResourceBundleSource(getResourceName(), getLocale());
            bkeys = (String[]) _bundleSource.getResourceMap().keySet().toArray(new String[_bundleSource.getResourceMap().keySet().size()]);
        }
        catch(Exception ex)
        {
            // Any failure while looking up the bundle is logged and null is returned, so callers
            // must handle a null array.
            Utility.printStackTrace(ex);
        }
        
        return bkeys;
    }

    /**
     * Returns the Locale specific bundle name.
     * If the bundle has not been created then one will be created, which uses the
     * following search order:
     * 
     *   1. locales.xx.yy.ResourceName
     *   2. locales.xx.ResourceName
     *   3. locales.ResourceName
     *   where:
     *   xx   = Language code (lower case)
     *   yy   = Country code (lower case)
     *
     * @return, the corresponding bundle name.
     */
    public String getBundlename()
    {
        // The name is worked out once and cached, so a later change to the session locale or
        // resource name has no effect until setBundleName resets it.
        if (_bundleName == null)
        {
            String bundleName = "";
            String resourceName = getResourceName();

            // search if the session already contains a locale
            Locale locale = (Locale) getSession().getAttribute("login.locale");

            if (locale != null)
            {
                // set the retrieved locale
                setLocale(locale);

                String langCode = getLocale().getLanguage();
                String couCode = getLocale().getCountry();

                if (!"".equals(couCode))
                {
                    // create the locale specific path
                    generateBundleLangPath(langCode, couCode);

                    // For language "en" and country "GB" this gives "locales.en.gb." +
                    // resourceName, because the path is lowercased.
                    bundleName = getBundleLangPath() + resourceName;

                    // check if the bundle resource exists
                    if (!isResourceExisted(bundleName))
                    {
                        // create the default country code locale path
                        generateBundleLangPath(langCode, "");

                        // If the country bundle is missing, this drops to the language-only path,
                        // for example "locales.en." + resourceName.
                        bundleName = getBundleLangPath() + resourceName;
                    }
                }
                else
                {
                    // create the default country code locale path
                    generateBundleLangPath(langCode, "");
                    
                    bundleName = getBundleLangPath() + resourceName;
                }

                // check if the bundle resource exists
                if (!isResourceExisted(bundleName))
                {
                    // create the default locale path
                    generateBundleLangPath("", "");
                    
                    bundleName = getBundleLangPath() + resourceName;
                }
            }
            else
            {
                // create the default locale path
                generateBundleLangPath("", "");

                // With no locale in the session, _locale is left as it was, so getLocale may
                // return null afterwards.
                bundleName = getBundleLangPath() + resourceName;
            }

            // cache the new bundle name
            setBundleName(bundleName);
        }

        return _bundleName;
    }

    public void setBundleName(String bundleName)
    {
        _bundleName = bundleName;
    }

    /**
     * Locale associated with this object.
     */
    protected Locale _locale = null;


    /**
     * Returns the locale associated with this object.
     *
     * @return the locale associated with this object.
     *
     */
    protected Locale getLocale()
    {
        return _locale;
    }


    /**
     * Sets the locale for this object.
     *
     * @param locale the locale.
     *
     */
    protected void setLocale(Locale locale)
    {
        _locale = locale;
    }


    /**
     * Creates the locale specific resource file path
     */
    protected void generateBundleLangPath(String lang, String country)
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("locales");
        
        if (!"".equals(lang))
        {
            sb.append(".");
            sb.append(lang);        
        }

        if (!"".equals(country))
        {
            sb.append("." + country);
        }
            
        // The trailing dot lets callers append the resource name directly.
        sb.append(".");
               
        // The whole path is lowercased, so language and country codes match lowercase package
        // directories whatever case the Locale uses.
        setBundleLangPath(sb.toString().toLowerCase());
    }


    /**
     * Returns the resource's name.
     *
     * @return the resource's name.
     *
     */
    public String getResourceName()
    {
        return _resourceName;
    }


    /**
     * Sets the resource's name.
     *
     * @param resourceName the resource's name.
     *
     */
    public void setResourcename(String resourceName)
    {
        _resourceName = resourceName;
    }


    /**
     * Sets the session associated with this object.
     *
     * @param session the session.
     *
     */
    public void setSession(HttpSession session)
    {
        _session = session;
    }


    /**
     * Returns the session associated with this object.
     *
     * @return the session.
     *
     */
    public HttpSession getSession()
    {
        return _session;
    }


    /**
     * Returns true if a resource has been deployed.
     *
     * @param resourceName the resource name.
     * 
     * @return true if the resource exists.
     */
    public boolean isResourceExisted(String resourceName)
    {
        // attempt at loading in the resource file
        if (resourceName.indexOf('.') != -1)
        {
            // A dotted bundle name becomes a classpath path, for example "locales.en.Foo" becomes
            // "locales/en/Foo.properties".
            resourceName = resourceName.replace('.', '/');
        }

        resourceName = resourceName + ".properties";

        ClassLoader cl = getClass().getClassLoader();
        // Only the class loader that loaded this class is searched, so bundles visible to other
        // loaders are not found.
        URL url = cl.getResource(resourceName);

		if (url != null)
        {
            return true;
        }

        return false;
    }
}
