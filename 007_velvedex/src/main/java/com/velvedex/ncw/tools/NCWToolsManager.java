/*
 * Handles one client transaction through a lazily created singleton. For the "toolManager" target,
 * processTransaction copies the caller's user name, locale, datasource and user type onto each
 * child request. It then routes each child by type to the tool, prompt or menu manager and
 * collects their replies, in order, under a "response" Nova. Any other target yields no children,
 * only an error result with a description.
 */
package com.velvedex.ncw.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.menu.ServerMenuManager;
import com.velvedex.ncw.tools.prompt.ServerPromptManager;
import com.velvedex.ncw.tools.tool.ServerToolManager;
import com.velvedex.wave.utility.Utility;

import java.util.Enumeration;
import java.util.Locale;

public class NCWToolsManager
{
  public static final String REQUEST_TRANSACTION = "request";

  public static final String RESPONSE_TRANSACTION = "response";

  /**
   * This holds the same string as RESPONSE_RESULT_ERROR_VALUE, which lets callers test either
   * constant against the result property.
   */
  public static final String RESPONSE_REQUEST_ERROR = "error";

  public static final String RESPONSE_RESULT_PARAM = "result";

  public static final String RESPONSE_RESULT_OK_VALUE = "ok";

  public static final String RESPONSE_RESULT_ERROR_VALUE = "error";

  public static final String RESPONSE_COMMENT_PARAM = "description";

  /**
   * Created on the first getInstance call; the class keeps no other state.
   */
  private static NCWToolsManager _INSTANCE;

  private NCWToolsManager()
  {
  }

  /**
   * Return the instance (singleton) of the NCWToolsManager
   *
   * @return the instance of the NCWToolsManager
   */
  public synchronized static NCWToolsManager getInstance()
  {
    // The method is synchronized, so concurrent first calls still create only one instance.
    if (_INSTANCE == null)
    {
      _INSTANCE = new NCWToolsManager();
    }

    return _INSTANCE;
  }

  /**
   * Process a transaction that has come from the client, forwarding each
   * action request to the tool, prompt or menu manager.
   *
   * @param transaction the incoming Nova transaction
   * @return a Nova response to return to the client
   */
  public Nova processTransaction(Nova transaction)
  {
    assert transaction != null;

    Nova response = new Nova(RESPONSE_TRANSACTION);
    Locale locale;
    locale = Locale.getDefault();

    // If reading the property throws, the default locale set above is kept.
    try
    {
      locale = (Locale) transaction.getProperty("locale");
    }
    catch (Exception e)
    {
      Utility.printStackTrace(e);
    }

    // Only transactions with the target 'toolManager' are supported

    if ("toolManager".equals(
                    transaction.getAttributeValueByName("target")))
    {

      Enumeration actionRequests;
      actionRequests = transaction.getNova();

      while (actionRequests.hasMoreElements())
      {
        Nova toolActionRequest = (Nova) actionRequests.nextElement();
        String username;
        // The downstream managers read these values from the child they receive, not from the
        // parent transaction. ServerMenuManager, for example, compares user_type with equals, so
        // it needs a non-null value.
        username = (String) transaction.getAttributeValueByName("username");
        toolActionRequest.setProperty("username", username);
        toolActionRequest.setProperty("locale", locale);

        String datasource = (String) transaction.getAttributeValueByName("datasource");
        toolActionRequest.setProperty("datasource", datasource);

        String userType = (String) transaction.getAttributeValueByName("user_type");
        toolActionRequest.setProperty("user_type", userType);

        // Replies are added in request order. For example, children [menuRequest, foo] produce
        // [menuResponse, unknownReponse].
        if ("toolRequest".equals(toolActionRequest.getType()))
        {
          Nova toolresponse = ServerToolManager.getInstance().processRequest(
                          toolActionRequest);
          response.addNova(toolresponse);

        }
        else if ("promptRequest".equals(toolActionRequest.getType()))
        {
          Nova promptresponse = ServerPromptManager.getInstance().processRequest(
                          toolActionRequest);
          response.addNova(promptresponse);
        }
        else if ("menuRequest".equals(toolActionRequest.getType()))
        {
          Nova menuresponse = ServerMenuManager.getInstance().processRequest(
                          toolActionRequest);
          response.addNova(menuresponse);

        }
        else // unknown action type
        {
          // Unknown child types get an empty placeholder, so each request child has exactly one
          // reply.
          Nova unknownResponse = new Nova("unknownReponse");
          response.addNova(unknownResponse);
        }
      }
    }
    else // unknown transaction target
    {
      // Only this branch sets the result property here. The servlet turns it into a 400 whose
      // message names the rejected target.
      response.setProperty(RESPONSE_RESULT_PARAM, RESPONSE_RESULT_ERROR_VALUE);
      response.setProperty(RESPONSE_COMMENT_PARAM, "Unknown request target " + transaction.getAttributeValueByName("target"));
    }

    return response;
  }

}
