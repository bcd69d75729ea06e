/*
 * Variant of OssMgr that downloads images named in a list instead of time-stamped segments. The
 * value passed to getFile is a list index: getFileTime leaves it as it is, and getObjectKey picks
 * that list entry under an hourly folder taken from start. getNextIndex walks through the list.
 * getSaveImageFile builds a local file name from start and the entry, and one overload also writes
 * the bytes there.
 */
package com.tg.oss;

import android.content.Context;

import com.appbase.custom.oss.OnGetOssResultCallback;
import com.brirolin.base.toolkit.FileUtil;
import com.brirolin.base.toolkit.NotProguard;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@Deprecated
@NotProguard
public class OssImageMgr extends OssMgr {

    private List<String> list = new ArrayList<>();
    private long start;
    private int index = 0;

    public OssImageMgr(Context context, long start, List<String> list, String deviceID, String ossID, OnGetOssResultCallback resultCallback) {
        super(context, deviceID, ossID, resultCallback);
        this.start = start;
        this.list.clear();
        // Copies the entries, so later changes to the caller's list do not affect this one.
        this.list.addAll(list);
    }

    @Override
    public void onDestroy() {
        // Cleared first so that no result reaches the caller during teardown; this also clears it
        // on the helper.
        setOnGetOssResultCallback(null);
        // 调用父类销毁方法
        super.onDestroy();
    }

    public int getIndex() {
        return index;
    }

    public int getNextIndex() {
        index++;
        // Returns -1 once past the end. With three entries, calls give 1, 2, then -1, and a
        // further call starts over at 0.
        if (index >= list.size()) {
            index = -1;
        }
        return index;
    }

    /**
     * 图片按列表下标获取，直接返回传入值
     *
     * @param time 列表下标
     */
    @Override
    public long getFileTime(long time) {
        return time;
    }

    public String getSaveImageFile(Context context, int index) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH");
        String file = "";
        if (index > -1 && index < list.size()) {
            file = list.get(index);
        }

        String path = context.getExternalCacheDir().toString();
        // Falls back to the disk file directory when the cache directory is missing and cannot be
        // created.
        if (!FileUtil.isFolderExists(path) && !FileUtil.createFolder(path)) {
            String fileDir = FileUtil.getDiskFileDir(context);
            if (!FileUtil.isFolderExists(fileDir)) {
                FileUtil.createFolder(fileDir);
                FileUtil.createFolder(path);
            }
            path = fileDir;
        }
        // Produces "<dir>/yyyy-MM-dd-HH-<name>" from start, in the default time zone.
        String p = String.format("%s/%s-%s", path, simpleDateFormat.format(start), file);
        return p;
    }

    public String getSaveImageFile(Context context, int index, byte[] data) {
        String filename = getSaveImageFile(context, index);
        File file = new File(filename);
        FileUtil.wirteFile(file, data);
        return filename;
    }

    @Override
    public String getObjectKey(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd/HH");
        String objectKey = "";
        // An out-of-range index leaves an empty name, giving a key that ends in the hour folder.
        // The hour uses the default time zone.
        int itime = (int) time;
        if (itime > -1 && itime < list.size()) {
            objectKey = list.get(itime);
        }
        String p = String.format("%s/%s/%s", ossTokenBean.getRootPath(), simpleDateFormat.format(start),
                objectKey);
        return p;
    }
}
