/*
 * Asks the server for the getDataSourceList result and turns the semicolon-separated reply text
 * into a string array, returning null when there is no reply or no content.
 */
package com.velvedex.wave.editor.glue;

import com.velvedex.wave.glue.GlueBase;
import com.velvedex.wave.glue.HttpGlue;
import com.velvedex.wave.glue.HttpReply;

import java.util.StringTokenizer;

public class DataSourceGlue extends GlueBase
{
   /**
    * 
    * Creates a new DataSourceGlue Object.
    *
    */
   DataSourceGlue(HttpGlue httpglue)
   {
      super(httpglue);
   }

   public String[] getDataSourceList()
   {
      String[] listOfDataSources = null;

      HttpReply reply = 
         getURL("_thx1138_admin_datasources?OperationType=getDataSourceList",
         "getDataSourceList", "");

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
      // countTokens sizes the array before the loop consumes the tokens, so i never runs past its
      // length; for "x;y;" the result is {"x", "y"}.
      listOfDataSources = new String[st.countTokens()];
      int i = 0;
      while (st.hasMoreTokens())
      {
         listOfDataSources[i] = st.nextToken();
         i++;
      }

      return listOfDataSources;
   }

}
