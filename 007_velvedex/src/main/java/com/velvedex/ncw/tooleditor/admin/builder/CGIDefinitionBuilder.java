package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;
import com.velvedex.ncw.tooleditor.admin.ToolEditorException;

import java.util.Collection;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Object that knows how to set the cgiurl information on
 * a cherokee-style ToolDefinition, from a cgiurl Nova
 *
 */
class CGIDefinitionBuilder implements DisplayDefinitionBuilder,
                                      CGIToolConstants {

  /**
   * Regular expression to detect generated expressions
   */
  private static final Pattern GEN_EXPR_PATTERN =
    Pattern.compile("\\&?%24(selected_rows\\.(\\w+))=\\{\\$\\1\\}");

  /**
   * Helper object that knows how to do useful things with Cherokee-style
   * tool definitions
   */
  private DefinitionBuilderHelper _helper;

  /** Creates a new instance of CGIDefinitionBuilder */
  public CGIDefinitionBuilder() {
    _helper = new DefinitionBuilderHelper();
  }

  /**
   *
   * @param toolComp A cgiurl component
   * @param toolDef The Cherokee-style definition to be populated with
   *    data from the taskComponent
   */
  public void buildDefinition(Nova toolComp, ToolDefinition toolDef)
    throws ToolEditorException {

    // Check if the supplied component Nova is a valid cgiurl component
    if (!isValidCgiComp(toolComp)) {
      // A component that fails the shape check leaves the tool definition untouched.
      throw new ToolEditorException("Invalid CGI/URL component Nova:\n" +
                                    toolComp);
    }

    try {

      String execForEach = (String) toolComp.getProperty("foreach");
      // A missing or non-"true" string gives false.
      toolDef.setCgiExecForEach(Boolean.valueOf(execForEach));

      String winForEach = (String) toolComp.getProperty("windowforeach");
      toolDef.setCgiWinForEach(Boolean.valueOf(winForEach));

      toolDef.setCgiMethod((String) toolComp.getProperty("method"));

      String target = (String) toolComp.getProperty("target");
      // Only the exact target _blank maps back to a new window; any other value, including null,
      // is treated as a named window.
      if ("_blank".equals(target)) {
        toolDef.setCgiOpen("cgiNewWin");
        toolDef.setCgiSpecWinName("");
      } else {
        toolDef.setCgiOpen("cgiSpecWin");
        toolDef.setCgiSpecWinName(target);
      }

      // Convert the URL section, and set it on the supplied tool definition
      Nova urlNova = toolComp.getNovaAt(0);
      // The query is appended to this base URL later, in processQuerySection.
      toolDef.setCgiUrl(_helper.flattenStructure(urlNova, true));


      // Process the query section
      Nova queryNova = toolComp.getNovaAt(1);
      processQuerySection(queryNova, toolDef);

    } catch (NoSuchItemException nsie) {
      throw new ToolEditorException(nsie);
    }
  }

  /**
   *
   * @return true if the supplied Nova has the following properties:
   *     - is of the correct type "cgiurl"
   *     - is not null
   *     - has exactly two child Novae
   *     - the first child Nova is of the correct type "url"
   *     - the second child Nova is of the correct type "query"
   * @param cgiComp A component Nova
   */
  private boolean isValidCgiComp(Nova cgiComp) {
    if (cgiComp == null) {
      return false;
    }

    // Check the if the component Nova has the right tag name
    if (!"cgiurl".equals(cgiComp.getType()) ||
        (cgiComp.getNovaCount() != 2) ||
        !"url".equals(cgiComp.getNovaAt(0).getType()) ||
        !"query".equals(cgiComp.getNovaAt(1).getType())) {

      return false;
    }

    return true;
  }

  private void processQuerySection(Nova queryNova, ToolDefinition toolDef)
    throws NoSuchItemException {

    assert "query".equals(queryNova.getType()) :
       "Wrong node type: " + queryNova.getType();

    // Flatten the query section
    String flattenedQuery = _helper.flattenStructure(queryNova, true);

    // Matches a generated pair such as "&%24selected_rows.Node={$selected_rows.Node}"; group 2
    // captures the field name, here Node.
    Matcher fieldMatcher = GEN_EXPR_PATTERN.matcher(flattenedQuery);
    boolean firstMatch = true;
    int matchedStartIndex = 0;
    String selField;

    // Collection of the selected fields found in generated expressions
    Collection selectedFields = new HashSet();

    // Every generated expression adds its field, but only the first one marks where the
    // user-entered query ends.
    while (fieldMatcher.find()) {
      // Remember where the first generated expression starts, so that
      // everything past there can be stripped from the displayed URL
      if (firstMatch) {
        matchedStartIndex = fieldMatcher.start();
        firstMatch = false;
      }

      // Collect the selected field name
      selField = fieldMatcher.group(2);

      if (selField != null) {
        selectedFields.add(selField);
      }
    }

    String url = toolDef.getCgiUrl();

    // If any generated expressions found matched, get the URL component
    if (matchedStartIndex > 0) {
      toolDef.setCgiUrl(url + "?" +
          flattenedQuery.substring(0, matchedStartIndex));
    } else if ((flattenedQuery.length() > 0) &&
               (selectedFields.size() < 1)) {
      toolDef.setCgiUrl(url + "?" + flattenedQuery);
    }

    // Set the built Collection onto the supplied tool definition
    toolDef.setCgiFieldsSelected(selectedFields);
  }
}
