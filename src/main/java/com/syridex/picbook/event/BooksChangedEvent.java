/*
 * Empty marker event; only its type tells subscribers what happened.
 */
package com.syridex.picbook.event;

public class BooksChangedEvent {
}
