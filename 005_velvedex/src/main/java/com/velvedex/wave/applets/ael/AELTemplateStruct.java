package com.velvedex.wave.applets.ael;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>Title: A database template</p>
 * <p>Description: This class holds template and the view that goes with that template.
 * We need the view now that we have the MAG view and command filters.
 * If the view is NULL we revert to old style filter handling.
 */
public class AELTemplateStruct
    implements Serializable
{

    private String name = null;
    private String description = null;
    private String templateSQL = null;
    private boolean service = false;
    /**
     * A null view means the template uses the older filter handling rather than view-based
     * filters.
     */
    private String view = null;
    private String url = null;
    /**
     * Defaults to true, but the constructor always overwrites it.
     */
    private boolean isFilterByItm = true;
    /**
     * A fixed serialVersionUID keeps older serialized forms readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 262144L;
    //---------------------------------------------------------------

    /**
     * constuctor
     * @param name String
     * @param description String
     * @param templateSQL String
     * @param view String
     * @param url String
     * @param service boolean
     * @param isFilterByItm boolean
     */
    public AELTemplateStruct(final String name,
                             final String description,
                             final String templateSQL,
                             final String view,
                             final String url,
                             final boolean service,
                             final boolean isFilterByItm)
    {
        this.name = name;
        this.description = description;
        this.templateSQL = templateSQL;
        this.service = service;
        this.view = view;
        this.url = url;
        this.isFilterByItm = isFilterByItm;
    }

    /**
     * get Name
     * @return String
     */
    public String getName()
    {
        return name;
    }

    /**
     * get description
     * @return String
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * get SQL
     * @return String
     */
    public String getTemplateSQL()
    {
        return templateSQL;
    }

    /**
     * get URL
     * @return String
     */
    public String getURL()
    {
        return url;
    }

    /**
     * get View
     * @return String
     */
    public String getView()
    {
        return view;
    }

    /**
     * is Service
     * @return boolean
     */
    public boolean isService()
    {
        return service;
    }

    /**
     * isFilterByItm
     * @return boolean
     */
    public boolean isFilterByItm()
    {
        return isFilterByItm;
    }

    //---------------------------------------------------------------
    /**
    * method implements the custom deserialisation.
    * @param in java.io.ObjectInputStream
    * @throws IOException
    * @throws ClassNotFoundException
    */
   private void readObject(final ObjectInputStream in)
       throws IOException, ClassNotFoundException
   {
       // Default field reading only. A stream without isFilterByItm leaves it false, because field
       // initializers do not run during deserialization.
       in.defaultReadObject();
   }

   //---------------------------------------------------------------
   /**
    * method implements the custom serialisation.
    * @param out ObjectOutputStream
    * @throws IOException
    * @throws ClassNotFoundException
    */
   private void writeObject(final ObjectOutputStream out)
       throws IOException, ClassNotFoundException
   {
       // Default serialization of all non-transient fields; nothing extra is written.
       out.defaultWriteObject();
   }

    //END of AELTemplateStruct
}
