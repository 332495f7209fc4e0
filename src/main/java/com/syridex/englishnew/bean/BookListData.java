/*
 * Model for a book-list response. BookListData wraps a list of BookBean entries, and each BookBean
 * carries a book's catalogue fields and file URLs. Two public, mutable fields, download_status and
 * download_progress, are written in place by the download screens as transfers start, progress and
 * finish. BookBean equality depends on the id alone, which lets list lookups and removals match a
 * bean from another source that describes the same book.
 */
package com.syridex.englishnew.bean;

import com.syridex.mark.UnMix;

import java.io.Serializable;
import java.util.List;

public class BookListData implements UnMix {
    private List<BookBean> book_list;

    public List<BookBean> getBook_list() {
        return book_list;
    }

    public void setBook_list(List<BookBean> book_list) {
        this.book_list = book_list;
    }

    /**
     * Serializable so that a bean can be stored or passed as a whole. The fixed serialVersionUID
     * keeps stored forms readable after fields change.
     */
    public static class BookBean implements UnMix, Serializable {
        /**
         * Values stored in download_status.
         */
        public final static int STATUS_IDLE = 0;
        public final static int STATUS_DOWNLOADING = 1;
        public final static int STATUS_DOWNLOADED = 2;
        private static final long serialVersionUID = -5873893103269513373L;
        private int id;
        private String icon;
        private String bookn_ame;
        private String item_name;
        private String subtitle;
        /**
         * Whole-number percentage from 0 to 100, written by the download callback as bytes arrive.
         */
        public int download_progress;
        /**
         * Holds one of the STATUS_ constants above.
         */
        public int download_status;
        /**
         * The key the DownloadManager and BookFileStore use to find this book's transfer and
         * files.
         */
        private String download_url;
        /**
         * Compared with the MD5 computed over the downloaded file; the file is accepted only on an
         * exact string match.
         */
        private String download_md5;
        private boolean clickread;
        private String catalogue_md5;
        private String catalogue_url;
        private int book_type;
        private String publish;
        private String grade;
        private boolean hiq;
        private String category;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public boolean isHiq() {
            return hiq;
        }

        public void setHiq(boolean hiq) {
            this.hiq = hiq;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getItem_name() {
            return item_name;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public String getCatalogue_md5() {
            return catalogue_md5;
        }

        public void setCatalogue_md5(String catalogue_md5) {
            this.catalogue_md5 = catalogue_md5;
        }

        public String getCatalogue_url() {
            return catalogue_url;
        }

        public void setCatalogue_url(String catalogue_url) {
            this.catalogue_url = catalogue_url;
        }

        public boolean isClickread() {
            return clickread;
        }

        public void setClickread(boolean clickread) {
            this.clickread = clickread;
        }

        public String getPublish() {
            return publish;
        }

        public void setPublish(String publish) {
            this.publish = publish;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public int getBook_type() {
            return book_type;
        }

        public void setBook_type(int book_type) {
            this.book_type = book_type;
        }

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public String getBookn_ame() {
            return bookn_ame;
        }

        public void setBookn_ame(String bookn_ame) {
            this.bookn_ame = bookn_ame;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDownload_md5() {
            return download_md5;
        }

        public void setDownload_md5(String download_md5) {
            this.download_md5 = download_md5;
        }

        @Override
        public boolean equals(Object o) {
            // Any two beans with the same id are equal whatever their other fields hold, and null
            // or other types give false. List.remove in the download code relies on this.
            return o instanceof BookBean && id == ((BookBean) o).getId();
        }
    }
}
