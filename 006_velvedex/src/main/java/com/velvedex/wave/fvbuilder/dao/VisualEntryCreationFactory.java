package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.VisualEntry;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreationFactory;
import org.xml.sax.Attributes;

/**
 * This is responsible to create a instance of our Visual Entry Object
 * based on the Visual Entry name in the XML.
 * @see ObjectCreationFactory
 * @see Digester

 */

class VisualEntryCreationFactory
    implements ObjectCreationFactory
{
    /**
     * XMLDAO
     */
    private XMLDAO fm = null;

    /**
     * digester
     */
    private Digester digester = null;

    /**
     * Construction
     * @param xmlDao XMLDAO
     */
    public VisualEntryCreationFactory(XMLDAO xmlDao)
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
     * Create a new instance of the VisualEntry while meeting the tag and return it back to the digester.
     * @param attribute Attributes
     * @return Object
     * @throws Exception
     */
    public Object createObject(Attributes attribute) throws Exception
    {
        String fieldName = attribute.getValue("fieldName");
        // The enclosing View must be on top of the digester stack, so visual entries are only
        // valid nested inside a view.
        View view = (View) digester.peek();
        VisualEntry ve = null;

        ve = view.createVisualEntry(fieldName);

        ve.setFieldTitle(attribute.getValue("fieldTitle"));

        String djf = attribute.getValue("dataJustify");
        // Only missing justification defaults to centre; empty strings are kept as given.
        if (djf == null)
            djf = "centre";
        ve.setDataJustify(djf);
        String tjf = attribute.getValue("titleJustify");
        if (tjf == null)
            tjf = "centre";
        ve.setTitleJustify(tjf);
        String cw = attribute.getValue("columnWidth");
        int cwInt = 0;
        // columnWidth is optional and defaults to 0, but a non-numeric value throws
        // NumberFormatException here, unwrapped.
        if (cw != null)
            cwInt = new Integer(cw).intValue();
        ve.setColumnWidth(cwInt);
        String sn = attribute.getValue("sequenceNumber");
        int snInt = 0;
        // sequenceNumber is required, and any conversion failure is rethrown with the offending
        // text.
        if (sn == null)
            throw new Exception("No sequence number input");
        try
        {
            snInt = new Integer(sn).intValue();
        }
        catch (Exception e)
        {
            throw new Exception("Error sequence number '" + sn + "'");
        }
        ve.setSequenceNumber(snInt);
        // This sets the same value a second time from the same attribute, which was already
        // checked above, so it cannot fail here.
        ve.setSequenceNumber(new Integer(attribute.getValue("sequenceNumber")).
                             intValue());
        return ve;

    }
}
