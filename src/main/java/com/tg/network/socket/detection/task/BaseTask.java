/*
 * Holds the URLs and callback for a detection task and runs the subclass's Runnable when doTask is
 * called. Each constructor copies the given URL, list or array into its own ArrayList, so later
 * changes to the caller's list are not seen by the task.
 */
package com.tg.network.socket.detection.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseTask {

    protected String tag;
    protected List<String> urlList;
    TaskCallBack callBack;

    public BaseTask(String url, TaskCallBack callBack) {
        urlList = new ArrayList<>();
        urlList.clear();
        urlList.add(url);
        this.callBack = callBack;
    }

    public BaseTask(List<String> urls, TaskCallBack callBack) {
        urlList = new ArrayList<>();
        task(urls, callBack);
    }

    public BaseTask(String[] urls, TaskCallBack callBack) {
        urlList = new ArrayList<>();
        List<String> arrayList = Arrays.asList(urls);
        task(arrayList, callBack);
    }

    private void task(List<String> rulist, TaskCallBack callBack) {
        urlList.clear();
        urlList.addAll(rulist);
        this.callBack = callBack;
    }

    public abstract Runnable getExecRunnable();

    public void doTask() {
        // tag is reset on every run, so each call gets a new time-based string before the runnable
        // starts.
        tag = "" + System.currentTimeMillis();
        // TraceTask runs on the calling thread, all others on a new thread
        if (this instanceof TraceTask) {
            getExecRunnable().run();
        } else {
            new Thread(getExecRunnable()).start();
        }
    }
}
