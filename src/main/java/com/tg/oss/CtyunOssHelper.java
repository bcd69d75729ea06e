/*
 * Connects an ObjectStorageAWS client, configured with the token exactly as converted from
 * OssTokenBean, to the OssBase callback interface so objects can be fetched by key. ossInit must
 * be called before any download: it creates the client, and its observer passes configuration
 * success and download results on to the inherited onGetOssResultCallback. getFileOjectKey moves
 * main-thread calls onto a pool, and onDestroy releases the client.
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
 * 天翼云
 */
@Deprecated
@NotProguard
public class CtyunOssHelper extends OssBase {
    private static final String TAG = "OssMgr#CTYun";
    private ObjectStorageAWS objectStorage;

    public CtyunOssHelper(Context context) {
        super(context);
    }

    @Override
    public void getFileOjectKey(String fileOjectKey, long startTime) {
        // On the main looper's thread the download is queued on TGThreadPool, and objectStorage is
        // read when the task runs rather than now. On other threads it runs at once. Without
        // ossInit, nothing happens on either path.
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
        // Unlike AwsOssHelper, the converted token's platform is left as it is.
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
                // The lowercased message picks the route: for example, "Request Canceled" goes to
                // onOssOtherError as "request canceled", while "timeout" goes to onOssFailed with
                // its code.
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
        // Only a client built by ossInit is destroyed.
        if (null != objectStorage) {
            objectStorage.destroy();
        }
    }
}
