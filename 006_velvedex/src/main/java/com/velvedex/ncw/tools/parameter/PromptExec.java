package com.velvedex.ncw.tools.parameter;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.prompt.ServerPromptManager;

/**
 * Delegates prompt requests to the shared ServerPromptManager, which builds the whole response.
 */
public class PromptExec implements ParameterExec {


    public PromptExec() {

    }


    public Nova getParameterValues (Nova options) {
        // Return the result of pulling a request down through the
        // server prompt manager.
        //
        ServerPromptManager spm = ServerPromptManager.getInstance();
        return spm.processBuildPrompt(options);
    }

}
