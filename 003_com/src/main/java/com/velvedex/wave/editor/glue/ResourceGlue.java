/*
 * Moves map resources between the editor and the server: it lists a map's resource names,
 * downloads one resource into a WVMResource pairing its bytes with the reply's content type, and
 * uploads new data from a stream. extractResource reads each download fully into memory, and for
 * image content types the bytes are then replaced by an AWT Image in the same WVMResource.
 * Download errors raise WVMResourceException, while the list and upload calls report failure
 * through null, an empty array or false.
 */
package com.velvedex.wave.editor.glue;

import com.velvedex.wave.glue.GlueBase;
import com.velvedex.wave.glue.HttpGlue;
import com.velvedex.wave.glue.HttpReply;
import com.velvedex.wave.utility.Utility;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

public class ResourceGlue extends GlueBase
{

   /**
    *
    * Creates a new ResourceGlue Object.
    *
    */
   ResourceGlue(HttpGlue httpglue)
   {
      super(httpglue);
   }

  

   public String[] getMapResourceList(String mapName)
   {

      String[] listOfMapResources = null;
      String opType = "getMapResourceList";

      String postFix = "";
      try
      {
         // The map name is URL-encoded once and used both in the query string and as the separate
         // parameter.
         postFix = URLEncoder.encode(mapName, "UTF-8");
      }
      catch(UnsupportedEncodingException uee)
      {
         uee.printStackTrace();
         postFix = mapName;
      }

      HttpReply reply = 
         getURL("_thx1138_admin_resources?OperationType=getMapResourceList&ParameterName=" + postFix,
        opType, postFix);

      String s = reply.getContent();

      if (s == null)
      {
         return null;
      }

      s = s.trim();

      // A reply starting with "<HTML>" is taken as a page rather than a list and yields an empty
      // array instead of being split.
      if(s.startsWith("<HTML>"))
      {
         return new String[0];
      }

      // Empty entries between semicolons are dropped, so "a.gif;;b.gif" gives two names.
      StringTokenizer st = new StringTokenizer(s, ";");
      listOfMapResources = new String[st.countTokens()];
      int i = 0;

      while (st.hasMoreTokens())
      {
         listOfMapResources[i] = st.nextToken();
         i++;
      }

      return listOfMapResources;
   }


   public WVMResource getMapResource(String mapName, String resourceName)
      throws WVMResourceException
   {
      String opType = "getMapResource";
      String resourceRequest = "";
      try
      {
         // Map and resource names travel as one comma-joined, encoded value; "m" and "r.gif"
         // become "m%2Cr.gif".
         resourceRequest = URLEncoder.encode
            (mapName + "," + resourceName, "UTF-8");
      }
      catch(UnsupportedEncodingException uee)
      {
         uee.printStackTrace();
         resourceRequest = mapName = "," + resourceName;
      }

      HttpReply reply = 
         getURL("_thx1138_admin_resources?OperationType=getMapResource&ParameterName=" + resourceRequest,
        opType, resourceRequest);

      WVMResource encodedResource = extractResource(reply);

      if (encodedResource == null)
      {
         throw new WVMResourceException(
            "Failed to retreive resource from server");
      }

      // A missing content type falls back to "image/unknown", which the startsWith test below
      // still treats as an image.
      String type = reply.getContentType();

      if(type == null)
      {
         type = "image/unknown";
      }

      if(type.startsWith("image"))
      {
         try
         {
            // getData holds the raw byte array from extractResource; ImageIcon decodes it and the
            // Image replaces the bytes, so callers receive an Image for image types and a byte[]
            // otherwise.
            ImageIcon icon = new ImageIcon((byte[])encodedResource.getData());

            Image image = icon.getImage();
         
            encodedResource.setData(image);
         }
         catch(ClassCastException cce)
         {
            throw new WVMResourceException("Can't cast byte array to image " + 
                                           cce.getMessage());
         }
      }
      Utility.debug(8, "Final type is " + 
                                       encodedResource.getType());
      Utility.debug(8, "Final Object is " + 
                                       encodedResource.getData());

      return encodedResource;
   }


   /**
    * Helper method. Handle IO stuff.
    *
    */
   private WVMResource extractResource(HttpReply reply)
   {
      // Returns null instead of throwing when there is no stream or reading fails, and
      // getMapResource turns that into a WVMResourceException.
      InputStream in = reply.getInputStream();

      if (in == null)
         return null;

      try
      {
         DataInputStream instr = new DataInputStream(in);

         // Read in the contents of the reply.
         byte[] buffer = new byte[102400];
         ByteArrayOutputStream dout = new ByteArrayOutputStream();
         int count = 0;
         // Copies in chunks of up to 102400 bytes until end of stream, so the whole body ends up
         // in dout whatever its size.
         while((count = instr.read(buffer, 0, buffer.length)) != -1)
         {
            dout.write(buffer, 0, count);
         }
         instr.close();
         dout.close();

         byte[] data = dout.toByteArray();
         Utility.debug(7, "Data size is " + data.length);

         WVMResource out = new  WVMResource(reply.getContentType(), data);

         return out;
      }
      catch (Exception e)
      {
         Utility.debug(3, "Failed getting result " + e);
         return null;
      }
   }

   public boolean putMapResource(String target, InputStream dataStream)
      throws IOException
   {
      boolean success = false;
 
      // The target is encoded into the query string but passed unencoded as the parameter
      // argument, with the data stream as the body.
      HttpReply reply =
         putURL("_thx1138_admin_resources?OperationType=PutImage&ParameterName=" +
                URLEncoder.encode(target, "UTF-8"),
                "PutImage", target, dataStream);

      int responseCode = reply.getResponseCode();

      if (responseCode == 200)
      {
         // Even with status 200, the upload counts as done only if the trimmed reply text is
         // exactly "1".
         String message = reply.getContent().trim();
   
         if (message.equals("1"))
         {
            success = true;
            Utility.debug(7, 
               "ResourceGlue.putMapResource(): Image file sucessfully uploaded");
         }
         else
         {
            success = false;
            Utility.debug(7,
               "ResourceGlue.putMapResource(): Server-side error whilst uploading image.");
         }
      }
      else
      {
         String errorMessage = reply.getContent();
         Utility.debug(7, 
            "ResourceGlue.putMapResource(): bad response from comm" + 
                  errorMessage);
         success = false;
      }

      return success;
   }
}
