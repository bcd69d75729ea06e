package com.brirolin.base.toolkit;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File and folder helpers.
 */
public class FileUtil {

    public static boolean isFolderExists(String path) {
        return new File(path).isDirectory();
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean createFolder(String path) {
        File dir = new File(path);
        return dir.mkdirs() || dir.isDirectory();
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    /** Deletes the folder with everything in it. */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child.getAbsolutePath());
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    /** The app's external files folder, or its internal one when there is no external storage. */
    public static String getDiskFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static File getDiskFileDir(Context context, String name) {
        return new File(getDiskFileDir(context), name);
    }

    /** Path of name in the app's external cache folder (internal cache when there is none). */
    public static String getExternalCacheFilePath(String name) {
        Context context = GlobalApplicationContext.application();
        File dir = context.getExternalCacheDir();
        return new File(dir != null ? dir : context.getCacheDir(), name).getAbsolutePath();
    }

    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
    }

    /** Writes data to file, replacing it; false when writing fails. */
    public static boolean wirteFile(File file, byte[] data) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Zips the file or folder at srcPath (entries relative to it) into zipPath. */
    public static void zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            zip(out, src, src.isDirectory() ? "" : src.getName());
        }
    }

    private static void zip(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) return;
            for (File child : children) {
                zip(out, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
