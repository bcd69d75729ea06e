/*
 * Connects an ObjectStorageAli client to the OssBase callback interface so objects can be fetched
 * by key. ossInit must run first: it builds the client and configures it with a token converted
 * from OssTokenBean. Its observer passes configuration success and download results on to
 * onGetOssResultCallback, which comes from OssBase. getFileOjectKey then requests an object with a
 * start time that comes back with the result, and onDestroy releases the client.
 */
package com.tg.oss;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appbase.custom.oss.OnGetOssResultCallback;
import com.brirolin.base.toolkit.NotProguard;
import com.brirolin.iot.core.cloud.storage.Observer;
import com.brirolin.iot.core.cloud.storage.StorageAccessToken;
import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageAli;
import com.tg.data.http.entity.OssTokenBean;

/**
 * oss服务
 */
@Deprecated
@NotProguard
public class AliyunOssHelper extends OssBase {

    private static final String TAG = "OssMgr#" + AliyunOssHelper.class.getSimpleName();
    private ObjectStorageAli objectStorage;

    public AliyunOssHelper(Context context) {
        super(context);
    }

    @Override
    public void getFileOjectKey(String fileOjectKey, long startTime) {
        // Until ossInit has created objectStorage, a request is dropped with no callback. The
        // download is started on whichever thread makes the call.
        if (null != objectStorage) {
             objectStorage.download(fileOjectKey, startTime);
        }
    }

    @Override
    public void ossInit(OssTokenBean ossTokenBean) {
        super.ossInit(ossTokenBean);
        objectStorage = new ObjectStorageAli();
        objectStorage.configure(mContext, StorageAccessToken.Companion.fromDeprecated(ossTokenBean), new Observer() {
            @Override
            public void onConfiguredSuccess() {
                if (null != onGetOssResultCallback) {
                    onGetOssResultCallback.onOssInitSuccess();
                }
            }

            @Override
            public void onConfiguredFailure(int errorCode, @NonNull String errMsg) {

            }

            @Override
            public void onDownloadStart(long startTime) {

            }

            @Override
            public void onDownloadSuccess(@NonNull byte[] content, long startTime) {
                if (null != onGetOssResultCallback) {
                    onGetOssResultCallback.onOssSuccess(content, startTime);
                }
            }

            @Override
            public void onDownloadFailure(int errCode, @NonNull String errMsg, long startTime) {
                // The lowercased text decides the route and is also what the callback receives. An
                // error reading "Socket Closed" becomes "socket closed" and goes to
                // onOssOtherError, while any other text goes to onOssFailed with its code. If no
                // callback is set, neither is called.
                String msg = errMsg.toLowerCase();
                if (null != onGetOssResultCallback && (msg.contains("canceled") || msg.contains("socket closed") || msg.contains("socket is closed"))) {
                    onGetOssResultCallback.onOssOtherError(msg);
                } else {
                    if (null != onGetOssResultCallback) {
                        onGetOssResultCallback.onOssFailed(msg, errCode);
                    }
                }
            }
        });
    }

    @Override
    public void onCancelTask() {
    }

    @Override
    public void onDestroy() {
        // Only a client that ossInit created is destroyed; the field still refers to it
        // afterwards.
        if(null != objectStorage) {
            objectStorage.destroy();
        }
    }
}
