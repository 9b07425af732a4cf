package com.velvedex.wave.editor.glue;

/**
 * 
 *
 * For map components with associated external resources, such as images,
 * this class provides a bridge between the resource returned in HTTP and
 * its associated MIME-type.
 *
 */
public class WVMResource
{
   private String type;
   private Object data;

   /**
    *
    * Creates a WVMResource with no associated data or type.
    *
    */
   public WVMResource()
   {
      type = null;
   }

   /**
    *
    * Creates a WVMResource with an associated resource type.
    *
    */
   public WVMResource(String t)
   {
      type = t;
   }

   /**
    *
    * Creates a WVMResource with an associated resource type, and actual
    * resource data.
    *
    */
   public WVMResource(String t, Object obj)
   {
      type = t;
      data = obj;
   }
  

   /**
    *
    * Sets the type portion of this WVMResource.
    *
    */
   public void setType(String t)
   {
      type = t ;
   }

   /**
    *
    * Sets the data portion of this WVMResource.
    *
    */
   public void setData(Object obj)
   {
      data = obj;
   }

   /**
    *
    * Gets the type portion of this WVMResource.
    *
    */
   public String getType()
   {
      return type;
   }

   /**
    *
    * Gets the data portion of this WVMResource.
    *
    */
   public Object getData()
   {
      return data;
   }

}
