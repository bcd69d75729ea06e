/*
 * Fetches a storage token for one device ID and storage ID from the backend, then picks a provider
 * helper that fits the token and downloads files through it. getFile turns a requested time into a
 * file time and an object key, then asks the helper to download; the bytes arrive through
 * OnGetOssResultCallback, not as a return value. Until the token arrives, getFile only records the
 * time and requests the token again, so early requests are not queued. When a helper reports a
 * 403, it calls onTokenUpdate, which fetches a new token and re-initialises the same helper. The
 * error counter is only stored and reported here; callers raise and reset it.
 */
package com.tg.oss;

import android.content.Context;
import android.text.TextUtils;

import com.appbase.custom.oss.OnGetOssResultCallback;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.NotProguard;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.OssTokenBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

@Deprecated
@NotProguard
public class OssMgr implements OssListener, OssTokenUpdateCallback {

    public final static String TAG = "OssMgr#";
    /**
     * isMaxErrorCount becomes true on the third error, since it tests count >= 3.
     */
    public final static int MAX_ERROR_COUNT = 3;
    private final String mDeviceID;
    private final String mOssID;
    private final Context context;
    private int mErrorCount = 0;
    private long lastTime;
    /**
     * When this is null, getObjectKey formats in the default time zone.
     */
    private TimeZone timeZone;

    protected OssTokenBean ossTokenBean;

    private OssBase ossBase;

    private OnGetOssResultCallback ossResultCallback;

    /**
     * Starts the token request at once; the result arrives later on the main thread.
     */
    public OssMgr(Context context, String deviceID, String ossID, OnGetOssResultCallback resultCallback) {
        mDeviceID = deviceID;
        mOssID = ossID;
        this.context = context;
        ossResultCallback = resultCallback;
        getToken();
    }

    public int getErrorCount() {
        return mErrorCount;
    }

    public String getOssID() {
        return mOssID;
    }

    public void setOnGetOssResultCallback(OnGetOssResultCallback resultCallback) {
        this.ossResultCallback = resultCallback;
        // Forwarded only if a helper exists; initOss passes the stored callback to a helper
        // created later.
        if (this.ossBase != null) {
            this.ossBase.setOnGetOssResultCallback(resultCallback);
        }
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void initErrorCount() {
        mErrorCount = 0;
        TGLog.d("initErrorCount");
    }

    public void addErrorCount() {
        mErrorCount++;
        TGLog.d("mErrorCount = " + mErrorCount);
    }

    public boolean isMaxErrorCount() {
        TGLog.d("isMaxErrorCount mErrorCount = " + mErrorCount);
        return mErrorCount >= MAX_ERROR_COUNT;
    }

    private void getToken() {
        // With either ID empty, no request is made, so ossTokenBean stays null and every getFile
        // silently tries again.
        if (TextUtils.isEmpty(mDeviceID) || TextUtils.isEmpty(mOssID)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", mDeviceID);
        params.put("ossid", mOssID);
        CoreBackendService.api().getOssToken(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<OssTokenBean>() {
                    @Override
                    public void onSuccess(OssTokenBean content) {
                        ossTokenBean = content;
                        initOss();
                    }
                });
    }

    private void initOss() {

        if (ossTokenBean == null) {
            return;
        }

        // The helper is created once; a later token reuses it and only calls ossInit again. The
        // flags are tested in order and the first true one wins. Unicom, Telecom and any unknown
        // provider all use the AWS helper.
        if (ossBase == null) {
            if (ossTokenBean.isOracleOss()) {
                ossBase = new OracleOssHelper(context);
            } else if (ossTokenBean.isAwsOss()) {
                ossBase = new AwsOssHelper(context);
            } else if (ossTokenBean.isUnicomOss()) {
                ossBase = new AwsOssHelper(context);
            } else if (ossTokenBean.isTelecomOss()) {
                ossBase = new AwsOssHelper(context);
            } else if (ossTokenBean.isCtyunOss()) {
                ossBase = new CtyunOssHelper(context);
            } else if (ossTokenBean.isTencentCloudOss()) {
                ossBase = new TencentCloudOssHelper(context);
            } else if (ossTokenBean.isAliyunOss()) {
                ossBase = new AliyunOssHelper(context);
            } else {
                ossBase = new AwsOssHelper(context);
            }
        }

        ossBase.setOssTokenUpdateCallback(this);
        ossBase.setOnGetOssResultCallback(ossResultCallback);
        ossBase.ossInit(ossTokenBean);
    }

    /**
     * 下载指定时间的文件
     *
     * @param time 需要时间
     */
    public void getFile(long time) {
        TGLog.d(TAG, "getFile: time = " + time);
        // Keeps the raw requested time, not the rounded one, even when no token is ready.
        lastTime = time;
        if (ossTokenBean != null) {
            // 根据需要的时间计算要下载的文件的时间标识
            long fileTime = getFileTime(time);
            TGLog.d(TAG, "getFile: time(after handle) = " + fileTime);
            // 根据文件的时间标识拼接得到需要下载的objectkey
            String objectKey = getObjectKey(fileTime);
            TGLog.d(TAG, "OssMgr Donwload " + ossTokenBean.getFrom() + " file:" + objectKey);
            TGLog.d(TAG, "getFile: object-key = " + objectKey);
            TGLog.i(TAG, "getFile: " + objectKey);
            if (ossBase != null) {
                ossBase.getFileOjectKey(objectKey, fileTime);
            }
        } else {
            getToken();
        }
    }

    /**
     * 根据下载的时间获取要下载的文件的时间标识（按5秒取整）
     *
     * @param time 当前时间
     */
    public long getFileTime(long time) {
        return DateUtil.getTimestampFiveSec(time);
    }

    /**
     * 根据文件时间标识获取objectkey
     *
     * @param time 上面获取的文件时间标识
     */
    public String getObjectKey(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss");
        if (timeZone != null) {
            simpleDateFormat.setTimeZone(timeZone);
        }
        // For example, a file time of 10:05:30 gives "<root>/<year>/<month>/<day>/10/05-30.data".
        String p = String.format("%s/%s.data", ossTokenBean.getRootPath(), simpleDateFormat.format(time));
        return p;
    }

    @Override
    public void onDestroy() {
        // There is nothing to destroy before the first token has created a helper.
        if (ossBase != null) {
            ossBase.onDestroy();
        }
    }

    @Override
    public void onCancelTask() {
        if (ossBase != null) {
            ossBase.onCancelTask();
        }
    }

    public long getDownloadTime() {
        return lastTime;
    }

    /**
     * oss token需要刷新时，重新获取token
     */
    @Override
    public void onTokenUpdate() {
        getToken();
    }
}
