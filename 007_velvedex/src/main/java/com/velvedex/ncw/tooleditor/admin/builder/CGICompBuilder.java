package com.velvedex.ncw.tooleditor.admin.builder;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tooleditor.admin.ToolDefinition;
import com.velvedex.wave.utility.LogFile;

import java.util.regex.Matcher;

/**
 * An object that can build a CGI component Nova from a Cherokee-style
 * tool definition.
 *
 */
class CGICompBuilder implements ComponentBuilder, CGIToolConstants {

  private ComponentBuilderHelper _helper;

  public CGICompBuilder() {
    _helper = new ComponentBuilderHelper();
  }

  /**
   * Construct a new, populated cgiurl component, and attach it
   * to the specified tool Nova
   *
   */
  public void buildComponent(ToolDefinition toolDef, Nova saveTool) {

    // Create the base cgiurl Nova, and set default attributes
    Nova cgiNova = new Nova("cgiurl");
    // Boolean flags are stored as the strings "true" or "false"; the reading side parses them back
    // with Boolean.valueOf.
    cgiNova.setProperty("windowforeach",
                        Boolean.valueOf(toolDef.isCgiWinForEach()).toString());

    // Set the target based on the cgiOpen and cgiSpecWinName fields
    setTarget(toolDef, cgiNova);

    // Set the foreach property
    cgiNova.setProperty("foreach",
                        Boolean.valueOf(toolDef.isCgiExecForEach()).toString());

    // Set the request method based on the cgiMethod field
    setRequestMethod(toolDef, cgiNova);

    // Convert the raw url String to two components:
    //  1) the URL with the parameters removed
    //  2) a structured form of the parameters, in query Nova format
    StringBuffer cgiUrlBuf = new StringBuffer(toolDef.getCgiUrl());
    // The buffer is passed in so the query string can be cut off it, leaving only the base URL in
    // cgiUrlBuf for the next step.
    String urlQueryStr = _helper.detachCGIURLQueryStr(cgiUrlBuf);

    // Convert the stripped URL to structured format
    Nova urlNova = new Nova("url");
    Matcher matcher = CGI_PARAM_PATTERN.matcher(cgiUrlBuf.toString());
    _helper.convertToStructuredFormat(cgiUrlBuf.toString(), matcher, urlNova);

    // Convert the supplied query string, injecting the selected fields
    String[] cgiFields = toolDef.getCgiFieldsSelHilited();
    // The selected fields are merged into the query Nova here; the reading side later finds them
    // again by their generated expression form.
    Nova queryNova = _helper.convertCGIQueryStr(urlQueryStr, cgiFields);

    // The url Nova must come first and the query Nova second, since the reading side requires
    // exactly this order.
    cgiNova.addNova(urlNova);
    cgiNova.addNova(queryNova);

    // Attach the Nova to the tool Nova
    saveTool.addNova(cgiNova);
  }

  /**
   * Set the request method on the supplied cgiurl Nova, falling back
   * to GET when the cgiMethod value is not recognized
   *
   * @param toolDef Defines the request method
   * @param cgiNova The Nova to set the request method on
   */
  private void setRequestMethod(ToolDefinition toolDef, Nova cgiNova) {
    String requestMethod = toolDef.getCgiMethod();

    // Only GET and POST are kept; null or any other value becomes GET.
    if (!"GET".equals(requestMethod) &&
        !"POST".equals(requestMethod)) {

      LogFile.println("ERROR CGICompBuilder" +
                      ".setRequestMethod() Unrecognized request method: " +
                      requestMethod);

      // Set back to the default
      requestMethod = "GET";
    }

    cgiNova.setProperty("method", requestMethod);
  }

  /**
   * Parse the cgiOpen and CGISpecWinName values, and set the correct
   * window target on the supplied cgiurl Nova
   *
   * @param toolDef Defines where the url should be opened
   * @param cgiNova The Nova to set the correct target value
   */
  private void setTarget(ToolDefinition toolDef, Nova cgiNova) {
    String openMethod = toolDef.getCgiOpen();

    // Set the default target
    String target = "_blank";

    // A special window with a null or empty name falls back to _blank.
    if ("cgiSpecWin".equals(openMethod)) {
      target = toolDef.getCgiSpecWinName();

      if ((target == null) || ("".equals(target))) {
        LogFile.println("ERROR CGICompBuilder" +
                        ".setTarget() Invalid CGI Tool window name: " +
                        target);

        // Set back to the default
        target = "_blank";
      }

    } else if (!"cgiNewWin".equals(openMethod)) {
      // An unknown open method is logged, but the target stays _blank.
      LogFile.println("ERROR CGICompBuilder" +
                      ".setTarget() Invalid CGI Tool open window method: " +
                      openMethod);
    }

    cgiNova.setProperty("target", target);
  }
}
