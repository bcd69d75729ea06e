/*
 * Keeps a per-device, per-connection-type disable mark in preferences. setConnectTypeDisable
 * stores the current time under a key built from the uuid and the type. isConnectTypeEnable reads
 * that key back and treats the type as usable when there is no mark, when the mark cannot be
 * parsed, or when it is more than a day old, clearing marks that have expired.
 */
package com.brirolin.module.camera.hub;

import android.text.TextUtils;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.appcommon.android.TGLog;

public class CameraDisable {

    public static final String TAG = "CameraDisable";
    public String uuid;
    /**
     * These type strings are the keys that CameraHub passes here and compares with equals; they
     * are also part of the preference key.
     */
    public static String TGWEBRTC = "tgwebrtc";
    public static String TGWEBRTC2 = "tgwebrtc2";
    public static String PPCS = "ppcs";

    public CameraDisable(String uuid) {
        this.uuid = uuid;
    }


    public boolean isWebrtc2Enable() {
        return isConnectTypeEnable(TGWEBRTC2);
    }

    public boolean isWebrtcEnable() {
        return isConnectTypeEnable(TGWEBRTC);
    }

    /**
     * 禁用P2P连接方式
     * @param type tgwebrtc tgwebrtc2
     */
    public void setConnectTypeDisable(String type) {
        // A uuid of abc with type tgwebrtc2 gives the key abc_tgwebrtc2_enable;
        // isConnectTypeEnable builds the same key, so the two formats must stay identical.
        String name = uuid + "_" +type +"_enable";
        TGLog.i(TAG, "[setConnectTypeDisable] prefName: " + name);
        // Calling this again overwrites the timestamp, which restarts the one-day window.
        PreferenceUtil.setString(GlobalApplicationContext.application(), name, "" + System.currentTimeMillis());
    }

    /**
     * 获取P2P连接方式是否可用，禁用超过一天后自动恢复
     */
    public boolean isConnectTypeEnable(String type) {
        String name = uuid + "_" +type +"_enable";
        String content = PreferenceUtil.getString(GlobalApplicationContext.application(), name, "");
        TGLog.d(TAG, "[isConnectTypeEnable] " + name + " content: " + content);
        // No mark, or a mark cleared earlier, means the type is usable.
        if (TextUtils.isEmpty(content)) {
            return true;
        }
        try {
            long time = Long.parseLong(content);
            // 24*60*60*1000 is 86,400,000 ms and fits in an int. A mark set at time T keeps the
            // type disabled until T+86,400,000; after that the mark is emptied, so later reads
            // return at the empty check.
            if (System.currentTimeMillis() - time > 24 * 60 * 60 * 1000) {
                PreferenceUtil.setString(GlobalApplicationContext.application(), name, "");
                return true;
            }
            return false;
        } catch (NumberFormatException e) {
            // A stored value that is not a number counts as usable, and the bad value stays in
            // place.
            e.printStackTrace();
        }
        return true;
    }
}
