/*
 * Mutable holder pairing a page int with a track int field.
 */
package com.syridex.englishnew.bookindex.pairs;

public class IntSize {
    public int page;
    public int track;

    public IntSize(int page, int track) {
        this.page = page;
        this.track = track;
    }
}
