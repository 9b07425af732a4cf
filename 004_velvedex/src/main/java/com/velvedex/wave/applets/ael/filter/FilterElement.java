/*
 * Holds one comparison: the name of a row property (the operand), a value to compare against, and
 * an operator code from FilterEnums. It also gives the operator's text form, which is used to
 * build display messages.
 */
package com.velvedex.wave.applets.ael.filter;

class FilterElement
{
    int _operator;
    String _operand;
    Object _value;

    public FilterElement(String operand, Object value, int op)
    {
	_operator = op;
	_operand = operand;
	_value = value;

    }

    public int getOperator()
    {
	return _operator;
    }

    public String getOperand()
    {
	return _operand;
    }

    public Object getValue()
    {
	return _value;
    }
        /**
         * Codes 4 to 13 map to symbols padded with a space on each side; any other code, including
         * the logical codes 0 to 3, gives an empty string.
         */
        public String getOperatorAsString()
        {
		switch(_operator)
		{
			case 4: return " = ";
			case 5: return " != ";
			case 6: return " < ";
			case 7: return " > ";
			case 8: return " <= ";
			case 9: return " >= ";
			case 10:return " LIKE ";
			case 11:return " !LIKE ";
			case 12:return " IN ";
			case 13: return " !IN ";
			default: return "";	
		}		
	}

}
