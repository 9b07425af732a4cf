/*
 * Checked exception with an optional detail message and no behaviour of its own.
 */
package com.velvedex.wave.servlets;

public class MalformedURLLoginException extends Exception {
    public MalformedURLLoginException(  ) {}

    public MalformedURLLoginException (String s) {
        super(s);
    }
}
