/*
 * Describes one sort key of a view: a field name, a position in the sort sequence and a direction
 * kept as an index into ORDER_BY. It can be built directly or from a Nova's properties, and
 * getNovaString writes it back as a sortColumn(...) line using the same property keys the Nova
 * constructor reads.
 */
package com.velvedex.wave.view;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.LogFile;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SortColumn
{
    public static final String[] ORDER_BY = { "asc", "desc" };
    public static final int ASCENDING = 0;
    public static final int DESCENDING = 1;

    public static final String SORT_COLUMN = "sortColumn";
    public static final String FIELD_NAME = "fieldName";
    public static final String SEQUENCE_NUMBER = "sequenceNumber";
    public static final String ORDER = "order";

    private int _sequenceNumber = 0;
    private int _order = 0;
    private String _fieldName = null;

    /**
     * Maps each direction word to its index, so "desc" maps to 1; the Nova constructor uses it to
     * reject unknown words.
     */
    private static Map _orderMap = Collections.synchronizedMap( new HashMap(3) );
    static
    {
        _orderMap.put( ORDER_BY[ASCENDING], new Integer(ASCENDING) );
        _orderMap.put( ORDER_BY[DESCENDING], new Integer(DESCENDING) );
    }

    public SortColumn(String fieldName, String orderType)
    {
       _fieldName = fieldName;
       // Only "desc" selects descending; any other text, null included, leaves the default
       // ascending.
       if( ORDER_BY[DESCENDING].equals(orderType) )
       {
          _order = DESCENDING;
       }
    }

    public SortColumn(Nova baseNova) throws ViewCorruptException
    {
        String ordering = null;
        try
        {
            ordering = (String)baseNova.getProperty( ORDER );
            _fieldName = (String)baseNova.getProperty( FIELD_NAME );
            // An order word missing from the map gives null here, and the unboxing throws, which
            // becomes a ViewCorruptException.
            _order = ((Integer) _orderMap.get(ordering)).intValue();
            Object sequenceNumber = baseNova.getProperty( SEQUENCE_NUMBER );
            try
            {
                // The sequence may be stored as an Integer or a String; a String falls through to
                // parseInt, and text that is not a number is caught by the outer handler.
                _sequenceNumber = ((Integer)sequenceNumber).intValue();
            }
            catch(ClassCastException cce)
            {
                _sequenceNumber = Integer.parseInt( (String)sequenceNumber );
            }
        }
        catch(Exception E)
        {
            LogFile.println("Unable to add sort column for view");
            throw new ViewCorruptException( E.getMessage() );
        }
    }

    public void setField(String fieldName)
    {
        if( null != fieldName )
            _fieldName = fieldName;
    }

    public String getField()
    {
        return _fieldName;
    }

    public String getOrderType()
    {
        return ORDER_BY[_order];
    }

    public void setOrder(String orderType)
    {
        // Unlike the constructor, any value other than "desc" resets the order to ascending.
        if( ORDER_BY[DESCENDING].equals(orderType) )
        {
           _order = DESCENDING;
        }
        else
        {
           _order = ASCENDING;
        }
    }

    public void setOrder(int orderType)
    {
        // Out-of-range values are ignored, so _order always stays a valid index into ORDER_BY.
        if( (ASCENDING == orderType) || (DESCENDING == orderType))
            _order = orderType;
    }

    public void setSequence(int sequence)
    {
        _sequenceNumber = sequence;
    }

    public int getSequence()
    {
        return _sequenceNumber;
    }

    String getNovaString()
    {
        StringBuffer data = new StringBuffer(64);
        // For field Node, sequence 2 and descending this gives
        // sortColumn(fieldName="Node",sequenceNumber=2,order="desc") followed by a newline.
        data.append(SORT_COLUMN).append("(").append(FIELD_NAME);
        data.append("=\"").append(_fieldName).append("\",").append(SEQUENCE_NUMBER);
        data.append("=").append( Integer.toString(_sequenceNumber) );
        data.append(",").append(ORDER).append("=\"");
        data.append(ORDER_BY[_order]).append("\")\n");
        return data.toString();
    }
}
