/*
 * Shows a short toast with the application context, re-posting to the main thread when called from
 * elsewhere; the shared toast field holds the last toast so a new message cancels it first.
 */
package com.brirolin.base.toolkit;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Tips {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(String str) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(GlobalApplicationContext.application(), str, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            mainHandler.post(() -> {
                show(str);
            });
        }
    }

    public static void show(int rid) {
        String str =  GlobalApplicationContext.application().getString(rid);

        show(str);
    }

    public static Toast toast = null;
}
