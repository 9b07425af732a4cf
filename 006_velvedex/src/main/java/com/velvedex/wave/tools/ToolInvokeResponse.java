/*
 * Carries the outcome of a tool invocation: an error code, which is ERROR_NONE (0) by default and
 * set from the ERROR_ constants, plus an optional exception; both are plain fields with no checks.
 */
package com.velvedex.wave.tools;

public class ToolInvokeResponse {
    private int _errorCode = 0;

    public final static int ERROR_NONE = 0;
    public final static int ERROR_NO_SUCH_TOOL = 1;
    public final static int ERROR_MISSING_PARAMETER = 2;
    public final static int ERROR_WRONG_INVOKATION_METHOD = 3;

    private Exception   _ex = null;
    
    public void setErrorCode(int errorCode) {
        _errorCode = errorCode;
    }
    
    public int getErrorCode() {
        return _errorCode;
    }
    
    public void setException(Exception ex) {
        _ex = ex;
    }
    
    public Exception getException() {
        return _ex;
    }
}
