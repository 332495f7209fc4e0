/*
 * Tests the book list screen: paging with pull-to-refresh and load-more, keyword search, and the
 * grade dropdown. Each test opens the screen through openList, which waits for a row count. It
 * then reads rows through the RecyclerView adapter's count and the info texts of the visible
 * children.
 */
package com.syridex;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.syridex.englishnew.activity.BookListActivity;
import com.syridex.zuoyehe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BookListTest extends AppTest {

    /**
     * Waits until the adapter holds exactly rows items; package-visible so other tests can reuse
     * it.
     */
    static BookListActivity openList(int rows) {
        BookListActivity list = open(BookListActivity.class, null);
        waitFor(() -> count(list) == rows);
        return list;
    }

    static int count(BookListActivity list) {
        return ((RecyclerView) list.findViewById(R.id.swipe_target)).getAdapter().getItemCount();
    }

    /**
     * Reads only the children laid out at this moment, not every adapter item.
     */
    private static List<String> shown(BookListActivity list) {
        RecyclerView rows = list.findViewById(R.id.swipe_target);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_info)).getText().toString());
        }
        return titles;
    }

    @Test
    public void refreshLoadsPageOneAndLoadMoreTheNextWithoutShelfBooks() throws Exception {
        // Book 2 is on the shelf, unpacked, and is expected to be left out, so page one shows 9
        // rows and the title checked below is absent.
        putOnShelf(2, true);
        BookListActivity list = openList(9);
        assertFalse(shown(list).contains("三年级下册\n人教版"));
        SwipeToLoadLayout swipe = list.findViewById(R.id.swipeToLoadLayout);
        assertFalse(swipe.isRefreshing());

        // page two holds a book without a download URL: it is listed too
        swipe.setLoadingMore(true);
        // Load-more adds page two: 9 + 3 = 12 rows.
        waitFor(() -> count(list) == 12);
        // past the last page nothing is added and loading stops
        swipe.setLoadingMore(true);
        waitFor(() -> !swipe.isLoadingMore());
        assertEquals(12, count(list));

        // Refresh replaces the list with page one alone, back to 9 rows.
        swipe.setRefreshing(true);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(9, count(list));
    }

    @Test
    public void searchFindsByKeywordAndClearingBringsTheListBack() {
        // startApp emptied the shelf, so page one holds 10 rows.
        BookListActivity list = openList(10);
        // Searching with an empty keyword only shows a prompt toast.
        list.findViewById(R.id.iv_search).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        // a keyword typed and deleted before any search leaves the list
        EditText keyword = list.findViewById(R.id.et_keyword);
        keyword.setText("四");
        keyword.setText("");
        assertEquals(10, count(list));

        keyword.setText("三年级");
        list.findViewById(R.id.iv_search).performClick();
        // The keyword search replaces the rows with its 2 matches.
        waitFor(() -> count(list) == 2);
        keyword.setText("四年级");
        list.findViewById(R.id.iv_search).performClick();
        waitFor(() -> shown(list).contains("四年级上册\n人教版"));
        // "all grades" with a keyword reloads page one in place of the results
        list.findViewById(R.id.rl_select).performClick();
        ((ListView) list.findViewById(R.id.grade_selector)).performItemClick(null, 0, 0);
        waitFor(() -> count(list) == 10);

        keyword.setText("");
        assertEquals(10, count(list));
    }

    @Test
    public void theGradeDropdownFilters() {
        BookListActivity list = openList(10);
        ListView grades = list.findViewById(R.id.grade_selector);
        list.findViewById(R.id.rl_select).performClick();
        assertEquals(View.VISIBLE, grades.getVisibility());

        // Position 5 picks a grade: the dropdown closes, the label shows that grade, and 2 books
        // remain.
        grades.performItemClick(null, 5, 5);
        assertEquals(View.GONE, grades.getVisibility());
        assertEquals("五年级", ((TextView) list.findViewById(R.id.tv_grade)).getText().toString());
        waitFor(() -> count(list) == 2);
        assertTrue(shown(list).contains("五年级下册\n人教版"));

        // a keyword search in the grade, once cleared, brings back the grade's books
        EditText keyword = list.findViewById(R.id.et_keyword);
        keyword.setText("下册");
        list.findViewById(R.id.iv_search).performClick();
        // The keyword narrows the grade's 2 books to 1. Clearing the field restores 2 at once,
        // without a new search.
        waitFor(() -> count(list) == 1);
        keyword.setText("");
        assertEquals(2, count(list));
    }
}
