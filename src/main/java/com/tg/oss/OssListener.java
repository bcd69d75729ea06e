package com.tg.oss;

/**
 * Lifecycle of an object-storage download.
 */
public interface OssListener {

    /**
     * Stops the running download task.
     */
    void onCancelTask();

    /**
     * Releases the storage client.
     */
    void onDestroy();
}
