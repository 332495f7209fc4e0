/*
 * Page layout: a picture that fills the space left over and, below it, one centred text block made
 * by joining the text of the page's sections.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.picbook.bean.DecodeBook;

/**
 * One page of a picture book: its picture above the text of its sections.
 */
public class PageView extends LinearLayout {
    private final SimpleDraweeView picture;
    private final TextView text;

    public PageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        picture = new SimpleDraweeView(context);
        // Height 0 with weight 1 gives the picture all the height that the wrapped text below does
        // not take.
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        text.setPadding(24, 24, 24, 24);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPage(DecodeBook.Page page) {
        picture.setImageURI(page.page_img);
        // Sections are joined with a line break between them and none before the first. Texts a
        // and b give a, newline, b, and a page with no sections shows empty text.
        StringBuilder lines = new StringBuilder();
        for (DecodeBook.Section section : page.sections) {
            if (lines.length() > 0) lines.append('\n');
            lines.append(section.section_text);
        }
        text.setText(lines);
    }
}
