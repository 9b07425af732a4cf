/*
 * Wraps the editor's map operations as HTTP calls to the server's admin maps endpoint, built on
 * the getURL and putURL helpers inherited from GlueBase. The map list comes back as a serialized
 * Nova read through a class-filtered stream. A single map and the duplicate result come back as
 * text, and saving uploads URL-encoded map text. No state is kept between calls.
 */
package com.velvedex.wave.editor.glue;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.glue.GlueBase;
import com.velvedex.wave.glue.HttpGlue;
import com.velvedex.wave.glue.HttpReply;
import com.velvedex.wave.utility.FilteredObjectInputStream;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StringBufferInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MapGlue extends GlueBase
{
   
   /**
    *
    * Creates a new MapGlue Object
    *
    */
   MapGlue(HttpGlue httpglue)
   {
      super(httpglue);
   }

   /**
    * Returns null both when no reply arrives and when the body fails to deserialize, so callers
    * cannot tell the two cases apart.
    */
   public Nova getMapList()
   {
       String[] listofmaps = null;
       String optype = "getMapList";
       String uri = "_thx1138_admin_maps?OperationType=getMapList";

       HttpReply reply = getURL(uri, optype, "");

       if (reply == null)
       {
           return null;
       }

       InputStream data = reply.getInputStream();

       try
       {
           // Only classes listed in Nova.STREAM_CLASSES may be deserialized from the reply.
           ObjectInputStream ois = new FilteredObjectInputStream(data, Nova.STREAM_CLASSES);
           Nova n = (Nova) ois.readObject();

           return n;
       }
       catch (Exception pe)
       {
           return null;
       }
   }

   
   public String getMap(String mapname)
   {
      String optype = "getMap";

      String encodedMapName = "";

      try
      {
         encodedMapName = URLEncoder.encode(mapname, "UTF-8");
      }
      catch(UnsupportedEncodingException uee)
      {
         uee.printStackTrace();
         // If UTF-8 is reported unsupported, the raw name is sent unencoded.
         encodedMapName = mapname;
      }

      HttpReply reply = getURL("_thx1138_admin_maps?OperationType=getMap&ParameterName=" + encodedMapName,
      optype, encodedMapName);

      String map = reply.getContent();

      return map;
   }


   public boolean saveMap(String maptext)
   {
      try
      {
         // The whole map text is URL-encoded before upload, so the server receives it in that
         // form; any non-200 status or exception yields false.
         StringBufferInputStream sbis = 
            new StringBufferInputStream(URLEncoder.encode(maptext,"UTF-8"));
         HttpReply reply = putURL("_thx1138_admin_maps/", sbis);

         if (reply.getResponseCode() != 200)
            return false;

         return true;
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return false;
   }

   
   public boolean duplicateMapResources(String oldname, String newname)
   {
      String optype = "duplicateMapResources";

      // Both names travel as one parameter, and encoding turns the separating comma into %2C, so
      // "a" and "b" are sent as a%2Cb.
      String encodedStr = oldname + "," + newname;
      try
      {
         encodedStr = URLEncoder.encode(encodedStr,"UTF-8");
      }
      catch(UnsupportedEncodingException uee)
      {
         uee.printStackTrace();
      }

      HttpReply reply = getURL("_thx1138_admin_maps?OperationType=" + 
                               optype + "&ParameterName=" + encodedStr,
                               optype, encodedStr);

      String result = reply.getContent();

      // Success is signalled only by reply text beginning with "saved"; null or any other text
      // counts as failure.
      if (result == null)
         return false;
      else if (result.startsWith("saved"))
         return true;
      else
         return false;
   }

  
}
