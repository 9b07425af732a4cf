/*
 * Builds WAVE tool-menu text for a prompt in which every menu entry is a complete tool statement,
 * collected as PromptEntry objects in a List. generateMenuVariable yields one tool holding a param
 * for the prompt variable. generateMenuChoice and generateMenuFromSql yield one tool per choice or
 * query row through processQueryEntry, each assigning its value to the prompt variable. Each
 * entry's text stops after the menu content, and the two closing braces are passed to PromptEntry
 * as a separate string.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.OS;
import com.velvedex.wave.utility.OSFactory;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

class PrimaryToolPrompt extends ToolPrompt
{
  PrimaryToolPrompt(Nova toolNova, PromptMenuRequest prompt) throws ToolCorruptException
  {
    super(toolNova, prompt);
  }

  /**
   * Generates a tool entry that prompts for a WAVE variable. For example:<br>
   *
   * tool(name="hostAck",label="Acknowledge host",useJournal="false")<br>
   * {<br>
   * param(name="$prompt.Host",label="host",type="static")<br>
   * ...<br>
   */
  protected Object generateMenuVariable(Nova toolNova, PromptMenuRequest prompt, String defaultChoice, int displayType,
      String dataSourceName) throws ToolCorruptException
  {
    List l          = new ArrayList();
    String name     = null;
    String label    = null;
    String url      = null;
    StringBuffer m  = new StringBuffer();
    PromptEntry pe  = null;
    // The closing braces for the tool body and its enclosing block stay out of the buffer and are
    // handed to PromptEntry separately.
    String tmpstr   = "}\n}\n";

    String method   = null;
    String bEnabled = prompt.getUseJournal() ? "true" : "false";

    try
    {
      name   = prompt.getToolName();
      label  = prompt.getToolLabel();
      method = prompt.getRequestMethod();

      m.append("tool(name=\"").append(name).append("\",label=\"");
      m.append(label);
      m.append("\",useJournal=\"").append(bEnabled);
      // From here on, name and label come from the tool Nova rather than the prompt: the tool
      // header already holds the prompt's label, and the param label below uses this Nova label.
      name  = (String) toolNova.getProperty("name");
      label = (String) toolNova.getProperty("label");

      appendTargetUrl(prompt, m, dataSourceName);

      int mSize = prompt.getToolParamsSize();

      // The separating comma is written only when tool parameters exist, so an empty parameter set
      // adds nothing to the header.
      if (mSize != 0)
      {
        m.append(",");
        prompt.printToolParams(m, false);
      }

      m.append(")\n{\n");
      m.append("param(name=\"$prompt.").append(prompt.getAssignName());
      m.append("\",label=\"").append(label);
      // displayType indexes _NOVA_TYPES; an out-of-range index throws inside the try and surfaces
      // as ToolCorruptException.
      m.append("\",type=\"").append(_NOVA_TYPES[displayType]).append("\"");
      if (defaultChoice != null)
        m.append(",").append("default").append("=\"").append(defaultChoice).append("\"");
      m.append(")\n");
      m.append(prompt.getMenuContent(dataSourceName));

      pe = new PromptEntry(m.toString(), tmpstr);
      l.add(pe);
    } catch (Exception Ex)
    {
      throw new ToolCorruptException();
    }

    return l;
  }

  /**
   * Generates one tool entry per choice, assigning the choice to the prompt
   * variable. For example:<br>
   *
   * tool(name="hostAck",label="host1",useJournal="false")<br>
   * {<br>
   * assign(name="$prompt.Host",value="host1")<br>
   * ...<br>
   */
  protected Object generateMenuChoice(Nova toolNova, PromptMenuRequest prompt, String defaultChoice,
      String dataSourceName) throws ToolCorruptException
  {
    List l                      = new ArrayList();
    Enumeration toolEnum        = toolNova.getNova();
    String queryResults[]       = new String[2];
    String theChoice            = null;
    Nova nNova                  = null;

    try
    {
      // Each child Nova's name serves as both label and assigned value, so children host1 and
      // host2 produce two tool entries labelled host1 and host2. The one two-slot array is reused
      // for every child, because processQueryEntry turns its contents into text at once.
      while (toolEnum.hasMoreElements())
      {
        nNova       = (Nova)toolEnum.nextElement();
        theChoice   = (String)nNova.getProperty("name");
        queryResults[0] = theChoice;
        queryResults[1] = theChoice;
        processQueryEntry(l, queryResults, prompt, dataSourceName);
      }
    } catch (Exception Ex)
    {
      Utility.printStackTrace(Ex);
      throw new ToolCorruptException();
    }
    return l;
  }

  /**
   * Generates one tool entry per query result row; the first column is the
   * label, the second the value assigned to the prompt variable.
   */
  protected Object generateMenuFromSql(String queryStr, PromptMenuRequest prompt, String dataSourceName)
      throws ToolCorruptException, Exception
  {
    Vector results        = null;
    Enumeration e         = null;
    List l                = new ArrayList();
    String[] queryResults = null;

    // With no try block, connection and query failures reach the caller, and only a null result
    // set becomes ToolCorruptException. An empty result gives an empty list.
    OS osConn             = OSFactory.getInstance().getOS(dataSourceName);

    results = osConn.doQuery(queryStr);

    if (results == null)
    {
      throw new ToolCorruptException();
    }

    e = results.elements();

    while (e.hasMoreElements())
    {
      // processQueryEntry reads only the first two columns of each row, so extra columns are
      // ignored and a row with fewer than two throws.
      queryResults = (String[])e.nextElement();
      processQueryEntry(l, queryResults, prompt, dataSourceName);
    }

    return l;
  }

  /**
   * Adds one tool entry to l: the row's first column becomes the tool label, and the second
   * becomes the value assigned to the prompt variable, followed by the menu content for the data
   * source.
   */
  protected void processQueryEntry(List l, String[] queryResults, PromptMenuRequest prompt, String dataSourceName)
      throws ToolCorruptException
  {
    StringBuffer m  = new StringBuffer();
    PromptEntry pe  = null;
    String tmpstr   = "}\n}\n";
    String name     = prompt.getToolName();
    String method   = prompt.getRequestMethod();
    String bEnabled = prompt.getUseJournal() ? "true" : "false";

    m.append("tool(name=\"").append(name).append("\",label=\"");
    m.append(queryResults[0]);
    m.append("\",useJournal=\"").append(bEnabled);
    String url = null;
    appendTargetUrl(prompt, m, dataSourceName);

    int mSize = prompt.getToolParamsSize();

    if (mSize != 0)
    {
      m.append(",");
      prompt.printToolParams(m, false);
    }

    m.append(")\n{\n");
    m.append("assign(name=\"$prompt.").append(prompt.getAssignName());
    m.append("\",value=\"").append(queryResults[1]).append("\")\n");
    m.append(prompt.getMenuContent(dataSourceName));

    pe = new PromptEntry(m.toString(), tmpstr);

    l.add(pe);
  }
}
