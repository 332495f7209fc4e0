/*
 * Checks the newer picture-book shelf: its three grade tabs each list their own books, a book
 * opens in MODE_READ, and the tips dialog shows on the first open and again on help. showsBooks
 * waits for the adapter count, the laid-out row count and the first title all to match before it
 * compares every row. The title check matters because the second and third tabs both hold one
 * book, so counts alone cannot tell their lists apart.
 */
package com.syridex;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syridex.picbooknew.R;
import com.syridex.picbooknew.activity.BookDetailActivity;
import com.syridex.picbooknew.activity.BookShelfActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PicbookShelfTest extends AppTest {

    private static RecyclerView books(BookShelfActivity shelf) {
        return shelf.findViewById(R.id.recyclerview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void showsBooks(BookShelfActivity shelf, String... titles) {
        // getChildAt below needs the rows laid out, not just counted by the adapter.
        waitFor(() -> books(shelf).getAdapter() != null && books(shelf).getAdapter().getItemCount() == titles.length
                && books(shelf).getChildCount() == titles.length
                && text(books(shelf).getChildAt(0), R.id.book_name).equals(titles[0]));
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(books(shelf).getChildAt(i), R.id.book_name));
        }
    }

    @Test
    public void eachTabShowsTheBooksOfItsGradeLevel() {
        BookShelfActivity shelf = open(BookShelfActivity.class, null);
        TabLayout tabs = shelf.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("一二年级", tabs.getTabAt(0).getText().toString());
        showsBooks(shelf, "The Big Red Ball", "My Cat");
        assertEquals("美国分级阅读绘本——A等级", text(books(shelf).getChildAt(0), R.id.book_level));

        tabs.getTabAt(1).select();
        showsBooks(shelf, "At the Zoo");
        tabs.getTabAt(2).select();
        showsBooks(shelf, "Rainy Day");
    }

    @Test
    public void aBookOpensInReadMode() {
        BookShelfActivity shelf = open(BookShelfActivity.class, null);
        showsBooks(shelf, "The Big Red Ball", "My Cat");
        books(shelf).getChildAt(1).performClick();
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("102", reader.getStringExtra("book"));
        // A click on the second row opens book 102 with type MODE_READ.
        assertEquals(BookDetailActivity.MODE_READ, reader.getIntExtra("type", -1));
    }

    @Test
    public void theTipsShowTheFirstTimeOnlyAndOnHelpAndBackCloses() {
        BookShelfActivity shelf = open(BookShelfActivity.class, null);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(R.id.btn_close).performClick();
        assertFalse(tips.isShowing());

        BookShelfActivity again = open(BookShelfActivity.class, null);
        // assertSame shows that the second open created no new dialog, so the tips are shown only
        // the first time.
        assertSame(tips, ShadowDialog.getLatestDialog());
        again.findViewById(R.id.btn_help).performClick();
        // Help shows the tips again on demand.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        again.findViewById(R.id.btn_back).performClick();
        assertTrue(again.isFinishing());
    }
}
