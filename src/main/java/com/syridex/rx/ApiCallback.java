/*
 * Subscriber base class. Subclasses override onSuccess for each item and onEmpty for a stream that
 * completes without any. The class itself posts the request start and end events when loading is
 * shown.
 */
package com.syridex.rx;

import com.syridex.rx.event.RequestEndEvent;
import com.syridex.rx.event.RequestStartEvent;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Receives the result of an ApiRequest. With setShowLoading(true) the request is announced on the
 * bus (RequestStartEvent, then RequestEndEvent), which shows the screen's loading view.
 */
public class ApiCallback<T> implements Subscriber<T> {
    private boolean showLoading;
    private boolean received;

    /**
     * Must be called before the subscription begins, since onSubscribe reads the flag to post the
     * start event. It returns this for chaining.
     */
    public ApiCallback<T> setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (showLoading) {
            EventBus.getInstance().post(new RequestStartEvent());
        }
        // Asks for every item at once, so backpressure never holds the publisher back.
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T t) {
        // Marks that data came, so onComplete skips onEmpty.
        received = true;
        onSuccess(t);
    }

    public void onSuccess(T result) {
    }

    /**
     * The request ended without data.
     */
    public void onEmpty() {
    }

    @Override
    public void onError(Throwable e) {
        // A subclass that overrides onError without calling super posts no RequestEndEvent for a
        // failure.
        e.printStackTrace();
        if (showLoading) {
            EventBus.getInstance().post(new RequestEndEvent());
        }
    }

    @Override
    public void onComplete() {
        if (showLoading) {
            EventBus.getInstance().post(new RequestEndEvent());
        }
        if (!received) {
            onEmpty();
        }
    }
}
