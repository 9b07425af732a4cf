package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.FilterBox;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;

/**
 * This is responsible to create a instance of our FilterBox Object
 * based on the FilterBox name in the XML.
 
 * @see ObjectCreationFactory
 * @see Digester
 */

class FilterBoxCreationFactory
    implements ObjectCreationFactory
{
    /**
     * The XMLDAO that builds each FilterBox; unlike the child factories, this one does not read
     * the digester stack.
     */
    private XMLDAO fm = null;
    private Digester digester = null;
    public FilterBoxCreationFactory(XMLDAO fm)
    {
        this.fm = fm;
    }

    //getter setter
    public Digester getDigester()
    {
        return digester;
    }

    public void setDigester(Digester digester)
    {
        this.digester = digester;
    }

    /**
     * The implement of createObject,
     * create a instance of FilterBox object and return it to the digester.
     * @param attributes Attributes
     * @throws Exception
     * @return Object
     */
    public Object createObject(Attributes attributes) throws Exception
    {
        // A missing name attribute arrives here as null and is passed to createFilterBox
        // unchanged; the returned box becomes the parent for nested filters.
        String name = attributes.getValue("name");
        FilterBox filterbox = fm.createFilterBox(name);
        return filterbox;
    }
}
