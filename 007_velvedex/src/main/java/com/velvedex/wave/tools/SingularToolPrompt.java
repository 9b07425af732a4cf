/*
 * Builds WAVE menu text for a prompt as one String in which each choice or query row is its own
 * complete tool statement, assigning its value to the prompt variable. generateMenuChoice and
 * generateMenuFromSql both feed rows into processQueryEntry, which appends a closed tool block to
 * the shared buffer. generateMenuVariable writes only a param line, without a label.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.OS;
import com.velvedex.wave.utility.OSFactory;
import com.velvedex.wave.utility.Utility;

import java.util.Enumeration;
import java.util.Vector;

class SingularToolPrompt extends ToolPrompt
{
  SingularToolPrompt(Nova toolNova, PromptMenuRequest prompt) throws ToolCorruptException
  {
    super(toolNova, prompt);
  }

  /**
   * Generates menu WAVE variable. For example:<br>
   *
   * param(name="$prompt.Host",type="dynamicchoice")<br>
   *
   */
  protected Object generateMenuVariable(Nova toolNova, PromptMenuRequest prompt, String defaultChoice, int displayType,
      String dataSourceName) throws ToolCorruptException
  {
    StringBuffer m  = new StringBuffer();
    String name     = null;

    try
    {
      // Only the tool Nova's name is used, so the param has no label; an out-of-range displayType
      // throws inside the try and becomes ToolCorruptException.
      name = (String)toolNova.getProperty("name");

      m.append("param(name=\"$prompt.").append(name);
      m.append("\",type=\"").append(_NOVA_TYPES[displayType]).append("\"");
      if (defaultChoice != null)
        m.append(",").append("default").append("=\"").append(defaultChoice).append("\"");
      m.append(")\n");
    } catch (Exception Ex)
    {
      Utility.printStackTrace(Ex);
      throw new ToolCorruptException();
    }

    return m.toString();
  }

  /**
   * Generates one tool statement per choice, using the choice as both label
   * and assigned value.
   */
  protected Object generateMenuChoice(Nova toolNova, PromptMenuRequest prompt, String defaultChoice,
      String dataSourceName) throws ToolCorruptException
  {
    StringBuffer m              = new StringBuffer();
    Enumeration toolEnum        = toolNova.getNova();
    String queryResults[]       = new String[2];
    String theChoice            = null;
    Nova nNova                  = null;

    try
    {
      // Each child's name fills both slots of the reused array, so a child named host1 yields a
      // tool labelled host1 that assigns host1.
      while (toolEnum.hasMoreElements())
      {
        nNova       = (Nova)toolEnum.nextElement();
        theChoice   = (String)nNova.getProperty("name");
        queryResults[0] = theChoice;
        queryResults[1] = theChoice;
        processQueryEntry(m, queryResults, prompt, dataSourceName);
      }
    } catch (Exception Ex)
    {
      Utility.printStackTrace(Ex);
      throw new ToolCorruptException();
    }

    return m.toString();
  }

  /**
   * Generates one tool statement per query result row. For example:<br>
   *
   * tool(name="hostAck",label="host1",useJournal="false")<br>
   * {<br>
   * assign(name="$prompt.Host",value="host1")<br>
   * ...<br>
   * }<br>
   * }<br>
   *
   */
  protected Object generateMenuFromSql(String queryStr, PromptMenuRequest prompt, String dataSourceName)
      throws ToolCorruptException, Exception
  {
    Vector results        = null;
    Enumeration e         = null;
    StringBuffer bufferMenu = new StringBuffer();
    String[] queryResults = null;

      // With no try block, connection and query exceptions reach the caller; a null result set
      // becomes ToolCorruptException, and an empty one yields an empty string.
      OS osConn = OSFactory.getInstance().getOS(dataSourceName);

      results = osConn.doQuery(queryStr);

      if (results == null)
      {
        throw new ToolCorruptException();
      }

      e = results.elements();

        while (e.hasMoreElements())
        {
          queryResults = (String[])e.nextElement();
          processQueryEntry(bufferMenu, queryResults, prompt, dataSourceName);
        }

    return bufferMenu.toString();
  }

  protected void processQueryEntry(StringBuffer m, String[] queryResults, PromptMenuRequest prompt, String dataSourceName)
      throws ToolCorruptException
  {
    // Null arguments and rows without exactly two columns are rejected; the length check comes
    // after the prompt getters, so those getters still run for a bad row.
    if ((m == null) || (queryResults == null) || (prompt == null))
      throw new ToolCorruptException();

    String name     = prompt.getToolName();
    String method   = prompt.getRequestMethod();
    String bEnabled = prompt.getUseJournal() ? "true" : "false";

    if (queryResults.length != 2)
      throw new ToolCorruptException();

    m.append("tool(name=\"").append(name).append("\",label=\"");
    m.append(queryResults[0]);
    m.append("\",useJournal=\"").append(bEnabled);

    String url = null;
    appendTargetUrl(prompt, m, dataSourceName);

    int mSize = prompt.getToolParamsSize();

    // The comma is written only when tool parameters exist, so an empty set adds nothing to the
    // header.
    if (mSize != 0)
    {
      m.append(",");
      prompt.printToolParams(m, false);
    }

    m.append(")\n{\n");

    // add the assign statement.
    m.append("assign(name=\"$prompt.").append(prompt.getAssignName());
    m.append("\",value=\"").append(queryResults[1]).append("\")\n");

    // append content tools.
    m.append(prompt.getMenuContent(dataSourceName)).append("}\n}\n");
  }
}
