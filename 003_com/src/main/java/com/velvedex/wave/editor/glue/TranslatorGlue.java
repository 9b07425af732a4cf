/*
 * Supplies the editor's NCWTranslator. It prefers localised resources served by the
 * ResourceBundleLoader endpoint and falls back to the com.velvedex.wave.editor.uiresources bundle
 * on the classpath when the download fails.
 */
package com.velvedex.wave.editor.glue;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.glue.GlueBase;
import com.velvedex.wave.glue.HttpGlue;
import com.velvedex.wave.glue.HttpReply;
import com.velvedex.wave.utility.ResourceBundleSource;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ResourceBundle;

public class TranslatorGlue extends GlueBase
{

   /**
    *
    * Creates a new TranslatorGlue Object.
    *
    */
   TranslatorGlue(HttpGlue httpglue)
   {
      super(httpglue);
   }

   /**
    *
    * Retreives the localisation resources from the remote WAVE server,
    * falling back to the local resource bundle.
    *
    */
   public NCWTranslator getTranslator()
   {
      NCWTranslator translator = null;

      HttpReply reply = getURL("/_tb37b/ResourceBundleLoader?BundleName=editor.uiresources",
         "getResourceBundle", "");

      // A null reply is only reported here; the try block below then fails and translator stays
      // null, so the fallback still applies.
      if(reply == null)
      {
         System.out.println("Unable to load localised resources from server!");
      }

      try
      {
         InputStream is = reply.getInputStream();
         if(is != null)
         {
            ObjectInputStream ois = ResourceBundleSource.openStream(is);
            translator = (NCWTranslator)ois.readObject();
            ois.close();
         }
      }
      catch(Exception e)
      {
         System.out.println("Unable to load localised resources from server!");
      }

      // Reached with null after any failed or empty download, so a translator built from the local
      // bundle is returned instead.
      if(translator == null)
      {
         System.out.println("Using default resources.");
         translator = new ResourceBundleSource(
            ResourceBundle.getBundle("com.velvedex.wave.editor.uiresources"));
      }

      return translator;
   }
}
