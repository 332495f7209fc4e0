/*
 * Gson target for a list of books, each with id, cover, level and title as strings.
 */
package com.syridex.picbook.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

/**
 * The picture books of a shelf.
 */
public class JZBooks implements UnMix {
    public ArrayList<JZBook> books;

    public static class JZBook implements UnMix {
        public String id;
        public String cover;
        public String level;
        public String title;
    }
}
