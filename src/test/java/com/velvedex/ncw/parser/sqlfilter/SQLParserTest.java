/*
 * Checks SQLParser.parseString on filter text. The top-level logic becomes the filter type, and
 * only comparisons joined directly at the top level become statements, each an array of field,
 * operator and value. Bad syntax, and mixing and with or at one level, must throw ParseException.
 */
package com.velvedex.ncw.parser.sqlfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;
import org.junit.Test;

public class SQLParserTest
{
    private static String statements(SQLFilter filter)
    {
        // Joins each statement's three parts with spaces and ends it with a semicolon, giving e.g.
        // "Severity >= 3;" so that a whole filter compares as one string.
        StringBuffer sb = new StringBuffer();
        List list = filter.statementList();
        for (int i = 0; i < list.size(); i++)
        {
            String[] statement = (String[]) list.get(i);
            sb.append(statement[0]).append(' ').append(statement[1]).append(' ').append(statement[2]).append(';');
        }
        return sb.toString();
    }

    @Test
    public void readsStatementsAndLogic() throws Exception
    {
        SQLFilter filter = new SQLParser().parseString("Severity >= 3 and Node not like 'ab''c' AND Summary <> \"x\"");
        assertEquals(SQLFilter.AND, filter.getType());
        // The uppercase AND is accepted, a doubled quote stays inside the string value, and <>
        // comes back as !=.
        assertEquals("Severity >= 3;Node not like 'ab''c';Summary != \"x\";", statements(filter));

        // Parentheses around the whole clause are dropped, and -1 is read as one value.
        filter = new SQLParser().parseString("(Tally > -1 or Acknowledged = 0)");
        assertEquals(SQLFilter.OR, filter.getType());
        assertEquals("Tally > -1;Acknowledged = 0;", statements(filter));
    }

    @Test
    public void nestedClausesAreNotStatementsOfTheTop() throws Exception
    {
        SQLFilter filter = new SQLParser().parseString("Severity = 5 and (Node = 'a' or Node = 'b') and not Tally < 2");
        assertEquals(SQLFilter.AND, filter.getType());
        // The parenthesised or-group and the not-clause are nested filters, so only Severity = 5
        // is listed.
        assertEquals("Severity = 5;", statements(filter));
    }

    @Test
    public void blankTextIsAnEmptyFilter() throws Exception
    {
        SQLFilter filter = new SQLParser().parseString("  ");
        // Blank input yields UNKNOWN with no statements instead of an exception.
        assertEquals(SQLFilter.UNKNOWN, filter.getType());
        assertEquals(0, filter.statementList().size());
    }

    @Test
    public void mixedLogicIsRejected()
    {
        bad("Severity = 5 and Node = 'a' or Node = 'b'");
    }

    @Test
    public void badInputThrowsParseException()
    {
        // Covers a missing operator, missing operands, a trailing connective, unbalanced
        // parentheses, an unterminated string, unknown operators, not before =, and a field name
        // used as the value.
        String[] inputs = {"Severity 5", "Severity = ", "= 5", "Severity = 5 and", "(Severity = 5", "Severity = 5)",
            "Severity = 'open", "Severity # 5", "Node ! 'a'", "Node not = 'a'", "Node = Severity"};
        for (int i = 0; i < inputs.length; i++)
            bad(inputs[i]);
    }

    private static void bad(String sql)
    {
        try
        {
            new SQLParser().parseString(sql);
            // Reached only if parsing returned; its AssertionError is not a ParseException, so it
            // escapes the catch and fails the test.
            fail(sql);
        }
        catch (ParseException e)
        {
            // expected
        }
    }
}
