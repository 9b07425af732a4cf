/*
 * Converts a stored tool definition into a ToolDescription whose content is a new "tool" Nova.
 * transformNCWTool walks the definition's children and hands sql, journal, cgiurl and cmdline
 * nodes to their own transform methods, each of which builds a rewritten Nova. getText turns a
 * node's first child, a sequence of text, field, variable and prompt elements, into one string. It
 * does this by building a MessageFormat pattern from the leading text and filling the placeholders
 * from the later elements. Prompt elements also look the prompt up in the server prompt store and
 * attach a dynamic-choice prompt Nova to whatever container getText was given.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.prompt.NCWPrompt;
import com.velvedex.ncw.tools.prompt.ServerPromptStoreManager;
import com.velvedex.ncw.tools.tool.NCWTool;
import com.velvedex.wave.utility.Utility;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

class ToolTransformer
{
    /**
     * These are the node types and property keys read from the definitions and written to the
     * output Novas; SELECTED_ROWS, PROMPT_NAME and CONVERSION are fragments written into the
     * generated strings.
     */
    private static String SQL = "sql";
    private static String CGI_COMPONENT = "cgi";
    private static String COMMAND_COMPONENT = "command";
    private static String JOURNAL_COMPONENT = "journal";
    private static String CGIURL_COMPONENT = "cgiurl";
    private static String EXECUTE_COMPONENT = "execute";
    private static String ACL = "acl";
    private static String CMDLINE_COMPONENT = "cmdline";
    private static String FOR_EACH = "foreach";
    private static String WINDOW_FOR_EACH = "windowforeach";
    private static String SHOW_DOCUMENT = "showdocument";
    private static String METHOD = "method";
    private static String NAME = "name";
    private static String TYPE = "type";
    private static String FIELD = "field";
    private static String CONVERT = "convert";
    private static String SELECTED_ROWS = "$selected_rows";
    private static String PROMPT_NAME = "$prompt";
    private static String CONVERSION = "CONVERSION({0})";
    private static String LIST = "list";
    private static String TEXT = "text";
    private static String URL = "url";
    private static String DATA = "data";
    private static String VARIABLE = "variable";
    private static String PROMPT = "prompt";
    private static String INSERT = "insert";
    private static String VALUE = "value";
    private static String LABEL = "label";
    private static String DYNAMICCHOICE = "dynamicchoice";
    private static String CHOICE = "choice";
    private static String TARGET = "target";
    private static String PATH = "path";
    private static String PLATFORM = "platform";
    private static String ENABLED = "enabled";

    /**
     * The tool starts with show-document false and method GET, and a cgiurl child later overwrites
     * both on toolNova. Children of any other type are skipped, and output follows definition
     * order, with cmdline commands added straight to toolNova.
     */
    public ToolDescription transformNCWTool(NCWTool tool)
        throws Exception
    {
        ToolDescription description = new ToolDescription();
        description.setName(tool.getToolName());
        description.setAcls(tool.getACLs());
        Nova content = tool.getDefinition();

        Nova toolNova = new Nova("tool");
        toolNova.setProperty(SHOW_DOCUMENT, "false");
        toolNova.setProperty(METHOD, "GET");
        toolNova.setProperty(NAME, content.getProperty(NAME));
        toolNova.setProperty(ACL, content.getProperty(ACL));

        for (int count = 0; count < content.getNovaCount(); count++)
        {
            Nova child = content.getNovaAt(count);
            if (SQL.equals(child.getType()))
            {
                Nova sqlNova = transformSQLNova(child);
                toolNova.addNova(sqlNova);
            }

            if (JOURNAL_COMPONENT.equals(child.getType()))
            {
                Nova jnova = transformJournalNova(child);
                toolNova.addNova(jnova);
            }

            if (CGIURL_COMPONENT.equals(child.getType()))
            {
                Nova cgiNova = transformCGINova(description, toolNova, child);
                toolNova.addNova(cgiNova);
            }

            if (CMDLINE_COMPONENT.equals(child.getType()))
            {
                transformCmdLineNova(toolNova, child);
            }
        }

        description.setContent(toolNova);
        return description;
    }

    protected void transformCmdLineNova(Nova toolNova, Nova cmdLineNova)
        throws Exception
    {
        Nova cmdLineElemnt;
        for (int count = 0; count < cmdLineNova.getNovaCount(); count++)
        {
            cmdLineElemnt = cmdLineNova.getNovaAt(count);
            if (COMMAND_COMPONENT.equals(cmdLineElemnt.getType()))
            {
                Nova commandNova = cmdLineElemnt;

                Nova transformedCommandNova = new Nova(COMMAND_COMPONENT);
                transformedCommandNova.setProperty(FOR_EACH, commandNova.getProperty(FOR_EACH));
                transformedCommandNova.setProperty(WINDOW_FOR_EACH, commandNova.getProperty(WINDOW_FOR_EACH));
                transformedCommandNova.setProperty(TYPE, COMMAND_COMPONENT);

                transformedCommandNova.setProperty(ENABLED, commandNova.getProperty(ENABLED));

                transformedCommandNova.setProperty(PLATFORM, commandNova.getProperty(PLATFORM));

                //Set the command in the path attribute
                transformedCommandNova.setProperty(PATH, getText(commandNova.getNovaAt(0), toolNova, true, false));

                //Now set the rest of the string as the TEXT
                transformedCommandNova.setProperty(TEXT, getCommandToolText(commandNova.getNovaAt(0)));
                toolNova.addNova(transformedCommandNova);
            }
        }
    }

    /**
     * This method sets show-document and method on toolNova and method on description, so with
     * several cgiurl children the last one wins. The URL comes from the first child with variables
     * rendered as '{%name}'; a second child that has elements supplies the body.
     */
    protected Nova transformCGINova(ToolDescription description, Nova toolNova, Nova cgiNova)
        throws Exception
    {
        toolNova.setProperty(SHOW_DOCUMENT, cgiNova.getProperty(SHOW_DOCUMENT));
        toolNova.setProperty(METHOD, cgiNova.getProperty(METHOD));
        description.setMethod((String)cgiNova.getProperty(METHOD));

        Nova transformedNova = new Nova(EXECUTE_COMPONENT);
        transformedNova.setProperty(FOR_EACH, cgiNova.getProperty(FOR_EACH));
        transformedNova.setProperty(WINDOW_FOR_EACH, cgiNova.getProperty(WINDOW_FOR_EACH));
        transformedNova.setProperty(TARGET, cgiNova.getProperty(TARGET));
        transformedNova.setProperty(SHOW_DOCUMENT, cgiNova.getProperty(SHOW_DOCUMENT));

        Nova url = cgiNova.getNovaAt(0);
        String urlStr = getText(url, transformedNova, false, true);
        transformedNova.setProperty(URL, urlStr);

        String bodyStr = "";
        // The body is split at its first '$': the part before it becomes the query string and the
        // rest stays as the body. For example 'a=1&b=2$selected_rows.x$selected_rows.y' gives URL
        // 'u?a=1&b=2' and body '$selected_rows.x,$selected_rows.y'. A body without '$' is appended
        // whole to the URL and also kept as text, and one starting with '$' leaves the URL
        // unchanged.
        if (cgiNova.getNovaCount() > 1 && cgiNova.getNovaAt(1).getNovaCount() > 0)
        {
            try
            {
                Nova body = cgiNova.getNovaAt(1);
                bodyStr = getText(body, transformedNova, false, true);
                if (!bodyStr.startsWith("$"))
                {
                    int index = bodyStr.indexOf("$");
                    if (index == -1)
                    {
                        urlStr = urlStr + "?" + bodyStr;
                    }
                    else
                    {
                        urlStr = urlStr + "?" + bodyStr.substring(0, index);
                        bodyStr = bodyStr.substring(index, bodyStr.length());
                        bodyStr = updateFieldString(bodyStr);
                    }
                    transformedNova.setProperty(URL, urlStr);
                }
            }
            catch (Exception e)
            {
                // A failure here is printed and not propagated, so the node is still returned with
                // the URL and body as last set.
                e.printStackTrace();
            }
        }

        transformedNova.setProperty(TEXT, bodyStr);
        return transformedNova;
    }

    /**
     * A comma goes before every '$' past position 1. After an insertion the '$' has moved one
     * place right, which is why the search resumes at index + 2; '$a$b' becomes '$a,$b'.
     */
    private String updateFieldString(String fieldStr)
    {
        int index = fieldStr.indexOf("$");
        while (index > -1)
        {
            if (index > 1)
            {
                fieldStr = fieldStr.substring(0, index) + "," + fieldStr.substring(index, fieldStr.length());
            }
            index = fieldStr.indexOf("$", index + 2);
        }
        return fieldStr;
    }

    protected Nova transformSQLNova(Nova sqlNova)
        throws Exception
    {
        Nova transformedNova = new Nova(SQL);
        transformedNova.setProperty(FOR_EACH, sqlNova.getProperty(FOR_EACH));
        transformedNova.setProperty(URL, sqlNova.getProperty(URL));
        transformedNova.setProperty(TYPE, SQL);

        Nova structure = sqlNova.getNovaAt(0);
        String str = getText(structure, transformedNova, false, false);
        transformedNova.setProperty(TEXT, str);
        return transformedNova;
    }

    /**
     * This works like the SQL transform but emits a journal node with no url, still typed as sql.
     */
    protected Nova transformJournalNova(Nova jNova)
        throws Exception
    {
        Nova transformedNova = new Nova(JOURNAL_COMPONENT);
        transformedNova.setProperty(FOR_EACH, jNova.getProperty(FOR_EACH));
        transformedNova.setProperty(TYPE, SQL);

        Nova structure = jNova.getNovaAt(0);
        String str = getText(structure, transformedNova, false, false);
        transformedNova.setProperty(TEXT, str);
        return transformedNova;
    }

    /**
     * This method will be responsible for retrieving the text content
     * from a tool.  It will basically framework building a String from
     * the structural object model that it is passed.
     */
    protected String getText(Nova structure, Nova containerNova, boolean isCommandTool, boolean addCurlyBrackets)
        throws Exception
    {
        // Only a text element at index 0 builds the pattern; if the first element is anything else
        // the result is an empty string. Element i (i >= 1) fills argument i - 1, so the
        // placeholders run from {0} to {novaCount - 2} and the last slot of strArgs is never used.
        int novaCount = structure.getNovaCount();
        Object[] strArgs = new Object[novaCount];
        for (int i = 0; i < strArgs.length; i++)
        {
            // Element types that match no branch leave an empty argument, so MessageFormat prints
            // nothing for them instead of 'null'.
            strArgs[i] = "";
        }

        String baseText = "";

        for (int i = 0; i < novaCount; i++)
        {
            Nova element = structure.getNovaAt(i);
            if (i == 0)
            {
                if (TEXT.equals(element.getType()))
                {
                    String txt = (String)element.getProperty(DATA);
                    boolean isFieldParam = isCGIFieldParam(txt);
                    // Encoded selected-rows text is dropped and only placeholders remain, with a
                    // comma after every second one. For 4 arguments the loop yields
                    // '{0},{1}{2},{3}': commas follow j = 0 and j = 2, and the last placeholder
                    // never gets one.
                    if (isFieldParam)
                    {
                        boolean parseOut = false;
                        for (int j = 0; j < novaCount - 1; j++)
                        {
                            baseText = baseText + "{" + j + "}";
                            if (j < novaCount - 2 && !parseOut)
                            {
                                baseText = baseText + ",";
                            }
                            parseOut = !parseOut;
                        }
                    }
                    else
                    {
                        // Otherwise the text is a literal prefix followed by all the placeholders
                        // back to back, for example 'WHERE name=' + '{0}{1}'.
                        baseText = txt;
                        for (int j = 0; j < novaCount - 1; j++)
                        {
                            baseText = baseText + "{" + j + "}";
                        }
                    }
                }
            }
            else
            {
                if (FIELD.equals(element.getType()))
                {
                    String fieldName = (String)element.getProperty(NAME);
                    String str = "";
                    String list = (String)element.getProperty(LIST);
                    if ("true".equals(list))
                    {
                        str = SELECTED_ROWS + "." + fieldName;
                    }
                    else
                    {
                        str = getFieldParam(isCommandTool, fieldName);
                    }

                    String convert = (String)element.getProperty(CONVERT);
                    // Convert wraps the reference, so '@id' becomes 'CONVERSION(@id)'.
                    if ("true".equals(convert))
                    {
                        Object args[] = new Object[]
                            {
                            str};
                        str = MessageFormat.format(CONVERSION, args);
                    }
                    strArgs[i - 1] = str;
                }
                else if (TEXT.equals(element.getType()))
                {
                    String txt = (String)element.getProperty(DATA);
                    boolean isFieldParam = isCGIFieldParam(txt);
                    if (isFieldParam)
                    {
                        // Encoded selected-rows text adds nothing here, so only the field
                        // arguments reach the result.
                        txt = "";
                    }
                    strArgs[i - 1] = txt;
                }
                else if (VARIABLE.equals(element.getType()))
                {
                    String varValue = (String)element.getProperty(NAME);
                    // MessageFormat inserts arguments literally, so '{%name}' keeps its braces in
                    // the output.
                    if (addCurlyBrackets)
                    {
                        strArgs[i - 1] = "{%" + varValue + "}";
                    }
                    else
                    {
                        strArgs[i - 1] = "%" + varValue;
                    }
                }
                else if (PROMPT.equals(element.getType()))
                {
                    String insert = (String)element.getProperty(INSERT);
                    String promptName = (String)element.getProperty(NAME);
                    String str = PROMPT_NAME + "." + promptName;
                    // Inserting a label wraps '$prompt.name' in CONVERSION. Each occurrence adds
                    // another prompt Nova to the container, so a prompt used twice is attached
                    // twice.
                    if (LABEL.equals(insert))
                    {
                        Object args[] = new Object[]
                            {
                            str};
                        str = MessageFormat.format(CONVERSION, args);
                    }
                    strArgs[i - 1] = str;
                    Nova promptNova = getTransformedPromptNova(promptName);
                    containerNova.addNova(promptNova);
                }
            }
        }

        return assembleToolStr(baseText, strArgs);
    }

    private String assembleToolStr(String baseStr, Object[] strArgs)
    {
        // MessageFormat treats a single quote as quoting, so each one is doubled to stay literal.
        // For example the pattern name='{0}' becomes name=''{0}'' and, with argument @n, formats
        // to name='@n'. Braces in the literal text are still parsed as placeholders.
        baseStr = baseStr.replaceAll("'", "''");
        Utility.debug(3, "ToolTransformer: Before tool string assembly: " + baseStr);
        String resultStr = MessageFormat.format(baseStr, strArgs);
        Utility.debug(3, "ToolTransformer: After tool string assembly: " + resultStr);
        // Trimming removes the spaces that getFieldParam puts around command fields when they sit
        // at either end.
        String res = resultStr.trim();
        return res;
    }

    /**
     * The result is always typed dynamicchoice. It carries a query only when the stored definition
     * is a choice prompt whose first child is an sql node, and otherwise it has no children.
     */
    protected Nova getTransformedPromptNova(String promptName)
        throws Exception
    {
        Nova migratedPrompt = new Nova(PROMPT);
        migratedPrompt.setProperty(NAME, promptName);
        migratedPrompt.setProperty(TYPE, DYNAMICCHOICE);

        NCWPrompt ncwPrompt = ServerPromptStoreManager.getInstance().getPrompt(promptName);
        Nova promptNova = ncwPrompt.getDefinition();
        String type = (String)promptNova.getProperty(TYPE);
        if (CHOICE.equals(type))
        {
            Nova child = promptNova.getNovaAt(0);
            if (child != null && SQL.equals(child.getType()))
            {
                migratedPrompt.addNova(child);
            }
        }
        return migratedPrompt;
    }

    protected boolean isCGIFieldParam(String txt)
    {
        boolean val = false;
        // %24 is the URL-encoded '$', so this matches text that starts with, or has an '&'-joined,
        // encoded $selected_rows parameter.
        if (txt.startsWith("%24selected_rows") || txt.indexOf("&%24selected_rows") > -1)
        {
            val = true;
        }
        return val;
    }

    protected String getFieldParam(boolean isCommandTool, String fieldName)
    {
        String str = "@" + fieldName;
        if (isCommandTool)
        {
            str = " {@" + fieldName + "} ";
        }
        return str;
    }

    /**
     * The result joins every field element as '$selected_rows.name' with commas, ignoring list and
     * convert flags and non-field elements. Fields a and b give
     * '$selected_rows.a,$selected_rows.b', and no fields give an empty string.
     */
    protected String getCommandToolText(Nova pathNova)
        throws Exception
    {
        String txt = "";
        List pathElements = new ArrayList();
        for (int count = 0; count < pathNova.getNovaCount(); count++)
        {
            Nova pathElement = pathNova.getNovaAt(count);
            if (FIELD.equals(pathElement.getType()))
            {
                pathElements.add(pathElement);
            }
        }

        for (int i = 0; i < pathElements.size(); i++)
        {
            Nova pathElement = (Nova)pathElements.get(i);
            String fieldName = (String)pathElement.getProperty(NAME);
            txt = txt + SELECTED_ROWS + "." + fieldName;
            if (i != pathElements.size() - 1)
            {
                txt = txt + ",";
            }
        }
        return txt;
    }
}
