package com.velvedex.ncw.tools.prompt;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.ncw.tools.NCWToolController;
import com.velvedex.wave.utility.Utility;

import java.util.Enumeration;
import java.util.Locale;

public class ServerPromptManager {

  /*
   * Message type strings *
   */
  public final static String PROMPT_REQUEST_TYPE = "promptRequest";
  public final static String PROMPT_RESPONSE_TYPE = "promptResponse";
  public final static String PROMPT_REQUEST_OP = "operation";
  public final static String PROMPT_OP_DESCRIBE_PROMPT = "describePrompt";
  public final static String PROMPT_PARAM_NAME = "name";
  public final static String RESOURCE_FILE_CONVERSIONS = "conversions";
  
  /*   *
   * *  Singleton reference
   * *
   */
  private static ServerPromptManager _INSTANCE = null;

  /*   *
   * *  Reference to the prompt store manager
   * *
   */
  private ServerPromptStoreManager _storeManager;
  private PromptFactory _promptFactory;

  /** Creates a new instance of ServerPromptManager */
  private ServerPromptManager() {
    _storeManager = ServerPromptStoreManager.getInstance();
    _promptFactory = new PromptFactory();
  }

  /**
   * Process the initial Nova passed into the manager. The request could be either to describe or to
   * build a prompt object or a list of either descriptives or build objects
   * 
   * @param request
   *          the request Nova
   * @return Nova response
   */
  public Nova processRequest(Nova request) {
    // the list of responses
    Nova response = new Nova(PROMPT_RESPONSE_TYPE);

    // if the type is promptRequest which is the only valid request
    // type for this method
    if (PROMPT_REQUEST_TYPE.equals(request.getType())) {
      // Each child Nova is one operation. Every child adds exactly one response in the same order,
      // and unknown types become an error Nova, so the overall result is still "ok".
      Enumeration requests = request.getNova();
      Nova promptRequest;
      Nova promptResponse;

      // iterate through the request and process
      while (requests.hasMoreElements()) {
        promptRequest = (Nova) requests.nextElement();
        // if it is a describe prompt process it now
        if (PROMPT_OP_DESCRIBE_PROMPT.equals(promptRequest.getType())) {
          String username = (String) promptRequest.getAttributeValueByName("username");
          promptResponse = processDescribePrompt(username, promptRequest);
          // else we have a build prompt request
        } else if ("prompt".equals(promptRequest.getType())) {
          // propogate the parameters from the request to the
          // promptrequest
          NCWToolController.propogateGlobaToolParameters(request, promptRequest);
          promptResponse = processBuildPrompt(promptRequest);
          // else report the unsupported operation as an error
        } else {
          promptResponse = new Nova("error");
          promptResponse.setProperty("operation", promptRequest.getType());
        }
        response.addNova(promptResponse);
      }
      response.setProperty("result", "ok");

      // else the request is invlaid so return an error
    } else {
      response.setProperty("result", "error");
      response.setProperty("description", "Invalid request type: " + request.getType());
    }
    return response;
  }

  protected Nova processDescribePrompt(String username, Nova request) {
    Nova response = new Nova("promptReponse");
    //
    // If the prompt is there send back the description
    //
    String promptName = (String) request.getAttributeValueByName(PROMPT_PARAM_NAME);
    if (promptName != null) {
      NCWPrompt prompt = _storeManager.getPrompt(promptName);
      if (prompt != null) {
        // The stored definition is returned as it is, without choice assembly or label
        // translation.
        response.addNova(prompt.getDefinition());
        response.setProperty("result", "ok");
      } else {
        response.setProperty("result", "unknownPromptName");
        response.setProperty("resultcomment", "Prompt named " + promptName + " is unknown");
      }
      //
      // no prompt name was specified return a suitable error
      //
    } else {
      response.setProperty("result", "badrequest");
      response.setProperty("resultcomment", "No prompt specified in request");
    }
    return response;
  }

  /**
   * Process the build prompt from the given request Nova
   * 
   * @param request
   *          the request Nova object which contains attributes detailing the prompt name - it must
   *          be populated with the prompt specific attributes belonging to the required prompt and
   *          if the prompt choice requires a database query the correct parameters for that query
   *          e.g. datasource name, version etc must be supplied. If we are building a prompt
   *          through a process handler the request should have the global webtop attributes
   *          attached to it.
   * @return the built prompt nova or an error with a resultcomment and a result
   */
  public Nova processBuildPrompt(Nova request) {
    Nova response = new Nova("prompt");
    String promptName = (String) request.getAttributeValueByName(PROMPT_PARAM_NAME);
    Nova builtPrompt;
    if (promptName != null) {
      NCWPrompt ncwPrompt = _storeManager.getPrompt(promptName);
      if (ncwPrompt != null) {
        builtPrompt = _promptFactory.buildPrompt(ncwPrompt, request);
        if (builtPrompt != null) {
          // The prompt is built a second time, and only this second result is translated and
          // returned.
          builtPrompt = _promptFactory.buildPrompt(ncwPrompt, request);
          translateLabels(builtPrompt, request);
          // On success the response is the built prompt itself, and its result property comes from
          // the prompt factory.
          response = builtPrompt;
        } else {
          response.setProperty("result", "unknownPromptName");
          response.setProperty("resultcomment", "Unknown prompt :" + promptName);
        }
      } else {
        response.setProperty("result", "unknownPromptName");
        response.setProperty("resultcomment", "Unknown prompt :" + promptName);
      }
    } else {
      response.setProperty("result", "unknownPromptName");
      response.setProperty("resultcomment", "Prompt name not specified");
    }
    return response;
  }

  /**
   * Get the singleton instance of the promptmanager
   * 
   * @return The singleton
   */
  public static synchronized ServerPromptManager getInstance() {
    if (_INSTANCE == null) {
      _INSTANCE = new ServerPromptManager();
    }
    return _INSTANCE;
  }

  /**
   * Translate any prompt values
   */
  private void translateLabels(Nova prompt, Nova request) {
    Locale locale = (Locale) request.getAttributeValueByName("locale");

    // Without a locale attribute on the request, the JVM default locale is used for the lookup.
    if (locale == null) {
      locale = Locale.getDefault();
    }
    NCWTranslatorFactory tranFactory = NCWTranslatorFactory.getInstance();
    NCWTranslator translator = tranFactory.getTranslator(locale, RESOURCE_FILE_CONVERSIONS);
    try {
      String promptName = (String) prompt.getProperty("name");
      Enumeration promptEnum = prompt.getNova();
      while (promptEnum.hasMoreElements()) {
        Nova choice = (Nova) promptEnum.nextElement();
        Enumeration choiceEnum = choice.getNova();
        // Each item label is looked up under the key "promptName.value", and the original label is
        // the fallback. For example, prompt "sev" with value "5" looks up "sev.5".
        while (choiceEnum.hasMoreElements()) {
          Nova item = (Nova) choiceEnum.nextElement();
          String value = (String) item.getProperty("value");
          String originalLabel = (String) item.getProperty("label");
          String localizedLabel = translator.str(promptName + "." + value, originalLabel);
          item.setProperty("label", localizedLabel);
        }
      }
    } catch (NoSuchItemException e) {
      Utility.printStackTrace(e);

    }
  }

}
