/*
 * Stand-in for the SwipeToLoadLayout library (com.aspsine.swipetoloadlayout), which no registry serves:
 * written from this app's calls, members the app uses only.
 */
package com.aspsine.swipetoloadlayout;

/**
 * The header: told when a refresh starts.
 */
public interface SwipeRefreshTrigger {
    void onRefresh();
}
