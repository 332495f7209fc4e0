/*
 * Vertical menu of a heading and four clickable items whose clicks become MenuListener calls
 * carrying the book id held in the view's tag. A caller sets the tag, then calls refreshMenu so
 * the heading and the enabled state of the read and game items follow it. onClick reads the tag
 * afresh on every click, so a tag changed without a refresh still reaches the listener.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The menu of a book on the guided-reading shelf: read it by itself, read it yourself, play its
 * game, or close the menu. The book is the one in the menu's tag.
 */
public class BookMenuUi extends LinearLayout implements View.OnClickListener {
    private final TextView title;
    private final TextView autoRead;
    private final TextView manualRead;
    private final TextView game;
    private final TextView close;
    /**
     * Receives the item clicks; while it is null, every click is ignored.
     */
    private MenuListener listener;

    public interface MenuListener {
        void hideMenu();

        void onAutoReadClick(String bookId);

        void onManualReadClick(String bookId);

        void onGameClick(String bookId);
    }

    public BookMenuUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        title = add("");
        autoRead = add("自动读");
        manualRead = add("自己读");
        game = add("游戏");
        close = add("关闭");
        // Runs once with no tag, so the menu starts with the placeholder heading and the read and
        // game items disabled.
        refreshMenu();
    }

    /**
     * Builds one item and appends it, so items stack in the order of the constructor's calls.
     * Every item, the heading too, routes its clicks to onClick, which ignores the heading.
     */
    private TextView add(String text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextSize(18);
        item.setPadding(24, 16, 24, 16);
        item.setOnClickListener(this);
        addView(item);
        return item;
    }

    public void setMenuListener(MenuListener listener) {
        this.listener = listener;
    }

    /**
     * The read and game items work only with a book in the menu.
     */
    public void refreshState() {
        boolean hasBook = getTag() != null;
        autoRead.setEnabled(hasBook);
        manualRead.setEnabled(hasBook);
        game.setEnabled(hasBook);
    }

    /**
     * The menu's heading names its book.
     */
    public void refreshMenu() {
        title.setText(getTag() == null ? "请选择一本书" : String.valueOf(getTag()));
        refreshState();
    }

    @Override
    public void onClick(View view) {
        if (listener == null) return;
        // The tag is passed as text: an Integer tag 42 becomes "42". With no tag, the listener
        // gets null.
        String bookId = getTag() == null ? null : String.valueOf(getTag());
        if (view == autoRead) {
            listener.onAutoReadClick(bookId);
        } else if (view == manualRead) {
            listener.onManualReadClick(bookId);
        } else if (view == game) {
            listener.onGameClick(bookId);
        } else if (view == close) {
            listener.hideMenu();
        }
    }
}
