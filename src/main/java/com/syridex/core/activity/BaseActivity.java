/*
 * Base screen that hides the support action bar when a subclass turns the title bar off. It ties
 * one loading spinner to the app's event bus: a request start event shows it and a request end
 * event hides it. Both subscriptions are made in onCreate with the activity itself passed to the
 * bus. The spinner's view is only built on its first show.
 */
package com.syridex.core.activity;

import android.os.Bundle;
import android.view.View;

import com.syridex.core.ui.LoadingOverlay;
import com.syridex.rx.EventBus;
import com.syridex.rx.event.RequestEndEvent;
import com.syridex.rx.event.RequestStartEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.functions.Consumer;

/**
 * A screen with the app's title bar (unless isTitleBarEnabled says no) that shows its loading
 * view while a request announced on the bus runs.
 */
public class BaseActivity extends RxAppCompatActivity {
    /**
     * Built while the activity is being constructed, but it touches the content frame only on its
     * first show, which comes after onCreate.
     */
    private final LoadingOverlay loading = new LoadingOverlay(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked for null because a theme without an action bar returns none; subclasses return
        // false from isTitleBarEnabled to hide it.
        if (!isTitleBarEnabled() && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        EventBus.getInstance().subscribe(this, RequestStartEvent.class, new Consumer<RequestStartEvent>() {
            @Override
            public void accept(RequestStartEvent event) {
                loading.show();
            }
        });
        EventBus.getInstance().subscribe(this, RequestEndEvent.class, new Consumer<RequestEndEvent>() {
            @Override
            public void accept(RequestEndEvent event) {
                // Hiding only changes visibility, so the next start event shows the same spinner
                // again.
                loading.hide();
            }
        });
    }

    protected boolean isTitleBarEnabled() {
        return true;
    }

    protected void setContentLayout(int layoutId) {
        setContentView(layoutId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The unchecked cast lets a caller assign the result to any View type; a wrong type fails
        // with ClassCastException where it is assigned.
        return (T) findViewById(id);
    }
}
