/*
 * Stand-in for the Jimi image library's checked exception.
 */
package com.sun.jimi.core;

public class JimiException extends Exception {

    public JimiException(String message) {
        super(message);
    }

    public JimiException(String message, Throwable cause) {
        super(message, cause);
    }
}
