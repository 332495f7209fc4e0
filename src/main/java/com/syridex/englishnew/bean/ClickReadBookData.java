/*
 * Model for a click-read book. BookAudio holds the book's identity and its list of BookItem units,
 * each with audio URLs, a local audio path, a duration and page references. Each BookPage in
 * bookpage has an image URL, local paths and a list of TrackInfo regions. A TrackInfo pairs a
 * rectangle on the page, given as four floats and as a RectF, with an audio span, the audio file
 * and the region's text.
 */
package com.syridex.englishnew.bean;

import android.graphics.RectF;

import com.syridex.mark.UnMix;

import java.util.List;

public class ClickReadBookData implements UnMix {
    public BookAudio bookaudio;
    public List<BookPage> bookpage;

    public static class TrackInfo implements UnMix {
        public int track_id;
        /**
         * Start and end times of the track's audio span.
         */
        public int startTime, endTime;
        public String mp3url, mp3name, mp3_local_path, mp3url_hiq;
        public String track_genre;
        public RectF rectF;
        public float track_left, track_top, track_right, track_bottom;
        public float track_austart, track_auend;
        public String track_txt;
    }

    public static class BookPage implements UnMix {
        public String page_url;
        public String page_name;
        public String page_local_path;
        public String mp3_local_path;
        public List<TrackInfo> track_info;
    }

    public static class BookItem implements UnMix {
        public String unit;
        public boolean clickread;
        public String title;
        public String mp3url;
        public String mp3name,mp3url_hiq;
        public String mp3_local_path;
        public double duration;
        public int page;
        /**
         * The page indexes that this unit covers.
         */
        public List<Integer> pageindex;
    }

    public static class BookAudio implements UnMix {
        public String bookid;
        public String bookname;
        public String itemname, subtitle;
        public String memo;
        public List<BookItem> bookitem;
    }
}
