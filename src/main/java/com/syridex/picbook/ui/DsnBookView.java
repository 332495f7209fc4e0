/*
 * Vertical cell showing a Disney-shelf book's cover above its centred title; setBookData fills it
 * and recycle releases the image. The cover has a fixed height and loads from the book's cover
 * URI.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.picbook.bean.DSNBooks;

/**
 * A book of the Disney shelf: its cover over its title.
 */
public class DsnBookView extends LinearLayout {
    private final SimpleDraweeView cover;
    private final TextView title;

    public DsnBookView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        cover = new SimpleDraweeView(context);
        // 120 dp is turned into pixels by the screen density, so at density 2.0 the cover is 240
        // px tall. The cast drops any fraction.
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (120 * getResources().getDisplayMetrics().density)));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setBookData(DSNBooks.DSNBook book) {
        cover.setImageURI(book.cover);
        title.setText(book.title);
    }

    /**
     * Lets go of the cover's image.
     */
    public void recycle() {
        // Clearing the drawee's controller drops its hold on the loaded image. A later setBookData
        // sets a URI again and reloads it.
        cover.setController(null);
    }
}
