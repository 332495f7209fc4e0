package com.syridex.englishnew.bookindex.pairs;

public class IntValue {
    public IntValue(int value) {
        this.value = value;
    }

    public int value;
}
