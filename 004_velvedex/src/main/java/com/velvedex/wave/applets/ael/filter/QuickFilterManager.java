/*
 * Filters rows held in a Nova against a client-side condition list. setCondition replaces that
 * list with a single element, and clear empties it. Each change fires a data update and then a
 * message describing the current condition. getRows returns the input untouched when no condition
 * is set; otherwise it returns a new Nova of matching rows, or null when none match. Each
 * comparison uses the string forms of the row property and the condition value, and ordering
 * operators try integers first.
 */
package com.velvedex.wave.applets.ael.filter;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.common.DataEvent;
import com.velvedex.wave.applets.ael.common.DataManager;
import com.velvedex.wave.applets.ael.messages.WarningMessages;

import java.util.Vector;

public class QuickFilterManager extends DataManager
{
    protected Vector _elements = new Vector();

    public void setCondition(String operand, Object value, int operator)
    {
    	// Any earlier condition is discarded, so exactly one element is active after this call.
    	_elements.removeAllElements();
		FilterElement e = new FilterElement(operand, value, operator);
		_elements.add(e);
		fireDataEvent(new DataEvent(this, DataEvent.DATA_UPDATE));
	fireMessageEvent();
    }

    public void clear()
    {
    	_elements.removeAllElements();
	fireDataEvent(new DataEvent(this,DataEvent.DATA_UPDATE));
	fireMessageEvent();
    }

    public Nova getRows(Nova rowdata)
    {
    	return getFilteredRows(rowdata);    
    }

    protected Nova getFilteredRows(Nova rowdata)
    {
    	// Adds a row once for each condition it meets.
    	if((_elements == null) || (_elements.size() == 0) || (rowdata == null))
	    {
		// With no condition, the same Nova object that was passed in is returned.
		return rowdata;
	    }
		Nova filteredRows = new Nova();
		for(int i=0; i < rowdata.getNovaCount(); i++)
		{
			Nova currentRow = rowdata.getNovaAt(i);
			for(int k=0; k < _elements.size(); k++)
			{	 
			    FilterElement element = (FilterElement)_elements.get(k);		   
				    try
					{
						 Object rowVal = currentRow.getProperty(element.getOperand());
						if(meetsCondition(rowVal, element))
						{
						    filteredRows.addNova(currentRow);
						} 
					}
					catch (Exception e)
					{	
						 // A row missing the property, or a null value on either side, raises an
						 // exception here; the warning is logged and that row is left out for this
						 // condition.
						 Object args[] = new Object[1];
						args[0] = e.getMessage();
						WarningMessages.println("W0021", WarningMessages.W0021,  args);
					}
			}
		}
		// An empty result becomes null, so callers cannot tell it apart from a null input.
		if(filteredRows.getNovaCount() == 0)
		{	
		return null;				
		}
    	return filteredRows;    
    }

	public void fireMessageEvent()
	{
		if(_elements == null)
			return;
		
		StringBuffer sb = new StringBuffer();
		// The text starts with a slash and lists each element as operand, padded operator and
		// value; a condition on severity equal to 5 gives /severity = 5, and no condition gives
		// just /.
		sb.append("/");
		for(int i = 0; i < _elements.size(); i++)
		{			
			FilterElement element = (FilterElement)_elements.get(i);
			sb.append(element.getOperand());
			sb.append(element.getOperatorAsString());
			sb.append(element.getValue());		
		}
		fireMessageEvent(sb.toString());
	}

    protected boolean meetsCondition(Object operand, FilterElement e)
    throws Exception
    {
    	int operator = e.getOperator();
	    Object value = e.getValue();
	    // Both sides go through toString, so numbers, strings and other values are all compared as
	    // text by getResultForString.
	    return getResultForString(operator, operand.toString(), value.toString());
    }

    protected boolean getResultForString(int operator, String operand, String value)
    {
    	switch (operator)
		{
	    	case FilterEnums.OPERAND_EQUALS:
				return operand.equals(value);
			case FilterEnums.OPERAND_NOT_EQUALS:
				return  !operand.equals(value);
			case FilterEnums.OPERAND_LESS_THAN:
		    // Ordering operators first parse both strings as ints and compare lexically if either
		    // parse fails. For 10 versus 9 the numeric test 10 < 9 is false. For 10 versus 9a
		    // parsing fails, and 10 sorts before 9a because 1 precedes 9.
		    try
			{
				Integer i = new Integer(operand);
				Integer v = new Integer(value);
				if(i.intValue() < v.intValue())
			    return true;
				return false;	    
		    }	
			catch (Exception e)
			{
				if(operand.compareTo(value)< 0)
				return true;
				return false;
			}
			case 	FilterEnums.OPERAND_GREATER_THAN:
				 try
				 {
					Integer i = new Integer(operand);
					Integer v = new Integer(value);
					if(i.intValue() > v.intValue())
					return true;
						return false;	    
		
			    }	
				catch (Exception e)
				{
					if(operand.compareTo(value)> 0)
					return true;
					return false;
				}
			case FilterEnums.OPERAND_LESS_THAN_EQUALS:
			try
				{
					Integer i = new Integer(operand);
					Integer v = new Integer(value);
					if(i.intValue() <= v.intValue())
				    return true;
					return false;	    
		    }	
				catch (Exception e)
				{
					if(operand.compareTo(value)<= 0)
					return true;
					return false;
				}
			case FilterEnums.OPERAND_GREATER_THAN_EQUALS:
				 try
				 {
					Integer i = new Integer(operand);
					Integer v = new Integer(value);
					if(i.intValue() >= v.intValue())
				    return true;
					return false;	    
			
			    }	
				catch (Exception e)
				{
					if(operand.compareTo(value) >= 0)
					return true;
					return false;
				}
			case FilterEnums.OPERAND_LIKE:
				// LIKE is a plain substring test, so abc LIKE b is true; wildcard characters get
				// no special meaning.
				if(operand.lastIndexOf(value) != -1)
			    return true;
				return false;
			case FilterEnums.OPERAND_NOT_LIKE:
			if(operand.lastIndexOf(value) == -1)
			return true;
				return false;
			// Any other code, including IN and NOT_IN, matches nothing.
			default:return false;
	}
    }

}
