/*
 * Integer codes shared by the filter classes. FilterElement turns codes 4 to 13 into text, and
 * QuickFilterManager can evaluate codes 4 to 11.
 */
package com.velvedex.wave.applets.ael.filter;

public class FilterEnums
{
    public static final int AND = 0;
    public static final int OR = 1;
    public static final int NOT_AND = 2;
    public static final int NOT_OR = 3;
    /**
     * Codes 4 through 13 must stay in step with the switch in FilterElement.getOperatorAsString
     * and with the cases in QuickFilterManager.getResultForString.
     */
    public static final int OPERAND_EQUALS = 4;
    public static final int OPERAND_NOT_EQUALS = 5;
    public static final int OPERAND_LESS_THAN = 6;
    public static final int OPERAND_GREATER_THAN = 7;
    public static final int OPERAND_LESS_THAN_EQUALS = 8;
    public static final int OPERAND_GREATER_THAN_EQUALS = 9;
    public static final int OPERAND_LIKE = 10;
    public static final int OPERAND_NOT_LIKE = 11;
    public static final int OPERAND_IN = 12;
    public static final int OPERAND_NOT_IN = 13;
    public static final int PREDICATE = 14;
    public static final int SUBQUERY = 15;
    public static final int NEGATE = 16;
    public static final int LOGICAL = 17;
}
