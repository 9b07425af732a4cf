package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.ViewBox;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;

/**
 * This is responsible to create a instance of our ViewBox Object
 * based on the ViewBox name in the XML.
 * @see ObjectCreationFactory
 * @see Digester
 */

class ViewBoxCreationFactory
    implements ObjectCreationFactory
{
    /**
     * The XMLDAO that builds each ViewBox, which becomes the parent for nested view elements.
     */
    private XMLDAO fm = null;
    private Digester digester = null;

    /**
     * This to initialize the XMLDAO.
     * @param fm XMLDAO
     */
    public ViewBoxCreationFactory(XMLDAO fm)
    {
        this.fm = fm;
    }

    //get & set the digester
    public Digester getDigester()
    {
        return digester;
    }

    public void setDigester(Digester digester)
    {
        this.digester = digester;
    }
    /**
     * create the ViewBox object and return back to the parser.
     * @param attributes Attributes
     * @throws Exception
     * @return Object
     */
    public Object createObject(Attributes attributes) throws Exception
    {
        // A missing name attribute arrives here as null and is passed to createViewBox unchanged.
        String name = attributes.getValue("name");
        ViewBox viewbox = fm.createViewBox(name);
        return viewbox;
    }
}
