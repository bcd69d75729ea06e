package com.brirolin.base.toolkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Version of the hosting app and of this SDK, and a few device model checks.
 */
public class AppUtil {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    public static String getVersionName(Context context) {
        String name = packageInfo(context).versionName;
        return name == null ? "" : name;
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    /** The version code as text. */
    public static String commitVersionCode(Context context) {
        return String.valueOf(getVersionCode(context));
    }

    /** The digits of the version name, e.g. "2.5.1" gives "251". */
    public static String getVersionNumberMax(Context context) {
        return getVersionName(context).replaceAll("[^0-9]", "");
    }

    public static String sdkVersion() {
        return KitVersions.INSTANCE.versionName();
    }

    public static boolean isXiaomi() {
        return PhoneUtils.isMi();
    }

    public static boolean isVivoY31() {
        return PhoneUtils.isVivo() && Build.MODEL.toUpperCase().contains("Y31");
    }

    public static boolean isOppoA32() {
        return PhoneUtils.isOppo() && Build.MODEL.toUpperCase().contains("A32");
    }
}
