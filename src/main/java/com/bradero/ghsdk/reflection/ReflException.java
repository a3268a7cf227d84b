package com.bradero.ghsdk.reflection;

/**
 * A failed reflective lookup or a check on what a reflected call returned.
 */
public class ReflException extends Exception {
    public ReflException(String message) {
        super(message);
    }

    /**
     * With only a cause given, the message is the cause's toString.
     */
    public ReflException(Exception cause) {
        super(cause);
    }
}
