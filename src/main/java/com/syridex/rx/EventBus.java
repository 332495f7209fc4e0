/*
 * Process-wide publish channel: post pushes any object into one serialized PublishSubject, and
 * toObservable or subscribe filter it by type. Only subscribers present at the moment of a post
 * receive it; nothing is replayed to later ones.
 */
package com.syridex.rx;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's one event bus: every post goes to the current subscribers of its type.
 */
public class EventBus {
    private static final EventBus instance = new EventBus();

    /**
     * Serialized so that onNext calls from several threads reach subscribers one at a time.
     */
    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    public static EventBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        // ofType passes instances of the type and of its subclasses, so Object.class receives
        // every event.
        return subject.ofType(type);
    }

    /**
     * Delivers the events of this type to the screen on the main thread until it is destroyed.
     */
    public <T> void subscribe(LifecycleProvider<ActivityEvent> screen, Class<T> type, Consumer<T> consumer) {
        // Binding to DESTROY ends the subscription with the screen. observeOn moves the consumer
        // to the main thread, whatever thread posted.
        toObservable(type)
                .compose(screen.<T>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    /**
     * Ignores null and already disposed handles.
     */
    public static void unsubscribe(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
