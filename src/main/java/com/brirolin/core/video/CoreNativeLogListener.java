package com.brirolin.core.video;

/**
 * Receives the log lines of the TGVideoCore native library.
 */
public interface CoreNativeLogListener {
    void onLog(String tag, String msg);
}
