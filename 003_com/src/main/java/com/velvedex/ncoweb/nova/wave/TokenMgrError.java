package com.velvedex.ncoweb.nova.wave;

/**
 * Thrown by the WAVE text parser when the text holds a character no token can start with.
 * errorCode 0 means a lexical error; its message holds "Encountered: ...".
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
