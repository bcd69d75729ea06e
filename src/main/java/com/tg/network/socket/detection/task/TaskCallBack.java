package com.tg.network.socket.detection.task;

/**
 * The callback a detection task (BaseTask) is given; it declares no methods.
 */
public interface TaskCallBack {
}
