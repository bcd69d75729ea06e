/*
 * Connects an ObjectStorageOracle client to the OssBase callback interface so objects can be
 * fetched by key, and logs each download outcome under TAG. ossInit must come first: it builds the
 * client from a token converted from OssTokenBean, and its observer passes configuration success
 * and results on to the inherited onGetOssResultCallback. getFileOjectKey moves main-thread calls
 * onto TGThreadPool, and onDestroy releases the client.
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
import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageOracle;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.OssTokenBean;

/**
 * oss服务
 */
@Deprecated
@NotProguard
public class OracleOssHelper extends OssBase {

    private static final String TAG = "OssMgr#_" + OracleOssHelper.class.getSimpleName();
    private ObjectStorageOracle objectStorage;

    public OracleOssHelper(Context context) {
        super(context);
    }

    @Override
    public void getFileOjectKey(String fileOjectKey, long startTime) {

        // A main-thread call is handed to TGThreadPool, and the null check on objectStorage runs
        // inside that task. Any other thread downloads directly. Calls made before ossInit are
        // ignored without a callback.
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
        objectStorage = new ObjectStorageOracle();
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
                // Logs the start time and byte count of every result. When no callback is set, a
                // second log line records that the content was not delivered.
                TGLog.i(TAG, "[onDownloadSuccess] " + startTime + " - " + content.length);
                if (null != onGetOssResultCallback) {
                    onGetOssResultCallback.onOssSuccess(content, startTime);
                } else {
                    TGLog.i(TAG, "[onDownloadSuccess] no callback");
                }
            }

            @Override
            public void onDownloadFailure(int errCode, @NonNull String errMsg, long startTime) {
                // The raw message is logged before it is lowercased; callbacks only ever receive
                // the lowercased form.
                TGLog.i(TAG, "[onDownloadFailure] " + errCode + " - " + errMsg + " - " + startTime);
                String msg = errMsg.toLowerCase();
                // Messages containing "canceled" or either socket-closed phrase go to
                // onOssOtherError; all others go to onOssFailed with errCode.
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
        // Has no effect unless ossInit created a client.
        if(null != objectStorage) {
            objectStorage.destroy();
        }
    }
}
