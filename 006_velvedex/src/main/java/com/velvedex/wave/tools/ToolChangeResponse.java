/*
 * Carries the outcome of one tool change: the tool name, an optional ToolDescription, an optional
 * exception and a success flag, each settable after construction. ToolBox.changeTool builds one
 * with a null name, marks it unsuccessful and attaches a NullPointerException when the request or
 * its name is null.
 */
package com.velvedex.wave.tools;

public class ToolChangeResponse {
    protected Exception _exception = null;
    /**
     * Starts false, so a response reports failure until setSuccessful(true) is called.
     */
    boolean _successful = false;
    protected ToolDescription _toolDescription = null;
    protected String _toolName = null;

    ToolChangeResponse(String toolName) {
        _toolName = toolName;
    }

    ToolChangeResponse(String toolName, ToolDescription toolDescription) {
        this(toolName);
        _toolDescription = toolDescription;
    }

    ToolChangeResponse(String toolName, Exception exception) {
        this(toolName);
        _exception = exception;
    }

    ToolChangeResponse(String toolName,
                       Exception exception,
                       ToolDescription toolDescription) {
        this(toolName, exception);
        _toolDescription = toolDescription;
    }

    public String getName() {
        return _toolName;
    }

    public void setToolDescription(ToolDescription toolDescription) {
        _toolDescription = toolDescription;
    }

    public ToolDescription getToolDescription() {
        return _toolDescription;
    }

    public void setException(Exception exception) {
        _exception = exception;
    }

    /**
     * Checks only the exception, not the success flag, so the two can disagree.
     */
    public boolean causedException() {
        return (_exception != null);
    }

    public Exception getException() {
        return _exception;
    }

    public void setSuccessful(boolean value) {
        _successful = value;
    }

    public boolean getSuccessful() {
        return _successful;
    }

}
