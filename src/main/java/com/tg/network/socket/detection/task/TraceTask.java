package com.tg.network.socket.detection.task;

/**
 * A route trace: unlike the other tasks, doTask() runs it on the calling thread.
 */
public abstract class TraceTask extends BaseTask {

    public TraceTask(String url, TaskCallBack callBack) {
        super(url, callBack);
    }
}
