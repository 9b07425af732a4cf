package com.velvedex.ncw.beans;

import com.velvedex.wave.utility.ResourceBundleManager;
import com.velvedex.wave.utility.ResourceBundleSource;
import com.velvedex.wave.utility.Utility;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

/**
 * Base class for any webified class that has some level of I18N support
 */
public class NCWI18NSupport
        implements Serializable
{

	protected javax.servlet.http.HttpSession _session = null;
	protected String _resourceName = null;
	protected String _bundleName = null;
	protected String _bundleLangPath = null;

	protected boolean _isInited = false;

	public NCWI18NSupport()
	{
	}


	/**
	 * whether or not we have done the init.
	 */
	protected boolean isInited()
	{
		return _isInited;
	}


	/**
	 * sets wether or not we have done the init.
	 */
	protected void setIsInited(boolean isInited)
	{
		_isInited = isInited;
	}


	/**
	 * the path to the language specific bundles e.g. "locales.en.us."
	 */
	protected String getBundleLangPath()
	{
		return _bundleLangPath;
	}


	/**
	 * the path to the language specific bundles e.g. "locales.en.us."
	 */
	protected void setBundleLangPath(String bundleLangPath)
	{
		_bundleLangPath = bundleLangPath;
	}


	/**
	 * Returns null if the bundle source cannot be loaded.
	 */
	public String[] getBundleKeys()
	{
		ResourceBundleSource bundleSource = null;

		ResourceBundleManager bundleManager = ResourceBundleManager.getInstance();

		String[] keys = null;

		try
		{
			bundleSource = bundleManager.getResourceBundleSource(getStrippedBundleName(),                                                                 getLocale());

			keys = (String[]) (bundleSource.getResourceMap().keySet().toArray(new String[bundleSource.getResourceMap().keySet().size()]));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return keys;
	}


	/**
	 * Removes the language path prefix from the qualified bundle name. For example,
	 * "locales.en.us.foo" minus "locales.en.us." gives "foo". Both values must be set.
	 */
	protected String getStrippedBundleName()
	{
		System.err.println("Bundle Name: " + getBundlename() + " bundle path : " + getBundleLangPath());
		int length = getBundleLangPath().length();
		return getBundlename().substring(length);
	}


	/**
	 * gets the qualified resource bundle, e.g.
	 * "locales.en.us.<resourcename>"
	 */
	public String getBundlename()
	{
		if (_bundleName == null)
		{
			String bundleName = null;
			setLocale((Locale) (getSession().getAttribute("login.locale")));

			//
			// -- this sets the _bundleLangPath
			//
			this.generateBundleLangPath();

			bundleName = getBundleLangPath() + getResourceName();

			try
			{
				// throws MissingResourceException if the bundle does not exist
				ResourceBundle.getBundle(bundleName);
			}
			catch (MissingResourceException mre)
			{
				Utility.printStackTrace(mre);

				// Changes the stored locale as well, so later getLocale calls return en_us.
				setLocale(new Locale("en", "us"));
				this.generateBundleLangPath();

				bundleName = getBundleLangPath() + getResourceName();
			}
			catch (Throwable th)
			{
				Utility.printStackTrace(th);
			}

			// The name is cached even on the fallback path. Calling setBundleName(null) forces it
			// to be worked out again.
			this.setBundleName(bundleName);
		}

		return _bundleName;
	}


	public void setBundleName(String bundleName)
	{
		_bundleName = bundleName;
	}


	protected Locale _locale = null;


	protected Locale getLocale()
	{
		return _locale;
	}


	protected void setLocale(Locale locale)
	{
		_locale = locale;
	}


	/**
	 * builds "locales.<language>[.<country>]." in lower case from the current locale
	 */
	protected void generateBundleLangPath()
	{
		getSession();
		String language = getLocale().getLanguage();
		String country = getLocale().getCountry();
		StringBuffer sb = new StringBuffer();

		sb.append("locales");
		sb.append(".");
		sb.append(language);
		if (!"".equals(country))
		{
			sb.append("." + country);
		}
		sb.append(".");
		setBundleLangPath(sb.toString().toLowerCase());

	}


	/**
	 * gets the resource name appended to the bundle language path
	 */
	public String getResourceName()
	{
		return _resourceName;
	}


	/**
	 * sets the resource name appended to the bundle language path
	 */
	public void setResourcename(String resourceName)
	{
		_resourceName = resourceName;
	}


	public void setSession(javax.servlet.http.HttpSession session)
	{
		_session = session;
	}


	/**
	 * getSession
	 * @returns javax.servlet.http.HttpSession - the http session object
	 */
	public javax.servlet.http.HttpSession getSession()
	{
		return _session;
	}
}
