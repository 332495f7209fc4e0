/*
 * Carries no data, so its type alone is the message.
 */
package com.syridex.englishnew.bookindex;

public class MoreBooksEvent {
}
