/*
 * Holds process-wide executors and a main-thread Handler in static fields, so every caller shares
 * the same threads. General work goes to an 8-thread pool, while each nested holder class owns
 * single-thread executors, so tasks sent to one of them run one at a time in submission order. A
 * nested class's executor is created only when that class is first used.
 */
package com.brirolin.base.toolkit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Thread pool
 */
public abstract class TGThreadPool {
    /**
     * A fixed pool of 8 threads with an unbounded queue, so submissions beyond 8 wait instead of
     * being rejected.
     */
    public final static ExecutorService sExecutorService = Executors
            .newFixedThreadPool(8, new NamedThreadFactory("TGPool"));


    public final static Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Get multi-thread pool
     *
     * @return ExecutorService
     */
    public static ExecutorService getExecutorService() {
        return sExecutorService;
    }

    public static ExecutorService getSingleThreadExecutorService() {
        return ForSingleThread.sExecutorService;
    }

    public static ScheduledExecutorService getScheduledExecutorService() {
        return ForScheduledThread.sExecutorService;
    }

    public static void execute(Runnable command){
        getExecutorService().execute(command);
    }

    public static void executeDelay(Runnable command, long delayMillis){
        // The main-thread Handler times the delay and then hands the task to the pool, so it runs
        // on a pool thread, and a busy main thread can stretch the delay.
        sMainHandler.postDelayed(() -> getExecutorService().execute(command), delayMillis);
    }

    public static Handler getMainHandler(){
        return sMainHandler;
    }

    public static void executeOnUiThread(Runnable command) {
        // Runs inline when already on the main thread, so the command finishes before this
        // returns; otherwise it is queued behind pending main-thread messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run();
        } else {
            sMainHandler.post(command);
        }
    }

    public static void executeOnUiThreadDelayed(Runnable command, long delayMillis) {
        // Always posts, even when called from the main thread.
        sMainHandler.postDelayed(command, delayMillis);
    }

    public static class ForSingleThread {
        public final static ExecutorService sExecutorService =
                Executors.newSingleThreadExecutor(new NamedThreadFactory("TGPool-Single"));
    }

    public static class ForScheduledThread {

        public final static ScheduledExecutorService sExecutorService =
                Executors.newScheduledThreadPool(1, new NamedThreadFactory("TGPool-Scheduled"));
    }

    public static class ForProcessTask {
        public final static ExecutorService sSingleThreadExecutor =
                Executors.newSingleThreadExecutor(new NamedThreadFactory("TGPool-FileProcess"));
        public static void execute(Runnable command){
            sSingleThreadExecutor.execute(command);
        }
    }

    public static class ForScanTask {
        public final static ExecutorService sSingleThreadExecutor =
                Executors.newSingleThreadExecutor(new NamedThreadFactory("TGPool-FileScan"));
        public static void execute(Runnable command){
            sSingleThreadExecutor.execute(command);
        }
    }

    public static class ForReport {
        public final static ExecutorService sSingleThreadExecutor =
                Executors.newSingleThreadExecutor(new NamedThreadFactory("TGPool-Report"));

        public static void execute(Runnable command){
            sSingleThreadExecutor.execute(command);
        }
    }

    public static abstract class ForDatabase {

        /**
         * Reads and writes use separate threads, so a read can run while a write does; reads are
         * serialized among themselves, and so are writes.
         */
        public final static ExecutorService sSingleWriteThreadExecutor =
                Executors.newSingleThreadExecutor(new NamedThreadFactory("XLPool-DBWrite"));

        public final static ExecutorService sSingleReadThreadExecutor =
                Executors.newSingleThreadExecutor(new NamedThreadFactory("XLPool-DBRead"));

        public static void executeRead(Runnable command){
            sSingleReadThreadExecutor.execute(command);
        }

        public static void executeWrite(Runnable command){
            sSingleWriteThreadExecutor.execute(command);
        }
    }

}
