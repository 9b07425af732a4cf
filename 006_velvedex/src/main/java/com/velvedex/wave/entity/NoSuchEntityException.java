/*
 * Checked exception that carries only a message string to its caller.
 */
package com.velvedex.wave.entity;

public class NoSuchEntityException extends Exception {

    public NoSuchEntityException(String s) {
        super(s);
    }
}
