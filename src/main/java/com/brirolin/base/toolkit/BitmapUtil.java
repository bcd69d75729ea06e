/*
 * Writes a bitmap into the media store's shared image collection rather than to the given path.
 * saveFile only supplies the display name and, through its ending, the MIME type. The
 * three-argument form saves at quality 100, and errors are logged and swallowed, so callers get no
 * result.
 */
package com.brirolin.base.toolkit;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;

@Deprecated
public class BitmapUtil {
    /**
     * save bitmap to the media store (DCIM), named after saveFile
     * @param saveFile File
     * @param bitmap  Bitmap
     */
    public static void saveBitmapToFile(File saveFile, Bitmap bitmap, Bitmap.CompressFormat format) {
        saveBitmapToFile(saveFile, bitmap, format, 100);
    }
    public static void saveBitmapToFile(File saveFile, Bitmap bitmap, Bitmap.CompressFormat format, int bitmapQuality) {
        if(saveFile == null || bitmap == null) return;
        ContentResolver resolver = GlobalApplicationContext.application().getContentResolver();
        ContentValues contentValues = new ContentValues();
        String mimeType = "image/jpeg";
        // A name ending in png is stored as image/png; any other name is labelled image/jpeg
        // whatever format is passed.
        if(saveFile.getName().endsWith("png")) {
            mimeType = "image/png";
        }
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, saveFile.getName());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // RELATIVE_PATH exists from Android 10 (Q) on; on older versions it is not set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,Environment.DIRECTORY_DCIM);
        }

        try {
            // insert creates the media row first, and the bytes are then written through the
            // stream opened on that row.
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if(imageUri != null) {
                OutputStream outputStream = resolver.openOutputStream(imageUri);
                if(outputStream!=null){
                    bitmap.compress(format, bitmapQuality, outputStream);
                    outputStream.close();
                }
            }
        }catch (Exception fileNotFoundException) {
            fileNotFoundException.printStackTrace();
			Log.e("saveBitmapToFile" ,"saveBitmapToFile saveFile:"+saveFile.getPath().toString());
			Log.e("saveBitmapToFile" ,"saveBitmapToFile error:"+fileNotFoundException.getMessage());
        }
    }
}
