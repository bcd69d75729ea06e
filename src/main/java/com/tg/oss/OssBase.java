/*
 * Base for a cloud storage download helper. OssMgr picks a subclass, gives it callbacks and a
 * token through ossInit, then asks it for files with getFileOjectKey. Subclasses report the
 * downloaded bytes, tagged with the requested time, through the shared result callback.
 * readFileData is a common way to turn a downloaded file or stream into that callback. updateToken
 * lets a subclass ask its owner for a new token when storage answers 403.
 */
package com.tg.oss;

import android.content.Context;
import android.util.Log;

import com.appbase.custom.oss.OnGetOssResultCallback;
import com.brirolin.base.toolkit.NotProguard;
import com.tg.data.http.entity.OssTokenBean;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@Deprecated
@NotProguard
public abstract class OssBase implements OssListener {
    private static final String TAG = "OssFile#OssBase";
    /**
     * Latest token from ossInit; each call replaces it.
     */
    protected OssTokenBean mOssToken;
    protected Context mContext;
    protected OnGetOssResultCallback onGetOssResultCallback;

    /**
     * OssMgr sets this to itself, so updateToken leads to a fresh token request.
     */
    protected OssTokenUpdateCallback ossTokenUpdateCallback;

    public void setOssTokenUpdateCallback(OssTokenUpdateCallback ossTokenUpdateCallback) {
        this.ossTokenUpdateCallback = ossTokenUpdateCallback;
    }

    /**
     * 初始化oss
     */
    public void ossInit(OssTokenBean content) {
        this.mOssToken = content;
    }

    /**
     * Starts a download of objectKey. The time is passed through unchanged so that results can be
     * matched to the request.
     */
    public abstract void getFileOjectKey(String objectKey, long time);

    /**
     * oss下载类调用回调
     */
    public void setOnGetOssResultCallback(OnGetOssResultCallback onGetOssResultCallback) {
        this.onGetOssResultCallback = onGetOssResultCallback;
    }

    public OssBase(Context context) {
        this.mContext = context;
    }

    /**
     * 读取下载文件
     */
    public void readFileData(File file, long time){
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
            readFileData(inputStream,time);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks, then hands the bytes and the time to
     * onOssSuccess. An IOException is only logged, so no callback fires on a failed read.
     */
    public void readFileData(InputStream inputStream, long time) {
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        int len;
        byte[] buffer = new byte[1024];
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); //创建一个缓冲区，用字节数组实现
            while ((len = bis.read(buffer)) != -1) { //一直读，读到文件结尾
                byteArrayOutputStream.write(buffer, 0, len);
            }
            buffer = byteArrayOutputStream.toByteArray();
            bis.close(); //关闭流
            inputStream.close();
            byteArrayOutputStream.close();
            Log.i(TAG, "readFileData: onSuccess callback");
            if(onGetOssResultCallback != null){
                onGetOssResultCallback.onOssSuccess(buffer, time);
            }
        } catch (IOException e) {
            Log.i(TAG, "readFileData: failed = " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                bis.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 状态码为403时通知刷新Token
     */
    public void updateToken(int errorCode) {
        // Only 403 triggers a refresh; any other code is ignored.
        if (errorCode == 403) {
            if (ossTokenUpdateCallback != null) {
                ossTokenUpdateCallback.onTokenUpdate();
            }
        }
    }

    /**
     * 对oss文件名进行处理
     * @param originOssFileName 原始oss文件名
     * @return 处理后的名字
     */
    public String buildOssFileName(String originOssFileName) {
        // Keeps at most the last 24 characters and turns slashes into underscores. For example,
        // "a/b.data" becomes "a_b.data", while a 30-character name loses its first 6 characters.
        return (originOssFileName.length() > 24
                ? originOssFileName.substring(originOssFileName.length() - 24)
                : originOssFileName).replace("/", "_");
    }

}
