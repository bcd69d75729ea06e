/*
 * Turns an offer key and a connection status into a readable Chinese success or failure line; only
 * status 2 counts as success, and an empty key prints as "null".
 */
package com.brirolin.module.camera.webrtc;

import android.text.TextUtils;

public class WebrtcStatusMapping {
    public static String readable(String key, int connectStatus)
    {
        if (TextUtils.isEmpty(key))
        {
            key = "null";
        }

        if (connectStatus == 2)
        {
            return String.format("成功，Offer ID %s", key);
        }
        return String.format("失败，Offer ID %s", key);
    }
}
