/*
 * Checked exception that carries the server's own error message.
 */
package com.syridex.network.exception;

/**
 * The server answered with code 1; the message is its own.
 */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
