/*
 * Gson target for one page of books, with has_more and p named after the JSON keys they are read
 * from.
 */
package com.syridex.picbook.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

/**
 * A page of the Disney shelf: its books, whether more follow, and the next page's number.
 */
public class DSNBooks implements UnMix {
    public ArrayList<DSNBook> books;
    public boolean has_more;
    public int p;

    public static class DSNBook implements UnMix {
        public String cover;
        public String title;
    }
}
