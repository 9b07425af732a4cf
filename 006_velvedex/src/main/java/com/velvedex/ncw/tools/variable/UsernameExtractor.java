package com.velvedex.ncw.tools.variable;

/**
 * A VarExtractor that simple returns the current username as the value.
 */

class UsernameExtractor implements VarExtractor {

    /**
     * May return a variable whose value is null if no user is set on the request.
     */
    public NCWVariable getValue(NCWVarRequest req) {
        return new NCWVariable(NCWVariableNames.USERNAME, req.getUserName());
    }
}
