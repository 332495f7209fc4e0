/*
 * Event carrying the id of the reading task it reports.
 */
package com.syridex.rx.event;

/**
 * A reading task is done.
 */
public class TaskFinishedEvent {
    public final int taskId;

    public TaskFinishedEvent(int taskId) {
        this.taskId = taskId;
    }
}
