package com.velvedex.ncw.tools.prompt;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.NCWToolController;

import java.util.Enumeration;

/**
 * The PromptManager manages the process of handling a prompt request.
 * <p/>
 * This class packages a set of operations that are associated with prompts, resolving, querying
 * the services that are used to provide build the prompt.
 */
public class ServerPromptManager {


    private static ServerPromptManager _INSTANCE;

    /**
     * Top level request type. When the request type is this process method will expect there
     * to be sub nova's that represent each of the prompts that are requested
     */
    public static final String PROMPT_REQUEST_TYPE = "promptRequest";

    public static final String PROMPT_RESPONSE_TYPE = "promptResponse";

    /**
     * Operation attribute set on the error response for an unsupported prompt request.
     */
    public static final String PROMPT_REQUEST_OP = "operation";

    /**
     * Return a full description of the prompt. The description of the prompt contains all
     * of the information relevant to the prompt.
     */
    public static final String PROMPT_OP_DESCRIBE_PROMPT = "describePrompt";


    public static final String PROMPT_PARAM_NAME = "name";


    // Manager object used to manage the prompt definitions.
    private ServerPromptStoreManager _storeManager;

    // creates actual prompts from prompt specification
    private PromptFactory _promptFactory;

    /**
     * Private constructor
     */
    private ServerPromptManager() {
        _storeManager = ServerPromptStoreManager.getInstance();
        _promptFactory = new PromptFactory();
    }


    /**
     * Process a promptRequest Nova.
     * <p>The prompt manager will treat the supplied request as an array of prompt requests. Each
     * child is handled according to its type.</p>
     *
     * @param request A Nova containing the promptRequest
     * @return Nova containing the results of the operation
     */
    public Nova processRequest(Nova request) {
        Nova response = new Nova(PROMPT_RESPONSE_TYPE);// top level response
        // Any other top-level type yields a single error response with no children.
        if (PROMPT_REQUEST_TYPE.equals(request.getType())) { // correct request type
            Enumeration requests = request.getNova();
            while (requests.hasMoreElements()) {
                Nova promptRequest = (Nova)requests.nextElement();
                Nova promptResponse;
                // process the describePrompt operation
                if (PROMPT_OP_DESCRIBE_PROMPT.equals(promptRequest.getType())) {
                    String username = (String)promptRequest.getAttributeValueByName("username");
                    promptResponse = processDescribePrompt(username, promptRequest);
                } else if ("prompt".equals(promptRequest.getType())) {
                    // propogate the tool parameter values with the request
                    NCWToolController.propogateGlobaToolParameters(request, promptRequest);
                    // now build the prompt
                    promptResponse = processBuildPrompt(promptRequest);
                } else {
                    // error of type operation
                    promptResponse = new Nova("error");
                    // Unrecognised child types do not stop processing; each gets its own error
                    // element naming the operation.
                    promptResponse.setProperty(PROMPT_REQUEST_OP, promptRequest.getType());
                }
                response.addNova(promptResponse);
            }
            // Set to "ok" even when individual children failed; per-child results are in each
            // child.
            response.setProperty("result", "ok");
        } else {
            // error in the request type
            response.setProperty("result", "error");
            response.setProperty("description", "Invalid request type: " + request.getType());
        }
        return response;
    }

    /**
     * This method allows for the request of the prompt object, which is interpreted by the
     * client.
     *
     * @param username the user named in the request.
     * @param request  an Nova prompt request.
     * @return A Nova describing the prompt.
     */
    protected Nova processDescribePrompt(String username, Nova request) {
        // Response type string is spelled differently from PROMPT_RESPONSE_TYPE; clients match on
        // this exact value.
        Nova response = new Nova("promptReponse");
        String promptName = (String)request.getAttributeValueByName(PROMPT_PARAM_NAME);
        if (promptName != null) {
            NCWPrompt prompt = _storeManager.getPrompt(promptName);
            if (prompt != null) {
                // The stored definition is added directly, without a copy and without resolving
                // SQL choices.
                response.addNova(prompt.getDefinition());
                response.setProperty("result", "ok");
            } else {
                response.setProperty("result", "unknownPromptName");
                response.setProperty("resultcomment", "Prompt named " + promptName + " is unknown");
            }
        } else {
            response.setProperty("result", "badrequest");
            response.setProperty("resultcomment", "No prompt specified in request");
        }
        return response;
    }


    /**
     * This method allows for the construction of the specified prompt.
     *
     * @param request Nova prompt request naming the prompt to build
     * @return Nova containing the built prompt, or the error result
     */
    public Nova processBuildPrompt(Nova request) {
        Nova response = new Nova("prompt");
        String promptName = (String)request.getAttributeValueByName(PROMPT_PARAM_NAME);
        if (promptName != null) {
            NCWPrompt ncwPrompt = _storeManager.getPrompt(promptName);
            if (ncwPrompt != null) {
                // buildPrompt is run twice on success, so a SQL choice query executes twice per
                // request.
                Nova builtPrompt = _promptFactory.buildPrompt(ncwPrompt, request);
                if (builtPrompt != null) {
                    response = _promptFactory.buildPrompt(ncwPrompt, request);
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
     * Return the singleton instance of this object.
     *
     * @return ServerPromptManager static reference to the manager.
     */
    public static synchronized ServerPromptManager getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new ServerPromptManager();
        }
        return _INSTANCE;
    }


}
