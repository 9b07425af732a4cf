package com.velvedex.wave.tools;

/**
 * Signals a tool definition that cannot be loaded; the corruption type defaults to UNKNOWN when
 * none is given.
 */
public class ToolCorruptException extends Exception {
    protected int _corruptionType = UNKNOWN;

    /** Corruption type is unknown. */
    public static final int UNKNOWN = -1;

    /** Corrupt because no name defined. */
    public static final int NO_NAME = 0;

    /** Corrupt because name defined is not valid. */
    public static final int INVALID_NAME = 1;

    /** Corrupt because no method. */
    public static final int NO_METHOD = 2;

    /** Corrupt because method is not valid. */
    public static final int INVALID_METHOD = 3;

    // Corrupt because no ACLs defined.
    public static final int NO_ACLS = 6;

    // Corrupt because ACLs defined are not valid.
    public static final int INVALID_ACLS = 7;

    // Corrupt because a parse exception was thrown.
    public static final int PARSE_EXCEPTION = 8;

    // Corrupt because requesting no such prompt.
    public static final int NO_SUCH_PROMPT = 9;

    /**
     * Creates a new instance of ToolCorruptException.
     */
    public ToolCorruptException(String message) {
        // Type stays UNKNOWN.
        super(message);
    }

    /**
     * Create a new instance of ToolCorruptException for the given type of
     * exception.
     * @param type the type of exception thrown.
     * @see #NO_NAME
     * @see #INVALID_NAME
     * @see #NO_METHOD
     * @see #INVALID_METHOD
     */
    public ToolCorruptException(String message, int type) {
        super(message);
        _corruptionType = type;
    }

    /**
     * Creates a new instance of ToolCorruptException.
     */
    public ToolCorruptException() {
    }

    /**
     * Gets the type of exception caused by the corrupt tool.
     * @return the int type.
     * @see #NO_NAME
     * @see #INVALID_NAME
     * @see #NO_METHOD
     * @see #INVALID_METHOD
     */
    public int getCorrupted() {
        return _corruptionType;
    }

}
