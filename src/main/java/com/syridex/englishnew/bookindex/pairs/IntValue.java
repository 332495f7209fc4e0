/*
 * Mutable wrapper holding a single public page number int field.
 */
package com.syridex.englishnew.bookindex.pairs;

public class IntValue {
    public IntValue(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int pageNumber;
}
