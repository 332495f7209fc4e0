package com.syridex.mark;

/**
 * Marks the beans that Gson fills from the server's JSON, so their field names stay as they are.
 */
public interface UnMix {
}
