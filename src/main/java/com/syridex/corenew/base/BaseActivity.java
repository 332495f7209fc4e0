/*
 * Runs each screen's setup in a fixed order inside onCreate, so subclasses fill in hooks instead
 * of overriding onCreate. It also tracks whether the screen is in the foreground. The resumed flag
 * follows onResume and onPause, finished is raised only through finishSelf or closePage, and a
 * loading overlay bound to this activity is shown or hidden on request.
 */
package com.syridex.corenew.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.syridex.core.ui.LoadingOverlay;
import com.syridex.rx.EventBus;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.functions.Consumer;

/**
 * A screen built in steps: beforeSetContent, the layout of getLayoutId, initData, afterInitView.
 */
public abstract class BaseActivity extends RxAppCompatActivity {
    /**
     * True from onResume until the next onPause, and false before the first resume.
     */
    protected boolean resumed;
    /**
     * Set only by finishSelf, so a screen closed by a plain finish() call leaves it false.
     */
    protected boolean finished;
    private final LoadingOverlay loading = new LoadingOverlay(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that finishes itself in beforeSetContent still gets its views.
        beforeSetContent();
        setContentView(getLayoutId());
        // Runs after setContentView, so both this hook and afterInitView can look up views of the
        // layout.
        initData();
        afterInitView();
    }

    protected void beforeSetContent() {
    }

    protected abstract int getLayoutId();

    protected void initData() {
    }

    protected void afterInitView() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The cast is not checked here; asking for the wrong view type fails with
        // ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    /**
     * Delivers the bus's events of this type on the main thread until the screen is destroyed.
     */
    protected <T> void subscribe(Class<T> type, Consumer<T> consumer) {
        EventBus.getInstance().subscribe(this, type, consumer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    protected void finishSelf() {
        finished = true;
        finish();
    }

    /**
     * Closes the screen from any thread.
     */
    protected void closePage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishSelf();
            }
        });
    }

    protected void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void showLoading() {
        loading.show();
    }

    protected void hideLoading() {
        loading.hide();
    }
}
