package com.syridex.englishnew.bookindex.pairs;

public class IntPair {
    public int width;
    public int height;

    public IntPair(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
