package com.velvedex.wave.tools;

/**
 * Thrown when a tool with the given name already exists.
 */
public class ToolExistsException extends Exception {
    protected String _toolName = null;

    /**
     * Constructs a ToolExistsException with the specified detail message.
     *
     * @param msg the detailed message
     * @param toolName name of the tool.
     */
    public ToolExistsException(String msg, String toolName) {
        // The toolName argument is not stored, so _toolName stays null.
        super(msg);
    }

    /**
     * Constructs an instance of <code>ToolExistsException</code> with
     * default message.
     */
    public ToolExistsException() {
    }
}
