package com.tg.network.socket.detection.task;

/**
 * Receives a detection task's results; the tasks in this tree report through their subclasses.
 */
public interface TaskCallBack {
}
