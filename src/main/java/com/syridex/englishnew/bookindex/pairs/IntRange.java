/*
 * Mutable pair of public page and track ints, set at construction.
 */
package com.syridex.englishnew.bookindex.pairs;

public class IntRange {
    public int page;
    public int track;

    public IntRange(int page, int track) {
        this.page = page;
        this.track = track;
    }
}
