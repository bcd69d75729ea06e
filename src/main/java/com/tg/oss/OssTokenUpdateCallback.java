package com.tg.oss;

/**
 * Asked for a new storage token when a download is refused (HTTP 403).
 */
public interface OssTokenUpdateCallback {

    void onTokenUpdate();
}
