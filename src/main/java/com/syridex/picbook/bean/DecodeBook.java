/*
 * Gson target for a book whose pages each hold an image and a list of sections, each section
 * pairing text with its audio; the field names match the JSON keys.
 */
package com.syridex.picbook.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * A picture book as decoded from get_book: its pages, each a picture with sections of text and audio.
 */
public class DecodeBook implements UnMix {
    public String book_uid;
    public String title;
    public List<Page> pages;

    public static class Page implements UnMix {
        public String page_img;
        public List<Section> sections;
    }

    public static class Section implements UnMix {
        public String section_text;
        public String section_audio;
    }
}
