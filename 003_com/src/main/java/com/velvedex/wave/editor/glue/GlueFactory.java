/*
 * Hands out glue objects that all share the one HttpGlue stored by init, so init must run before
 * any getter or each glue is built with null. Every getter builds a new object except getUserGlue,
 * which returns the shared UserGlue instance.
 */
package com.velvedex.wave.editor.glue;

import com.velvedex.wave.glue.HttpGlue;

public abstract class GlueFactory
{
   protected HttpGlue _httpGlue = null;
   protected String _host = null;

   protected static String loginurl = "_thx1138_admin_login/";

   protected void init(HttpGlue glue)
   {
      _httpGlue = glue;
   }

   public EntityGlue getEntityGlue()
   {
      return new EntityGlue(_httpGlue);
   }


   public TranslatorGlue getTranslatorGlue()
   {
      return new TranslatorGlue(_httpGlue);
   }


   public DataSourceGlue getDataSourceGlue()
   {
      return new DataSourceGlue(_httpGlue);
   }

   public UserGlue getUserGlue()
   {
      return UserGlue.getInstance(_httpGlue);
   }

   public MapGlue getMapGlue()
   {
      return new MapGlue(_httpGlue);
   }

   public ResourceGlue getResourceGlue()
   {
      return new ResourceGlue(_httpGlue);
   }

   public TemplateGlue getTemplateGlue()
   {
      return new TemplateGlue(_httpGlue);
   }

   public ACLGlue getACLGlue()
   {
      return new ACLGlue(_httpGlue);
   }
}
