/*
 * Lists, fetches, saves and deletes entity text held by the server, each call going through the
 * GlueBase request helpers with the HttpGlue given at construction. Lists arrive as
 * semicolon-separated text split into arrays, the fetch and save calls URL-encode what they send,
 * and failures come back as null or false rather than exceptions.
 */
package com.velvedex.wave.editor.glue;

import com.velvedex.wave.glue.GlueBase;
import com.velvedex.wave.glue.HttpGlue;
import com.velvedex.wave.glue.HttpReply;

import java.io.StringBufferInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class EntityGlue extends GlueBase
{

   
   /**
    * 
    * Creates a new EntityGlue Object.
    *
    */
   EntityGlue(HttpGlue httpglue)
   {
      super(httpglue);
   }

   public String[] getEntitiesList()
   {
      String[] listofentities = null;

      HttpReply reply = 
         getURL("_thx1138_admin_entities?OperationType=getEntitiesList",
         "getEntitiesList", "");

      if(reply == null)
      {
         return null;
      }
      String s = reply.getContent();

      if (s == null)
      {
         return null;
      }

      s = s.trim();
      StringTokenizer st = new StringTokenizer(s, ";");
      // Consecutive semicolons yield no empty entries, so "a;;b" lists two entities.
      listofentities = new String[st.countTokens()];
      int i = 0;
      while (st.hasMoreTokens())
      {
         listofentities[i] = st.nextToken();
         i++;
      }

      return listofentities;
   }

   public String getEntityAsString(String entityname)
   {
      String entity = null;
      String optype = "getEntity";


      String encodedName = "";
      try
      {
         encodedName = URLEncoder.encode(entityname, "UTF-8");
      }
      catch(UnsupportedEncodingException uee)
      {
         uee.printStackTrace();
         encodedName = entityname;
      }

      HttpReply reply = getURL("_thx1138_admin_entities/", optype, encodedName);

      if(reply == null)
      {
         return null;
      }

      entity = reply.getContent();

      return entity;
   }


   public boolean saveEntity(String entitytext)
   {

      try
      {
         // The whole entity text is URL-encoded and handed to putURL as the request body; any
         // status other than 200, or any exception, yields false.
         StringBufferInputStream sbis = 
            new StringBufferInputStream(URLEncoder.encode(entitytext,"UTF-8"));
         HttpReply reply = putURL("_thx1138_admin_entities/", sbis);

         if (reply.getResponseCode() != 200)
         {
            return false;
         }
   
         return true;
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return false;
   }

   public boolean deleteEntity(String entitytext)
   {
      String optype = "deleteEntity";

      HttpReply reply = getURL("_thx1138_admin_entities/", optype, entitytext);

      String result = reply.getContent();

      // Success is read from the reply text, not the status: only content beginning with "deleted"
      // counts.
      if (result == null)
         return false;
      else if (result.startsWith("deleted"))
         return true;
      else
         return false;
   }
}
