/*
 * Tests WaveToolTokeniser, the lexer for tool text, and the tool classes built on it. dump renders
 * each token as type:text| so one string shows the whole token stream. The expected strings show
 * plain text as type 0, $prompt.x as 1, %name as 2, $selected_rows.x as 3, @field as 4 and
 * CONVERSION(...) as 5, with substitution tokens shown by their identifier. Malformed
 * substitutions must come out of the tokeniser as a TokenMgrError, and SqlTool must turn that
 * error into a ToolCorruptException.
 */
package com.velvedex.wave.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import org.junit.Test;

public class WaveToolTokeniserTest
{
    /**
     * Substitution tokens print their identifier, e.g. host for $prompt.host; all other tokens
     * print their raw text.
     */
    private static String dump(String text) throws Exception
    {
        List tokens = new WaveToolTokeniser(text).getTokenisedSql();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tokens.size(); i++)
        {
            ToolSqlToken token = (ToolSqlToken) tokens.get(i);
            sb.append(token.getTokenType()).append(':')
                .append(token instanceof ToolSqlSubstToken ? ((ToolSqlSubstToken) token).getIdentifier() : token.getText()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void splitsTextAndSubstitutions() throws Exception
    {
        assertEquals("0:update alerts.status set Node='|1:host|0:', Summary='|2:username|0:' where Serial in (|3:Serial"
            + "|0:) and Node = |4:Node|0:;|",
            dump("update alerts.status set Node='$prompt.host', Summary='%username' where Serial in ($selected_rows.Serial)"
                + " and Node = @Node;"));
        // For CONVERSION the identifier is the whole inner reference, @Node or $prompt.p, and the
        // space between the two stays a text token.
        assertEquals("5:@Node|0: |5:$prompt.p|", dump("CONVERSION(@Node) CONVERSION($prompt.p)"));
    }

    @Test
    public void keepsPercentThatIsNoInternalNameAsText() throws Exception
    {
        // %20 and %uidx stay text; only %uid, which is followed by a space, becomes a
        // substitution.
        assertEquals("0:http://h/x?a=%20b&u=|2:uid|0: %uidx|", dump("http://h/x?a=%20b&u=%uid %uidx"));
    }

    @Test
    public void toolBaseCollectsPromptAndFieldNames() throws Exception
    {
        SqlTool tool = new SqlTool("select $prompt.a, @F, $prompt.a, $selected_rows.S from t");
        // $prompt.a appears twice but is counted once.
        assertEquals(1, tool.getPromptNames(true, false).length);
        assertEquals("F", tool.getFieldNames()[0]);
        // The selected-rows entries take in the @F field as well as $selected_rows.S.
        assertEquals("[F, S]", tool.getSelectedRowsEntries().toString());
    }

    @Test
    public void promptBeforeTheSqlReachesTheTool() throws Exception
    {
        Tool tool = new Tool("tool(name=\"T\",acl=\"*\")\n{\nprompt(name=\"host\",type=\"string\")\n"
            + "sql(text=\"select * from alerts.status where Node = '$prompt.host'\")\n}\n");
        // _prompts is keyed by prompt name, so the prompt declared before the sql is stored under
        // host.
        assertEquals("[host]", tool._prompts.keySet().toString());
    }

    @Test
    public void targetOfALaterExecuteReachesTheToolMenu() throws Exception
    {
        Tool tool = new Tool("tool(name=\"T\",acl=\"*\")\n{\nexecute(text=\"a\")\n"
            + "execute(url=\"http://h/cgi\",target=\"work\",text=\"b\")\n}\n");
        // The entry under the empty key holds the menu, which must still carry the url and target
        // of the second execute after the first.
        String menu = (String) ((ToolPrompt) tool._prompts.get(""))._menu;
        assertTrue(menu, menu.indexOf("url=\"http://h/cgi\"") != -1 && menu.indexOf("target=\"work\"") != -1);
    }

    @Test
    public void badSubstitutionsAreLexicalErrors()
    {
        // Every input must fail in the lexer: an unknown $ reference, a bare @, CONVERSION without
        // @ or $, an unclosed CONVERSION, and an empty prompt name.
        String[] bad = {"select $x", "select @ from", "CONVERSION(Node)", "CONVERSION(@Node", "$prompt."};
        for (int i = 0; i < bad.length; i++)
        {
            try
            {
                new WaveToolTokeniser(bad[i]).getTokenisedSql();
                fail(bad[i]);
            }
            catch (TokenMgrError e)
            {
                assertEquals(TokenMgrError.LEXICAL_ERROR, e.errorCode);
                assertTrue(e.getMessage(), e.getMessage().indexOf("Encountered: ") != -1);
            }
            catch (ToolCorruptException e)
            {
                // The tokeniser alone must throw TokenMgrError, never the wrapped exception.
                fail(bad[i] + ": " + e);
            }
        }
    }

    @Test
    public void toolBaseTurnsLexicalErrorIntoCorruptTool()
    {
        try
        {
            new SqlTool("select $bad");
            fail();
        }
        catch (ToolCorruptException e)
        {
            // The lexer's message is kept at the start of the wrapped exception's message.
            assertEquals(ToolCorruptException.PARSE_EXCEPTION, e.getCorrupted());
            assertTrue(e.getMessage(), e.getMessage().startsWith("Encountered: "));
        }
    }
}
