/*
 * Runs SQLParser.parseString over filter text and checks the SQLFilter it builds: the top-level
 * logic type and the list of simple comparisons, each flattened by statements into field, operator
 * and value. Inputs that must fail go through bad, which expects a ParseException.
 */
package com.velvedex.ncw.parser.sqlfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;
import org.junit.Test;

public class SQLParserTest
{
    /**
     * Each statement is a three-element array joined as field, operator and value, so {"Severity",
     * ">=", "3"} becomes "Severity >= 3;".
     */
    private static String statements(SQLFilter filter)
    {
        StringBuffer sb = new StringBuffer();
        List list = filter.statementList();
        for (int i = 0; i < list.size(); i++)
        {
            String[] s = (String[]) list.get(i);
            sb.append(s[0]).append(' ').append(s[1]).append(' ').append(s[2]).append(';');
        }
        return sb.toString();
    }

    @Test
    public void readsStatementsAndLogic() throws Exception
    {
        SQLFilter f = new SQLParser().parseString("Severity >= 3 and Node not like 'ab''c' AND Summary <> \"x\"");
        assertEquals(SQLFilter.AND, f.getType());
        // Upper-case AND is read like lower-case and, the doubled quote in 'ab''c' is kept as
        // written, and <> comes back as !=.
        assertEquals("Severity >= 3;Node not like 'ab''c';Summary != \"x\";", statements(f));

        f = new SQLParser().parseString("(Tally > -1 or Acknowledged = 0)");
        assertEquals(SQLFilter.OR, f.getType());
        assertEquals("Tally > -1;Acknowledged = 0;", statements(f));
    }

    @Test
    public void nestedClausesAreNotStatementsOfTheTop() throws Exception
    {
        SQLFilter f = new SQLParser().parseString("Severity = 5 and (Node = 'a' or Node = 'b') and not Tally < 2");
        assertEquals(SQLFilter.AND, f.getType());
        // The bracketed or-clause and the not-clause are not listed as top-level statements, which
        // leaves only Severity = 5.
        assertEquals("Severity = 5;", statements(f));
    }

    @Test
    public void blankTextIsAnEmptyFilter() throws Exception
    {
        SQLFilter f = new SQLParser().parseString("  ");
        assertEquals(SQLFilter.UNKNOWN, f.getType());
        assertEquals(0, f.statementList().size());
    }

    @Test
    public void mixedLogicIsRejected()
    {
        // Mixing and with or at the same level, with no brackets, is a parse error; no precedence
        // is applied.
        bad("Severity = 5 and Node = 'a' or Node = 'b'");
    }

    @Test
    public void badInputThrowsParseException()
    {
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
            // fail throws an AssertionError, which the catch below does not take, so input that
            // parses breaks the test with that text as its message.
            fail(sql);
        }
        catch (ParseException e)
        {
            // expected
        }
    }
}
