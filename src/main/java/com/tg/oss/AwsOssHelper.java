/*
 * Connects an ObjectStorageAWS client to the OssBase callback interface so objects can be fetched
 * by key. ossInit must run first: it converts the OssTokenBean into a StorageAccessToken and
 * configures the client. Its observer passes configuration success and download results on to the
 * inherited onGetOssResultCallback. getFileOjectKey keeps downloads off the Android main thread,
 * and onDestroy releases the client.
 */
package com.tg.oss;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.appbase.custom.oss.OnGetOssResultCallback;
import com.brirolin.base.toolkit.NotProguard;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.iot.core.cloud.storage.Observer;
import com.brirolin.iot.core.cloud.storage.StorageAccessToken;
import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageAWS;
import com.tg.data.http.entity.OssTokenBean;

/**
 * oss服务
 */
@Deprecated
@NotProguard
public class AwsOssHelper extends OssBase {

    private static final String TAG = "OssMgr#_" + AwsOssHelper.class.getSimpleName();
    private ObjectStorageAWS objectStorage;

    public AwsOssHelper(Context context) {
        super(context);
    }

    @Override
    public void getFileOjectKey(String fileOjectKey, long startTime) {
        // A call made on the main looper's thread is handed to TGThreadPool, and objectStorage is
        // checked only when the pool runs the task. A call from any other thread downloads
        // directly. Before ossInit, both paths do nothing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TGThreadPool.execute(() -> {
                if (null != objectStorage) {
                     objectStorage.download(fileOjectKey, startTime);
                }
            });
        } else {
            if (null != objectStorage) {
                 objectStorage.download(fileOjectKey, startTime);
            }
        }
    }

    @Override
    public void ossInit(OssTokenBean ossTokenBean) {
        super.ossInit(ossTokenBean);
        objectStorage = new ObjectStorageAWS();
        StorageAccessToken token = StorageAccessToken.Companion.fromDeprecated(ossTokenBean);
        // The converted token's platform is replaced before configure. CtyunOssHelper configures
        // the same ObjectStorageAWS type but leaves the token unchanged.
        token.setPlatform("");
        objectStorage.configure(mContext, token, new Observer() {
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
                // Messages are lowercased, so "Canceled" or "Socket is closed" still match and are
                // sent to onOssOtherError in lowercase. Any other failure goes to onOssFailed with
                // its error code.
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
        // Does nothing if ossInit never ran.
        if(null != objectStorage) {
            objectStorage.destroy();
        }
    }
}
