/*
 * Marker event with no data, matched by class alone.
 */
package com.syridex.rx.event;

public class RequestEndEvent {
}
