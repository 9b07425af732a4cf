/*
 * Builds WAVE menu text for a prompt as a single param statement with its choices nested inside,
 * returned as a String rather than a list of tool entries. generateMenuVariable writes only the
 * param line. generateMenuChoice adds one choice per child Nova through processChoiceEntry, and
 * generateMenuFromSql adds one labelled choice per query row through processQueryEntry. No tool
 * statement, assign or menu content is produced.
 */
package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.OS;
import com.velvedex.wave.utility.OSFactory;
import com.velvedex.wave.utility.Utility;

import java.util.Enumeration;
import java.util.Vector;

class SecondaryToolPrompt extends ToolPrompt
{
  SecondaryToolPrompt(Nova toolNova, PromptMenuRequest prompt) throws ToolCorruptException
  {
    super(toolNova, prompt);
  }

  /**
   * Generates menu WAVE variable. For example:<br>
   *
   * param(name="$prompt.Host",label="host",type="dynamicchoice")<br>
   *
   */
  protected Object generateMenuVariable(Nova toolNova, PromptMenuRequest prompt, String defaultChoice, int displayType,
      String dataSourceName) throws ToolCorruptException
  {
    StringBuffer m = new StringBuffer();
    String name    = null;
    String label   = null;

    try
    {
      name  = (String)toolNova.getProperty("name");
      label = (String)toolNova.getProperty("label");

      // Name and label come from the tool Nova; this method reads neither the prompt request nor
      // dataSourceName.
      m.append("param(name=\"$prompt.").append(name).append("\",label=\"").append(label);
      // An out-of-range displayType throws inside the try and is reported as ToolCorruptException.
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
   * Generates menu choice. For example:<br>
   *
   * param(name="$prompt.Host",label="host",type="dynamicchoice") {<br>
   * choice(name="host1")<br>
   *  choice(name="host2")<br>
   * }
   */
  protected Object generateMenuChoice(Nova toolNova, PromptMenuRequest prompt, String defaultChoice,
      String dataSourceName) throws ToolCorruptException, Exception
  {
    StringBuffer m        = new StringBuffer();
    String name           = null;
    String label          = null;
    Enumeration toolEnum  = toolNova.getNova();
    Nova nNova            = null;
    String theChoice      = null;

    try
    {
      name  = (String)toolNova.getProperty("name");
      label = (String)toolNova.getProperty("label");

      m.append("param(name=\"$prompt.");
      m.append(name);
      m.append("\",");

      m.append("label=\"");
      // The type is always _NOVA_TYPES[1] here, since this method takes no display type.
      m.append(label).append("\",type=\"").append(_NOVA_TYPES[1]);
      m.append("\"");

      if (defaultChoice != null)
        m.append(",").append("default").append("=\"").append(defaultChoice).append("\"");

      m.append(")\n{\n");

      // A child without a name property throws inside the try. A null name makes
      // processChoiceEntry throw with a message, but the catch below replaces that exception with
      // a new ToolCorruptException, so the message does not reach the caller.
      while (toolEnum.hasMoreElements())
      {
        nNova     = (Nova)toolEnum.nextElement();
        theChoice = (String)nNova.getProperty("name");
        processChoiceEntry(m, theChoice, prompt);
      }

      m.append("}\n");
    } catch (Exception Ex)
    {
      Utility.printStackTrace(Ex);
      throw new ToolCorruptException();
    }

    return m.toString();
  }

  /**
   * Generates menu tool statement. For example:<br>
   *
   * param(name="$prompt.hosts",type="dynamicchoice")<br>
   * {<br>
   * choice(label="host1",value="host1")<br>
   * choice(label="host2",value="host2")<br>
   * }<br>
   *
   */
  protected Object generateMenuFromSql(String queryStr, PromptMenuRequest prompt, String dataSourceName)
      throws ToolCorruptException, Exception
  {
    Vector results          = null;
    Enumeration e           = null;
    StringBuffer m        = new StringBuffer();
    String label = null;
    String[] queryResults = null;

    OS osConn = OSFactory.getInstance().getOS(dataSourceName);

    // Query failures propagate unchanged; only a null result set becomes ToolCorruptException,
    // while an empty one gives a param with an empty choice block.
    results = osConn.doQuery(queryStr);

    if (results == null)
    {
      throw new ToolCorruptException();
    }

    e = results.elements();

    // This param uses the inherited _name field, has no label or default, and fixes its type as
    // dynamicchoice whatever the display type.
    m.append("param(name=\"$prompt.").append(_name);
    m.append("\",type=\"dynamicchoice\")\n{\n");

    while (e.hasMoreElements())
    {
      queryResults = (String[])e.nextElement();
      processQueryEntry(m, queryResults, prompt);
    }

    m.append("}\n");

    return m.toString();
  }

  protected void processQueryEntry(StringBuffer m, String[] queryResults, PromptMenuRequest prompt)
      throws ToolCorruptException
  {
    // Each row must have exactly two columns: the first becomes the choice label and the second
    // its value, so the row {"Host One","host1"} yields choice(label="Host One",value="host1").
    if ((queryResults == null) || (queryResults.length != 2))
      throw new ToolCorruptException();

    m.append("choice(label=\"").append(queryResults[0]);
    m.append("\",value=\"").append(queryResults[1]).append("\")\n");
  }

  protected void processChoiceEntry(StringBuffer m, String entry, PromptMenuRequest prompt)
      throws ToolCorruptException
  {
    if (entry == null)
      throw new ToolCorruptException("No choice found!");

    m.append("choice(name=\"").append(entry);
    m.append("\")\n");
  }
}
