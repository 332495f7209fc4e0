/*
 * Checked exception for a failed request; getMessage returns the given text.
 */
package com.syridex.network.exception;

import com.syridex.network.ApiRequest;

/**
 * A request that got no answer.
 */
public class RequestException extends Exception {
    public RequestException(ApiRequest request, String message) {
        super(message);
    }
}
