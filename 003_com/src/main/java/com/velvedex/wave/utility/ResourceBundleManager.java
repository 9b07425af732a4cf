package com.velvedex.wave.utility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Caches resource bundle sources by bundle name, so that a bundle
 * already loaded does not have to be loaded again and its resources
 * are served from memory.
 *
 */
public class ResourceBundleManager
{
   /** The Map in which resource bundle sources will be saved. */
   protected static Map _bundleMap;

   /** Instance of this singleton class. */
   protected static ResourceBundleManager _instance = null;

   /**
    * Singleton constructor.
    *
    */
   protected ResourceBundleManager()
   {
      // The map is kept in a static field, so each new instance replaces the cache.
      _bundleMap = Collections.synchronizedMap(new HashMap());
   }

   /**
    * Get ResourceBundleManager instance.
    *
    * @return The instance.
    */
   synchronized public static ResourceBundleManager getInstance()
   {
      if(_instance == null)
         _instance = new ResourceBundleManager();
      return _instance;
   }

   /**
    * Remove all cached bundle sources.
    */
   synchronized public void flush()
   {
      // This makes sure the map has been created before it is cleared.
      ResourceBundleManager.getInstance();
      _bundleMap.clear();
   }

   /**
    * Get a ResourceBundleSource, given a bundle base name and a locale.
    * If the source is not in memory, load it and, if caching is enabled,
    * save it in memory for future accesses.
    *
    * @param  baseName  The bundle base name.
    * @param  locale    The locale of the bundle.
    * @return source   The bundle source.
    * @exception MissingResourceException Failed to load bundle.
    */
   synchronized public ResourceBundleSource getResourceBundleSource
      (String baseName, Locale locale)
         throws MissingResourceException
   {
      ResourceBundleSource rbs = null;

      // Build bundle name.
      String language = locale.getLanguage();
      String country = locale.getCountry();
      StringBuffer sb = new StringBuffer();
      sb.append("locales.");
      sb.append(language);
      if(!"".equals(country))
      {
         sb.append("." + country);
      }
      sb.append("." + baseName);
      // For example base name "Messages" with locale en_GB gives "locales.en.gb.messages"; without
      // a country it gives "locales.en.messages".
      String bundleName = sb.toString().toLowerCase();

      // Try to find the bundle in the cache
      rbs = (ResourceBundleSource)_bundleMap.get(bundleName);
      if(rbs != null)
         return rbs;

      // Not found in the cache, load a new bundle source.
      try
      {
         ResourceBundle bundle =
                    ResourceBundle.getBundle(bundleName, locale);
         rbs = new ResourceBundleSource(bundle);
         rbs.setLocale(locale);
         // Caching is on unless the system property is set to something other than "true"; bundles
         // loaded while it is off are reloaded on every call.
         Boolean b =
            Boolean.valueOf(System.getProperty(
               "internationalisation.cache.enabled", "true"));
         if(b.booleanValue())
         {
            Utility.debug(3, "ResourceBundleManager."
               + "getResourceBundle() " + bundleName);
            _bundleMap.put(bundleName, rbs);
         }
         return rbs;
      }
      catch(MissingResourceException e)
      {
         LogFile.println
            ("ResourceBundleManager.getResourceBundle() "
               + "Failed to load " + bundleName);
         // The failure is logged and then passed on to the caller.
         throw e;
      }
   }
}
