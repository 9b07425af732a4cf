/*
 * Holds one filter condition as a property name, a comparison value and an operator code from
 * FilterEnums, and renders that operator as padded text for display.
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
         * Each known operator maps to its symbol with a space on both sides, so callers can join
         * operand, symbol and value directly; an unknown code yields an empty string.
         */
        public String getOperatorAsString()
        {
		switch(_operator)
		{
			case FilterEnums.OPERAND_EQUALS: return " = ";
			case FilterEnums.OPERAND_NOT_EQUALS: return " != ";
			case FilterEnums.OPERAND_LESS_THAN: return " < ";
			case FilterEnums.OPERAND_GREATER_THAN: return " > ";
			case FilterEnums.OPERAND_LESS_THAN_EQUALS: return " <= ";
			case FilterEnums.OPERAND_GREATER_THAN_EQUALS: return " >= ";
			case FilterEnums.OPERAND_LIKE:return " LIKE ";
			case FilterEnums.OPERAND_NOT_LIKE:return " !LIKE ";
			case FilterEnums.OPERAND_IN:return " IN ";
			case FilterEnums.OPERAND_NOT_IN: return " !IN ";
			default: return "";	
		}		
	}

}
