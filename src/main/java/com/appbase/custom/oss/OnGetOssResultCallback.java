package com.appbase.custom.oss;

/**
 * Results of an object-storage download.
 */
public interface OnGetOssResultCallback {

    /**
     * The storage client is configured with the token.
     */
    void onOssInitSuccess();

    /**
     * The file of the given time (or list index) was downloaded.
     */
    void onOssSuccess(byte[] data, long time);

    /**
     * The download failed with the storage's error code (403: token expired).
     */
    void onOssFailed(String msg, int errorCode);

    /**
     * The download was cancelled or its socket closed.
     */
    void onOssOtherError(String msg);
}
