/*
 * Mutable holder for one page number and one track number.
 */
package com.syridex.englishnew.bookindex.pairs;

public class IntPair {
    public int page;
    public int track;

    public IntPair(int page, int track) {
        this.page = page;
        this.track = track;
    }
}
