/*
 * Plain data classes for a picture book's answer, with public fields filled by name. They nest
 * per-page quiz data, that page's sentences and each sentence's span in the page audio. The
 * page-level classes are Serializable so that one page can travel as an Intent extra, which is how
 * DubbingActivity reads it.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

import java.io.Serializable;
import java.util.List;

/**
 * A picture book as get_book answers it: the encoded book, the key to decode it, and the quiz of
 * its pages.
 */
public class RawBook implements UnMix {
    public String book_encoded;
    public String nonce;
    public String background_img;
    public List<QuizData> quiz_data;

    /**
     * The sentences of one page to read aloud, with the page's audio.
     */
    public static class QuizData implements UnMix, Serializable {
        public String audio_url;
        public String file_md5;
        public int page_num;
        public List<PageQuiz> page_quiz;

        public static class PageQuiz implements UnMix, Serializable {
            public int id;
            public String cn;
            public String en;
            public Audio audio;

            /**
             * Where the sentence lies in the page's audio, in milliseconds.
             */
            public static class Audio implements UnMix, Serializable {
                /**
                 * DubbingActivity seeks to begin and stops after end minus begin, so begin 1200
                 * and end 3400 play 2.2 seconds.
                 */
                public int begin;
                public int end;
            }
        }
    }
}
