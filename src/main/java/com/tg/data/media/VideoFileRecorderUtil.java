/*
 * Copies a finished MP4 recording into the shared DCIM folder, choosing MediaStore or a direct
 * file copy according to the API level.
 */
package com.tg.data.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.brirolin.base.toolkit.FileUtil;
import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.tg.appcommon.android.TGLog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

public class VideoFileRecorderUtil {
    private static final String TAG = "VideoFileRecorderUtil";

    /**
     * Moves a finished recording into DCIM under fileName: through MediaStore from API 29, as a
     * file copy before. The source is deleted once copied; a failure is only logged.
     */
    public static void moveVideoFile2DCIM(String srcPath, String fileName) {
        File src = new File(srcPath);
        try {
            // From API 29 (Q), scoped storage means the public folder is written through
            // MediaStore, with a relative path and display name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                ContentResolver resolver = GlobalApplicationContext.application().getContentResolver();
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream os = resolver.openOutputStream(uri)) {
                    Files.copy(src.toPath(), os);
                } catch (Exception e) {
                    // Removes the half-written MediaStore entry so the gallery keeps no broken
                    // video, then rethrows so the source is not deleted.
                    if (uri != null) {
                        resolver.delete(uri, null, null);
                    }
                    throw e;
                }
            } else {
                // Before Q, the file is copied straight into the public DCIM directory, which
                // needs external-storage write permission.
                File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                FileUtil.copyFile(src, new File(dcim, fileName));
            }
            // Reached only after a successful copy, so the source survives any failure.
            src.delete();
        } catch (Exception e) {
            TGLog.e(TAG, "[moveVideoFile2DCIM] " + e.getMessage());
        }
    }
}
