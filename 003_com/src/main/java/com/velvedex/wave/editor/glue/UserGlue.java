/*
 * Holds one shared, lazily loaded copy of the user's preferences, fetched from the UserProperties
 * endpoint as a serialized Nova tree. getProperties fetches and caches the preferences node, and
 * the typed getters load it on first use and parse its string values with defaults.
 * setUserProperty writes into the cached node and records each change in a pending map.
 * saveProperties posts only those pending changes as a URL-encoded form and clears them after a
 * 200 reply; changes made before properties are loaded are dropped.
 */
package com.velvedex.wave.editor.glue;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.glue.GlueBase;
import com.velvedex.wave.glue.HttpGlue;
import com.velvedex.wave.glue.HttpReply;
import com.velvedex.wave.utility.FilteredObjectInputStream;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserGlue extends GlueBase
{
   /**
    * Single shared instance; getInstance creates it on the first call, and later calls ignore
    * their HttpGlue argument.
    */
   protected static UserGlue _instance = null;


   Nova _userProperties = null;
   /**
    * Changes not yet posted, keyed by property name; setting the same name again overwrites the
    * earlier value.
    */
   Map _unsavedChanges = null;

   public static UserGlue getInstance(HttpGlue httpglue)
   {
      if(_instance == null)
      {
         _instance = new UserGlue(httpglue);
      }
      return _instance;
   }

   /**
    *
    * Creates a new UserGlue Object.
    *
    */
   protected UserGlue(HttpGlue httpglue)
   {
      super(httpglue);
      _unsavedChanges = new HashMap();
   }

   public synchronized Nova getProperties()
   {
      HttpReply reply = null;
      String uri = "";

      // Once loaded, the cached preferences are returned without another request.
      if(_userProperties != null)
      {
         return _userProperties;
      }
      
      uri = "UserProperties/";
      reply = getURL(uri, null, null);
      if (reply == null)
      {
         System.err.println("UserGlue.getProperties() reply null");
         return null;
      }

      InputStream data = reply.getInputStream();

      try
      {
         ObjectInputStream ois = new FilteredObjectInputStream(data, Nova.STREAM_CLASSES);
         Nova n = (Nova) ois.readObject();
         ois.close();
         data.close();

         return processResults(n);
      }
      catch (Exception pe)
      {
         System.out.println("UserGlue.getProperties() bad data");
         return null;
      }
   }


   protected synchronized Nova processResults(Nova results)
   {
      if(results == null)
      {
         System.err.println("UserGlue.processResults() Unable to load user properties");
         return null;
      }

      try
      {
         // Scans the top-level entries for a session node whose first child is a preferences node.
         // If several match, the last one wins; if none does, the previous cached value is
         // returned.
         for(int i=0;i<results.getNovaCount();i++)
         {
            Nova entry = results.getNovaAt(i);
            String type = entry.getType();
            if(type.equals("session") && entry.getNovaCount() > 0)
            {
               Nova n = entry.getNovaAt(0);
               if(n.getType().equals("preferences"))
               {
                  _userProperties = n;
               }
            }
         }
      }
      catch(Exception e)
      {
         System.err.println("UserGlue.processResults() Unable to load user properties");
      }
      return _userProperties;
   }

   public void setUserProperty(String name, Object value, boolean saveNow)
   {
      if(_userProperties == null)
      {
         return;
      }
      _userProperties.setProperty(name,value);
      _unsavedChanges.put(name,value);

      if(saveNow)
      {
         saveProperties();
      }
   }

   public synchronized boolean getBooleanProperty(String name, boolean defaultValue)
   {
      if(_userProperties == null)
      {
         _userProperties = getProperties();
      }

      boolean value = defaultValue;
      try
      {
         String str = (String)_userProperties.getProperty(name);
         // Boolean.valueOf is true only for "true" in any letter case, so "yes" gives false; a
         // missing or non-string value gives the default.
         value = (str == null) ? defaultValue : Boolean.valueOf(str).booleanValue();
      }
      catch(Exception e)
      {
      }

      return value;
   }

   public synchronized int getIntegerProperty(String name, int defaultValue)
   {
      if(_userProperties == null)
      {
         _userProperties = getProperties();
      }

      int value = defaultValue;
      try
      {
         String str = (String)_userProperties.getProperty(name);
         // A missing value makes parseInt throw and falls back to the default, as "abc" does,
         // while "42" gives 42.
         value = Integer.parseInt(str);
      }
      catch(Exception e)
      {
         value = defaultValue;
      }

      return value;
   }

   public boolean saveProperties()
   {
      if(_unsavedChanges.size() == 0)
      {
         return true;
      }

      try
      {
         Iterator i = _unsavedChanges.keySet().iterator();
         StringBuffer sb = new StringBuffer();

         int count = 0;
         int size = _unsavedChanges.size();
         while(i.hasNext())
         {
            String property = (String)i.next();
            Object value = _unsavedChanges.get(property);
            try
            {
               sb.append(URLEncoder.encode(property, "UTF-8"));
               sb.append("=");
               sb.append(URLEncoder.encode(value.toString(), "UTF-8"));
            }
            catch(UnsupportedEncodingException uee)
            {
               uee.printStackTrace();
               sb.append(property).append("=").append(value.toString());
            }
            // The separator goes only between pairs, so {width=10, name=a b} yields
            // width=10&name=a+b in the map's iteration order, with no trailing &.
            if(++count < size)
            {
               sb.append("&");
            }
         }

         HttpReply reply = postURL("UserProperties/", sb.toString());
         if(reply.getResponseCode() != 200)
         {
            return false;
         }

         // Pending changes are cleared only after a 200 reply, so a failed post keeps them for the
         // next save.
         _unsavedChanges.clear();
         return true;
      }
      catch (Exception e)
      {
         System.err.println("UserGlue.savePreferences() " + e.getMessage());
      }
      return false;
   }
}
