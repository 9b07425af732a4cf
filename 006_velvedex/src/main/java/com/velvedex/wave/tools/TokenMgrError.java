package com.velvedex.wave.tools;

/**
 * Thrown by WaveToolTokeniser when the tool text holds a character no token can start with.
 * errorCode LEXICAL_ERROR (0) means a lexical error; its message holds "Encountered: ...".
 */
public class TokenMgrError extends Error
{
    public static final int LEXICAL_ERROR = 0;

    public int errorCode;

    public TokenMgrError(String message, int errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }
}
