/*
 * Stand-in for the SwipeToLoadLayout library (com.aspsine.swipetoloadlayout), which no registry serves:
 * written from this app's calls, members the app uses only.
 */
package com.aspsine.swipetoloadlayout;

/**
 * The steps of a pull that the header and footer follow: a pull starts, moves by y pixels (negative
 * upwards), is let go, its work completes, and the view is back at rest.
 */
public interface SwipeTrigger {
    void onPrepare();

    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
