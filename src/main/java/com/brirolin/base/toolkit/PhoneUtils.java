/*
 * Tells the device maker from Build.BRAND with case-insensitive name matches, each method
 * accepting its listed brand names as one family, and wakes the screen when it is off.
 */
package com.brirolin.base.toolkit;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class PhoneUtils {
    /** 是否是小米手机 */
    public static boolean isMi() {
        String brand = Build.BRAND;
        return brand.equalsIgnoreCase("xiaomi") || brand.equalsIgnoreCase("redmi");
    }
    /** 是否是OPPO手机 */
    public static boolean isOppo() {
        String brand = Build.BRAND;
        return brand.equalsIgnoreCase("oneplus")
            || brand.equalsIgnoreCase("oppo")
            || brand.equalsIgnoreCase("realme");
    }
    /** 是否是VIVO手机 */
    public static boolean isVivo() {
        String brand = Build.BRAND;
        return brand.equalsIgnoreCase("vivo");
    }
    /** 是否是HuaWei/Honor手机 */
    public static boolean isHW() {
        String brand = Build.BRAND;
        return brand.equalsIgnoreCase("huawei") || brand.equalsIgnoreCase("honor");
    }
    /**
     * Request the screen to turn on.
     */
    public static void requestScreenOn(Context context) {
        // Does nothing when the screen is already on; any Throwable, such as a missing permission,
        // is swallowed, so the caller gets no sign of failure.
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn =  pm.isScreenOn();
            if (!isScreenOn) {
                // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, and the 10000
                // ms timeout bounds how long it is held if release is not reached.
                @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock mWakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "brirolin:bright"
                );
                mWakeLock.acquire(10000);
                mWakeLock.release();

                // The keyguard lock is re-enabled and then disabled, so the call ends with the
                // keyguard disabled for this lock.
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                @SuppressLint("InvalidWakeLockTag") KeyguardManager .KeyguardLock mKeyguardLock =
                        km.newKeyguardLock("unLock");
                mKeyguardLock.reenableKeyguard();
                mKeyguardLock.disableKeyguard();
            }
        } catch (Throwable ignore){}
    }
}
