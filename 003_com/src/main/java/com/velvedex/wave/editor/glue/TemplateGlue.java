/*
 * Fetches a serialized TemplateGroup from the admin templates endpoint and caches it in
 * _templateGroup for the editor. The constructor loads it eagerly. The accessors reload when the
 * cache is still null, and refreshTemplates forces a fresh fetch by clearing the cache first.
 */
package com.velvedex.wave.editor.glue;

import com.velvedex.wave.glue.GlueBase;
import com.velvedex.wave.glue.HttpGlue;
import com.velvedex.wave.glue.HttpReply;
import com.velvedex.wave.template.Template;
import com.velvedex.wave.template.TemplateGroup;
import com.velvedex.wave.template.TemplateParameter;
import com.velvedex.wave.template.types.BOOLEAN;
import com.velvedex.wave.template.types.NUMBER;
import com.velvedex.wave.template.types.STR;
import com.velvedex.wave.utility.FilteredObjectInputStream;
import com.velvedex.wave.utility.Utility;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Retrieves the TemplateGroup from the server and gives access to the
 * templates it holds.
 *
 */
public class TemplateGlue extends GlueBase
{
   /**
    * Cached group; stays null until a fetch succeeds, and a failed fetch leaves its current value
    * in place.
    */
   protected TemplateGroup _templateGroup = null;

   /**
    * Entry point for the templates, relative to the context path of the
    * application.
    */
   protected static final String TEMPLATE_AUTOADMIN_URL =
      "_thx1138_admin_templates/";

   /**
    * 
    * Creates a new TemplateGlue Object and retrieves the TemplateGroup.
    *
    */
   TemplateGlue(HttpGlue httpglue)
   {
      super(httpglue);
      retreiveTemplateGroup();
   }

   public void refreshTemplates()
   {
      // Cleared before reloading, so a failed reload leaves the cache null and the next accessor
      // call tries again.
      _templateGroup = null;
      retreiveTemplateGroup();
   }

   public String[] getTemplateNames()
   {
      if(_templateGroup == null)
      {
         retreiveTemplateGroup();
         if(_templateGroup == null)
         {
            // An empty array rather than null when the server still cannot supply the group.
            return new String[0];
         }
      }
      return _templateGroup.getTemplateNames();
   }


   protected void retreiveTemplateGroup()
   {
      try
      {
         HttpReply reply = getURL(TEMPLATE_AUTOADMIN_URL, null, null);
         InputStream is = reply.getInputStream();

         if(is == null)
         {
            Utility.debug(0, 
               "Unable to contact server for template information");
            return;
         }
         // Deserialization is limited to the listed template classes plus HashMap, Integer, Number
         // and Boolean.
         ObjectInputStream in = new FilteredObjectInputStream(is, new Class[] {
            TemplateGroup.class, Template.class, TemplateParameter.class, STR.class, NUMBER.class,
            BOOLEAN.class, HashMap.class, Integer.class, Number.class, Boolean.class});

         _templateGroup = (TemplateGroup)in.readObject();
      }
      catch(Exception e)
      {
         // Any failure, including a missing reply, is only logged, and the cached group keeps its
         // current value.
         Utility.debug(0, 
            "Unable to parse template information, " + 
            "please make sure you are using the latest version of the Editor classes");
      }

   }

   public TemplateGroup getTemplateGroup()
   {
      if(_templateGroup == null)
      {
         retreiveTemplateGroup();
      }

      return _templateGroup;
   }
}
