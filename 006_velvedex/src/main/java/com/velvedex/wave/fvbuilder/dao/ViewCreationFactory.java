package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.ViewBox;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;

/**
 * This is responsible to create a instance of our View Object
 * based on the View name contains in the XML.
 * @see ObjectCreationFactory
 * @see Digester

 */

class ViewCreationFactory
    implements ObjectCreationFactory
{
    /**
     * XMLDAO
     */
    private XMLDAO fm = null;
    /**
     * Digester.
     */
    private Digester digester = null;

    /**
     * Construction.
     * @param dao XMLDAO
     */
    public ViewCreationFactory(XMLDAO dao)
    {
        this.fm = dao;
    }

    /**
     * Get the digester.
     * @return Digester
     */
    public Digester getDigester()
    {
        return digester;
    }

    /**
     * Set the digester.
     * @param parser Digester
     */
    public void setDigester(Digester parser)
    {
        this.digester = parser;
    }

    /**
     * The implement of create the instance of View, when meet this element.
     * @param attribute Attributes
     * @return Object
     * @throws Exception
     */
    public Object createObject(Attributes attribute) throws Exception
    {
        String name = attribute.getValue("viewName");
        // The enclosing ViewBox must be on top of the digester stack, so a view element is only
        // valid nested inside a view box; otherwise the cast fails.
        ViewBox viewbox = (ViewBox) digester.peek();
        View view = viewbox.createView(name);

        String os = attribute.getValue("os");
        // A missing or blank os falls back to the name of the default data source, the same rule
        // that filters follow.
        if ( (os == null) || (os.trim().equals("")))
            os = NCWDataSourceFactory.getInstance().getDefaultDataSource().
                getName();
        view.setOs(os);

        return view;
    }

}
