package com.syridex.englishnew.bookindex.pairs;

public class IntSize {
    public int offsetX;
    public int offsetY;

    public IntSize(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
