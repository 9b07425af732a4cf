package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.SortColumn;
import com.velvedex.wave.fvbuilder.View;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;

/**
 * This is responsible to create a instance of our SortColumn Object
 * based on the SortColumn name in the XML.
 * @see ObjectCreationFactory
 * @see Digester

 */

class SortColumnCreationFactory
    implements ObjectCreationFactory
{
    /**
     * instance of XMLDAO
     */
    private XMLDAO fm = null;

    /**
     * digester
     */
    private Digester digester = null;

    /**
     * Construction
     * @param xmlDao the parameter
     */
    public SortColumnCreationFactory(XMLDAO xmlDao)
    {
        this.fm = xmlDao;
    }

    /**
     * Get the digester
     * @return Digester
     */
    public Digester getDigester()
    {
        return digester;
    }

    /**
     * Set the digester
     * @param parser Digester
     */
    public void setDigester(Digester parser)
    {
        this.digester = parser;
    }

    /**
     * Create a new instance of SortColumn while meet this tag.
     * @param attribute Attributes
     * @return Object
     * @throws Exception
     */
    public Object createObject(Attributes attribute) throws Exception
    {
        String fieldName = attribute.getValue("fieldName");
        // The enclosing View must be on top of the digester stack, so sort columns are valid only
        // nested inside a view element.
        View view = (View) digester.peek();
        SortColumn sc = null;

        // The sort column is created in the view on top of the digester stack
        sc = view.createSortColumn(fieldName);
        /***************************************************************************
        * SortColmun Attribute
        *       fieldName
        *       order
        *       sequenceNumber
        ****************************************************************************/
        String order = attribute.getValue("order");
        // Only a missing order defaults to desc; any other value, including an empty string, is
        // stored as given.
        if (order == null)
            order = "desc";
        sc.setOrder(order);
        String sn = attribute.getValue("sequenceNumber");
        int snInt = 0;
        // sequenceNumber is required; a missing value aborts parsing of this element with an
        // exception instead of defaulting to zero.
        if (sn == null)
            throw new Exception("No sequence number input");
        try
        {
            // A non-numeric value such as "1a" fails here and is rethrown as a plain Exception
            // that names the bad text.
            snInt = new Integer(sn).intValue();
        }
        catch (NumberFormatException e)
        {
            throw new Exception("Error sequence number '" + sn + "'");
        }
        sc.setSequenceNumber(snInt);

        return sc;

    }
}
