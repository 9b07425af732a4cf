package com.velvedex.wave.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncw.tools.tool.ServerToolStoreManager;
import com.velvedex.wave.command.CommandConstants;
import com.velvedex.wave.command.CommandQueue;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility object for maintaining an internal representation of tool definitions. It provides utility methods for
 * transforming tool definitions between WAVE client tool representations and server internal representations.
 *
 */

class ToolTable implements ToolConstants, CommandConstants {
  private Map _storedTools = null;
  static final String DATA_FORMAT_STRING = "#Tool file for Wave:Format Version 1.0.0";
  static final String WEBTOP_FORMAT_STRING =
      "#677982b433707cb4782a79b7852a61ad876d82b77f396aad757e82b84d5082ba806b8768696f85bb7c798168443843764314";

  static String toolsDir = WebtopProps.getInstance().getFileProperty("tools.directory");
  static WAVEDataParser _wdp = new WAVEDataParser();
  private CommandQueue _commandQueue = CommandQueue.getInstance();


// ----------------------------------------------------------------------------
  /**
   * creates an empty <code> ToolTable </code>
   */

  ToolTable() {
    // The map is synchronized because entries are added, read and cleared from separate methods;
    // iteration over it would still need external locking.
    _storedTools = Collections. synchronizedMap(new HashMap());
  }

  /**
   * Removes the tool of the specified name from the server tool store.
   *
   * @param toolName the name of the Tool.
   * @return a successful response, or null if the removal failed
   */
  protected ToolChangeResponse doDeleteTool(String toolName) {
    ToolChangeResponse response = null;
    try {

      ServerToolStoreManager.getInstance().removeTool(toolName);
      response = new ToolChangeResponse(toolName);
      response.setSuccessful(true);
    }
    catch (Exception e) {
      Utility.printStackTrace(e);
    }

    return response;
  }


  /**
   * Add a Tool definition/object with the given <code> name </code> to the ToolTable
   *
   * @parm name is the tool name
   * @parm description is a ToolDescription representing the tool being added.
   */
  protected ToolChangeResponse doAddTool(String name, ToolDescription description) {
    Nova toolNova = new Nova("tool");
    Tool newTool = null;
    ToolChangeResponse response = null;

    try {
      setToolParams(toolNova, description);
    }
    catch (ToolCorruptException TCE) {
      if (Utility.debug()) {
        Utility.printStackTrace(TCE);
      }

      // Failures come back as a ToolChangeResponse carrying the exception rather than being
      // thrown.
      return new ToolChangeResponse(name, TCE, description);
    }

    try {
      // The Tool is built from the nova before it is stored, so a nova the Tool rejects never
      // reaches the table.
      newTool = new Tool(toolNova);
      newTool.setToolName(name);

      _storedTools.put(name, newTool);
    }
    catch (ToolCorruptException TCE) {
      if (Utility.debug()) {
        Utility.printStackTrace(TCE);
      }

      return new ToolChangeResponse(name, TCE, description);
    }

    response = new ToolChangeResponse(name, description);
    response.setSuccessful(true);
    return response;
  }


  protected ToolChangeResponse doAddNewTool(String name, ToolDescription description) {
    ToolChangeResponse response = doAddTool(name, description);

    if (response.getSuccessful()) {
      //We need to now save this tool to the new server-client data format.
      try {
        // saveTool looks the tool up by name, so it must run after doAddTool has put it into the
        // table.
        saveTool(name);
      }
      catch (Exception IOEx) {
        // A save failure is attached to the response but does not clear its successful flag.
        response.setException(IOEx);
      }
    }

    return response;
  }


  /**
   * Set the parameters of a new <code> WAVETool </code> given the information provided by <code> descriptoin </code>
   *
   * @parm toolNova a Nova for storing the tool parameters
   * @parm description a <code> ToolDescription </code> representing the new tool
   */
  protected void setToolParams(Nova toolNova, ToolDescription description) throws ToolCorruptException {
    setToolName(toolNova, description);
    // command tools (type 4) carry no method
    if (description.getToolType() != 4) {

      setToolMethod(toolNova, description);
    }

    setToolAcls(toolNova, description);
    setToolContent(toolNova, description);


  }

  /**
   * sets the Tool content components for the specified <code> description </code> in the <code> toolNova </code>
   *
   * @paral toolNova
   * @parma description
   * @exception ToolCorruptException
   */
  protected void setToolContent(Nova toolNova, ToolDescription description) throws ToolCorruptException {
    try {
      // type 2: CGI tool
      if (description.getToolType() == 2) {
        setCGIToolContent(toolNova, description);
      }

      // type 4: command tool
      if (description.getToolType() == 4) {
        setCommandToolContent(toolNova, description);
      }
      else {
        setSQLToolContent(toolNova, description);
      }

      // Prompts are added after the content components, so they follow them in the nova's child
      // order.
      setPrompts(toolNova, description);
    }
    catch (Exception ex) {
      if (Utility.debug()) {
        Utility.printStackTrace(ex);
      }
      // Only the message survives; the original exception's stack trace is printed only in debug
      // mode.
      throw new ToolCorruptException(ex.getMessage());
    }
  }

  /**
   * adds the SQL and Journal items specified by <code> description </code> to the tool nova.
   *
   * @parma toolNova
   * @parma description
   * @exception ToolCorruptException
   */
  protected void setSQLToolContent(Nova toolNova, ToolDescription description) throws ToolCorruptException {
    ToolDescriptionComponent component = description.getSqlComponent();
    if (component != null) {
      toolNova.addNova(component.toNova());
    }

    component = description.getJournalComponent();
    if (component != null) {
      toolNova.addNova(component.toNova());
    }
  }


  /**
   * Set the content components describing this tool
   *
   * @parma toolNova
   * @parma description
   * @exception ToolCorruptException
   */
  protected void setCGIToolContent(Nova toolNova, ToolDescription description) throws ToolCorruptException {
    ToolDescriptionComponent cgiComponent = description.getCGIComponent();
    // A CGI tool without a CGI component fails here with a NullPointerException, which
    // setToolContent reports as a ToolCorruptException.
    toolNova.addNova(cgiComponent.toNova());
  }


  protected void setCommandToolContent(Nova toolNova, ToolDescription description) throws ToolCorruptException {
    ToolDescriptionComponent[] commandComponents = description.getCommandComponents();
    for (int i = 0; i < commandComponents.length; i++) {
      // Null slots in the command array are skipped rather than treated as errors.
      if (commandComponents[i] != null) {
        toolNova.addNova(commandComponents[i].toNova());
      }
    }
  }


  /**
   * Set the prompt components of this tool
   *
   * @parma toolNova
   * @parma description
   * @exception ToolCorruptException
   */
  protected void setPrompts(Nova toolNova, ToolDescription description) throws ToolCorruptException {
    int size = description.getPromptCount();
    for (int i = 0; i < size; i++) {
      toolNova.addNova(description.getPromptAt(i));

    }
  }


  /**
   * Sets the toolName of the Tool described by the <code> description </code> in the <code> toolNova </code>
   *
   * @parma toolNova
   * @parma description
   * @exception ToolCorruptException
   */
  protected void setToolName(Nova toolNova, ToolDescription description) throws ToolCorruptException {
    String name = description.getName();

    if ( (name == null) || (name.length() == 0)) {
      // The numeric argument is an error code; name errors use 0, method errors 2 and group errors
      // 6.
      throw new ToolCorruptException("No name provided for tool", 0);
    }
    toolNova.setProperty("name", name);
  }


  /**
   * sets the method for the tool described by <code> description </code> in the <code> toolNova </code>
   *
   * @parma toolNova
   * @parma description
   * @exception ToolCorruptException
   */
  protected void setToolMethod(Nova toolNova, ToolDescription description) throws ToolCorruptException {
    String method = null;
    try {
      method = description.getMethodString();
    }
    catch (Exception Ex) {
      // Any failure while reading the method is reported the same way as a missing method, with
      // code 2.
      throw new ToolCorruptException("No method provided for tool", 2);
    }

    if ( (method == null) || (method.length() == 0)) {
      throw new ToolCorruptException("No method provided for tool", 2);
    }
    toolNova.setProperty("method", method);
  }


  /**
   * Sets the Access Control Lists for a tool descibed by the <code> description </code> in the <code> toolNova </code>
   *
   * @parma toolNova
   * @parma description
   * @exception ToolCorruptException
   */
  protected void setToolAcls(Nova toolNova, ToolDescription description) throws ToolCorruptException {
    String[] acls = description.getAcls();
    int size = 0;
    StringBuffer buffer = new StringBuffer();
    if (acls == null) {
      throw new ToolCorruptException("No group provided for tool", 6);
    }
    else if ( (size = acls.length) == 0) {
      // An empty array is accepted and stored as an empty acl string, while a null array rejects
      // the tool.
      toolNova.setProperty("acl", "");

    }
    else {
      // Joins the groups with commas and no trailing comma, e.g. {"a","b","c"} becomes "a,b,c".
      for (int i = 0; i < size - 1; i++) {
        buffer.append(acls[i]).append(",");
      }

      buffer.append(acls[size - 1]);
      toolNova.setProperty("acl", buffer.toString());

    }
  }


  /**
   * Returns a <code> ToolDescription </code> object representing the <code> Tool </code> of the spcified <code>
   * toolname </code>
   *
   * @param toolName the name of the desired tool
   */
  public ToolDescription getToolDescription(String toolName) throws NoSuchToolException {
    Tool tool = null;

    if ( (tool = (Tool) _storedTools.get(toolName)) == null) {
      throw new
          NoSuchToolException("No Such Tool: " + toolName);
    }

    return getToolDescription(tool);
  }


  /**
   * @return a new <code> ToolDescription </code> object initialized with data from the <code> tool </code> provided.
   */
  ToolDescription getToolDescription(Tool tool) {
    ToolDescription description = new ToolDescription();
    String toolName = null;


    toolName = tool.getName();
    description.setName(toolName);
    description.setAcls(tool.getToolAcls());
    description.setMethod(tool.getMethod());
    description.setContent(tool.getNova());
    return description;
  }

  /**
   * parses a tool resource definition into an internal <code> Tool </code> object representation of the definition.
   * After parsing is complete the tool is entered into the ToolTable and is available. for use
   *
   * @param resourceData the file name containing the definition, or the definition itself
   * @param useFile whether <code> resourceData </code> is a file name
   */
  String addTool(String resourceData,
                 boolean useFile) throws FileNotFoundException,
      IOException,
      ToolCorruptException {

    // A null argument is reported as FileNotFoundException even when useFile is false.
    if (resourceData == null) {
      throw new FileNotFoundException("No file name specified");
    }

    if (useFile) {
      return addToolFromFile(resourceData);
    }
    else {
      return addToolFromString(resourceData);
    }
  }

  /**
   * Loads the tool defined in the file specified and stores it in the ToolTable
   *
   * @parm fileName the name of the file to access
   * @return the name of the loaded tool
   * @exception ToolCorruptException
   */
  private String addToolFromFile(String fileName) throws FileNotFoundException,
      IOException,
      ToolCorruptException {
    String firstLine = null;
    Tool newTool = null;

    InputStream inputStream = null;
    try {
      firstLine = getFirstLine(fileName);

      // Only files whose first line exactly equals one of the two header strings are loaded; a
      // blank or missing first line (null) matches neither and is reported as corrupt.
      if (DATA_FORMAT_STRING.equals(firstLine) ||
          WEBTOP_FORMAT_STRING.equals(firstLine)) {
        // The stream is opened only after the header check passes, so a file with an unknown first
        // line is rejected without being handed to Tool.
        inputStream = getInputStream(fileName);
        newTool = new Tool(inputStream);
        _storedTools.put(newTool.getName(), newTool);
      }
      else {
        throw new ToolCorruptException();
      }
    }
    catch (ToolCorruptException TCE) {
      String message = TCE.getMessage();
      if (message == null) {
        LogFile.println("Error: The tool definition in file : " + fileName + " is corrupt.");
      }
      else {
        LogFile.println("Error: The tool definition in file : " + fileName + " is corrupt: " + message);
      }
      // The original exception is rethrown so callers keep its message, which was already logged
      // above with the file name.
      throw TCE;
    }
    catch (Exception Ex) {
      LogFile.println("Error: The tool definition in file : " + fileName + " is corrupt.");
      // Any other failure, including an IOException from opening the stream, is turned into a
      // ToolCorruptException with the file name, so callers see one failure type.
      throw new ToolCorruptException("Error: The tool definition in file : " + fileName + " is corrupt.");
    }

    return newTool.getName();
  }

  /**
   * Add the <code> dataString </code> passed in to the ToolTable as a new tool. The <code> dataString </code> is in the
   * format used in files that define tools.
   *
   * @param dataString a string with the correct format for a tool to be added.
   */
  private String addToolFromString(String dataString) {
    Tool newTool = null;
    try {
      newTool = new Tool(dataString);
      // A tool parsed from a string goes through doAddNewTool, so it is also saved and the table
      // is cleared afterwards, unlike tools loaded from a file.
      doAddNewTool(newTool.getName(), getToolDescription(newTool));
    }
    catch (Exception TCE) {
      LogFile.println("Error: The tool definition in file : " + dataString + " is corrupt.");
      return null;
    }

    // If the Tool constructor or the add throws, null is returned above after the error has been
    // logged.
    return newTool.getName();
  }

  /**
   * Obtain an <code> InputStream </code> object for the file specified
   *
   * @param fileName the name of the file to be opened
   */
  private InputStream getInputStream(String fileName) throws FileNotFoundException, IOException {
    return new FileInputStream(toolsDir + fileName);
  }


  //saveTool does the following:
  // -Converts the Tool to a ToolDescription
  // -Migrates the description to the new data format
  protected void saveTool(String toolName) throws Exception {

    //Converts the Tool to a ToolDescription
    ToolDescription description = getToolDescription(toolName);

    //Migrates the description to our new file format
    ToolMigrationWorker worker = new ToolMigrationWorker();
    worker.migrate(description);

    //Flush the ToolTable after migration
    _storedTools.clear();

  }


  /**
   * @return the first line of the file specified by <code> fileName </code>
   *
   * @exception IOException
   * @exception ToolCorruptException
   * @exception FileNotFoundException
   */
  String getFirstLine(String fileName) throws ToolCorruptException,
      FileNotFoundException,
      IOException {

    LineNumberReader reader = null;
    FileReader fileReader = null;
    String firstLine = null;

    try {
      fileReader = new FileReader(toolsDir + fileName);
      reader = new LineNumberReader(fileReader);

      firstLine = reader.readLine();

    }
    catch (FileNotFoundException Fnfe) {
      throw Fnfe;
    }
    catch (IOException IOEx) {
      throw IOEx;
    }
    catch (Exception Ex) {
      throw new ToolCorruptException("Unable to determine version type of tool file");
    }
    finally {
      if (fileReader != null) {
        // Closing the FileReader also releases the LineNumberReader that wraps it, so only one
        // close is needed.
        fileReader.close();
      }
    }

    return firstLine;
  }



}
