package com.syridex;

import android.content.Intent;

import com.syridex.englishnew.activity.BookListActivity;
import com.syridex.englishnew.activity.BookShelfListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TextbookShelfTest extends AppTest {

    @Test
    public void emptyShelfOpensTheBookListAndCloses() {
        ActivityController<BookShelfListActivity> shelf = Robolectric.buildActivity(BookShelfListActivity.class).setup();
        waitFor(() -> shelf.get().isFinishing());
        Intent next = shadowOf(shelf.get()).getNextStartedActivity();
        assertEquals(BookListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shelf.get().isFinishing());
    }
}
