/*
 * Storage helper that downloads through ObjectStorageTencent and turns its observer events into
 * OnGetOssResultCallback calls. ossInit builds and configures a new storage instance from the
 * token. getFileOjectKey passes the key and time on to that instance, so a download requested
 * before ossInit does nothing.
 */
package com.tg.oss;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appbase.custom.oss.OnGetOssResultCallback;
import com.brirolin.base.toolkit.NotProguard;
import com.brirolin.iot.core.cloud.storage.Observer;
import com.brirolin.iot.core.cloud.storage.StorageAccessToken;
import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageTencent;
import com.tg.data.http.entity.OssTokenBean;

@Deprecated
@NotProguard
public class TencentCloudOssHelper extends OssBase {

    private static final String TAG = "OssMgr#TencentCloudOssHelper";
    private ObjectStorageTencent objectStorageTencent;

    public TencentCloudOssHelper(@NonNull Context context) {
        super(context);
    }

    @Override
    public void getFileOjectKey(@NonNull String objectKey, long time) {
        if (objectStorageTencent != null) {
            objectStorageTencent.download(objectKey, time);
        }
    }

    @Override
    public void ossInit(@NonNull OssTokenBean content) {
        super.ossInit(content);
        // Called again after each new token; the previous instance is destroyed before it is
        // replaced.
        if (objectStorageTencent != null) {
            objectStorageTencent.destroy();
        }
        objectStorageTencent = new ObjectStorageTencent();
        // The token is converted to a StorageAccessToken with fromDeprecated. A configuration
        // failure is not reported to the callback.
        objectStorageTencent.configure(mContext, StorageAccessToken.Companion.fromDeprecated(content), new Observer() {
            @Override
            public void onConfiguredSuccess() {
                if (onGetOssResultCallback != null) {
                    onGetOssResultCallback.onOssInitSuccess();
                }
            }

            @Override
            public void onConfiguredFailure(int code, @NonNull String message) {

            }

            @Override
            public void onDownloadStart(long time) {

            }

            @Override
            public void onDownloadSuccess(@NonNull byte[] bytes, long time) {
                if (onGetOssResultCallback != null) {
                    // The bytes, and the time given to download, reach the caller unchanged.
                    onGetOssResultCallback.onOssSuccess(bytes, time);
                }
            }

            @Override
            public void onDownloadFailure(int code, @NonNull String message, long time) {
                // The message is lowercased before matching, so "Canceled" and "Socket Closed"
                // also match. Such messages, for example from a cancelled request, go to
                // onOssOtherError; all other messages go to onOssFailed with the code.
                String errorReason = message.toLowerCase();
                if (onGetOssResultCallback != null) {
                    if (errorReason.contains("canceled") || errorReason.contains("socket closed") || errorReason.contains("socket is closed")) {
                        onGetOssResultCallback.onOssOtherError(errorReason);
                    } else {
                        onGetOssResultCallback.onOssFailed(errorReason, code);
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
        onCancelTask();

        if (objectStorageTencent != null) {
            objectStorageTencent.destroy();
        }
    }
}
