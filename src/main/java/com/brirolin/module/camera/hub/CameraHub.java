/*
 * Holds one process-wide pool of Camera objects looked up by device uuid and decides which
 * connection class serves each device: Webrtc2Camera, WebrtcCamera, Rcclt2Camera or Cs2Camera.
 * getCamera(Device) either reuses a pooled camera and refreshes it through updateCamera, or builds
 * a new one and adds it to the pool. downgrade edits the device data, records a disable mark
 * through CameraDisable and removes the pooled camera, so that the next build picks a lower
 * connection type. The LAN flags and userID are read at build and update time and do not change
 * cameras already built.
 */
package com.brirolin.module.camera.hub;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.NotProguard;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.data.structure.Device;
import com.brirolin.module.camera.relay.Rcclt2Camera;
import com.brirolin.module.camera.webrtc.WebRtcManager;
import com.brirolin.module.camera.webrtc.Webrtc2Camera;
import com.brirolin.module.camera.webrtc.WebrtcCamera;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.util.BizLogWrapper;
import com.tg.appcommon.android.TGLog;
import com.tg.data.helper.DeviceTypeHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 设备创建引擎
 */

@NotProguard
@Deprecated
public class CameraHub {

    private static final String TAG = "CameraHub";
    //设备池
    private final List<Camera> cameras = new LinkedList<>();

    //#################################
    //# 便捷 添加设备 的配置
    //#################################
    //允许局域网连接
    private boolean enableLocalApConnect = false;
    //允许局域网设备绑定
    private boolean enableDeviceBind = false;
    //## USE IN CLOUD
    private int userID = 0;


    /**
     * Class initialization creates the single instance once, the first time the holder is used.
     */
    public static class SingletonHolder {
        public static final CameraHub sInstance = new CameraHub();
    }

    public static CameraHub getInstance() {
        return SingletonHolder.sInstance;
    }


    private CameraHub() {
    }

    /**
     * The flag is read only while a camera is built or updated; cameras already in the pool keep
     * their settings until updateCamera runs for them.
     */
    public void setEnableLocalApConnect(boolean enableLocalApConnect) {
        this.enableLocalApConnect = enableLocalApConnect;
    }

    public void setEnableDeviceBind(boolean enableDeviceBind) {
        this.enableDeviceBind = enableDeviceBind;
    }

    public boolean isEnableDeviceBind() {
        return enableDeviceBind;
    }

    public boolean isEnableLocalApConnect() {
        return enableLocalApConnect;
    }


    /**
     * @param device {@link Device}
     * @return {@link Camera} 并自动添加到池～
     */
    public Camera getCamera(Device device) {

        // A null device returns null and nothing is added to the pool.
        if (null == device) {
            TGLog.i(TAG, "createCamera: device item is null");
            return null;
        }

        TGLog.i(TAG, "createCamera: device.uuid = " + device.getUuid());
        TGLog.i(TAG, "createCamera: device.p2p_id = " + device.getP2pId());

        //创建&复用～
        Camera instance = getCamera(device.getUuid());
        // A cached camera is kept unless the device now supports exactly one connection type that
        // the cached class does not serve. For example, a cached WebrtcCamera for a device that
        // now has only tgwebrtc2 makes isOnlyP2pDevice(TGWEBRTC2) true, so the camera is dropped
        // and rebuilt.
        if (null != instance) {
            TGLog.i(TAG, "createCamera: got cached camera");
            instance.setLowPowerDevice(DeviceTypeHelper.isBattery(device.getAttributes()));
            boolean b = false;
            if (!(instance instanceof Webrtc2Camera)) {
                b = isOnlyP2pDevice(device, CameraDisable.TGWEBRTC2);
            }
            b = b || !(instance instanceof WebrtcCamera) && isOnlyP2pDevice(device, CameraDisable.TGWEBRTC);
            b = b || !(instance instanceof Cs2Camera) && isOnlyP2pDevice(device, CameraDisable.PPCS);
            if (!b) {
                updateCamera(device);
                return instance;
            } else {
                // removeCamera clears the listeners and disconnects before the instance is rebuilt
                // below.
                removeCamera(instance);
                instance = null;
            }
        }

        // Only the first comma-separated id is kept here; for example "A,B" gives "A". This value
        // feeds the relay camera and the empty-info check.
        String p2pId = "";
        if (!TextUtils.isEmpty(device.getP2pId())) {
            String[] p2p_str_array = device.getP2pId().split(",");
            if (null != p2p_str_array && p2p_str_array.length > 0) p2pId = p2p_str_array[0];
        }

        TGLog.i(TAG, "createCamera: device.tg_relay = " + device.getRelay());
        TGLog.i(TAG, "createCamera: userID = " + userID);

        TGLog.i(TAG, "createCamera: userID = " + userID);
        TGLog.i(TAG, "createCamera: getTgwebrtc2 = " + device.getTgwebrtc2());

        // This is true only when both the first p2p id and the relay are empty. It is checked only
        // by the relay and Cs2 branches.
        boolean p2p_info_empty = true;
        if (!TextUtils.isEmpty(p2pId) || !StringUtils.isEmpty(device.getRelay()))
            p2p_info_empty = false;

        boolean isWebrtcV2 = isWebrtc2Enable(device);
        boolean isWebrtc = isWebrtcEnable(device);
        boolean isPpcs = isPpcsEnable(device);

        TGLog.i(TAG, "createCamera: isWebrtcV2 = " + isWebrtcV2);
        TGLog.i(TAG, "createCamera: isWebrtc = " + isWebrtc);

        // The branches are tried in priority order: webrtc2 (skipped in LAN mode), webrtc, the
        // relay attribute, then Cs2.
        if (isWebrtcV2 && !enableLocalApConnect) {//isTgwebrtc2 获取当前webrtc2 是否可用
            instance = new Webrtc2Camera(HttpConfigurations.getInstance().getAppId(), device.getUuid(), device.getName(), device.getPassword(), device.getTgwebrtc2());
        } else if (isWebrtc) {

            //创建
            if (0 == userID && !enableLocalApConnect) return null;

            // This line is reached only with a nonzero userID or in LAN mode; otherwise the method
            // has already returned null. The ICE server list is passed as JSON text.
            instance = new WebrtcCamera(String.valueOf(userID),
                    device.getUuid(),
                    device.getName(),
                    device.getPassword(),
                    JSON.toJSONString(device.getIceServers()));

        } else if (DeviceTypeHelper.isRelay(device.getAttributes())) {

            // A relay device with no p2p id and no relay value cannot be built, so the method
            // returns null and pools nothing.
            if (p2p_info_empty) {
                TGLog.i(TAG, "createCamera: p2pId empty and tg_relay empty");
                return null;
            }

            TGLog.i(TAG, "createCamera: create Rcclt2Camera");

            instance = new Rcclt2Camera(device.getUuid(),
                    p2pId,
                    device.getName(),
                    device.getPassword(),
                    device.getRelay()
            );
        } else if (isPpcs || enableLocalApConnect || !isWebrtc || !isWebrtcV2) {

            // The Cs2 branch is entered when PPCS is usable, LAN mode is on, or either webrtc kind
            // is unusable. It also needs some p2p information.
            if (p2p_info_empty) {
                TGLog.i(TAG, "createCamera: p2pId empty and tg_relay empty");
                return null;
            }

            TGLog.i(TAG, "createCamera: create Cs2Camera");

            // Unlike the relay branch, Cs2Camera receives the full comma-separated p2p id list.
            instance = new Cs2Camera(device.getUuid(),
                    device.getP2pId(),
                    device.getName(),
                    device.getPassword());
            ((Cs2Camera) instance).setP2pStateServer(device.getP2pStateServer());
        }

        //附加属性
        instance.deviceId = device.getId();
        // These fields are copied the same way in updateCamera, so the two methods must be changed
        // together.
        instance.preConnect = device.getPreConnect();
        instance.device_type = device.getProductType();
        instance.is_online = device.isOnlineValue();
        instance.deviceAttrs = device.getAttributes();
        instance.multiChannels = DeviceTypeHelper.getMultiChannels(device.getAbilities());
        instance.setLowPowerDevice(DeviceTypeHelper.isBattery(device.getAttributes()));

        //局域网&有绑定设备
        if (enableLocalApConnect) {
            // LAN mode turns on LAN search and applies the bind flag. Cloud mode instead copies
            // the sharing flag, the decrypt key and the platform.
            instance.enableLanSearch();
            instance.setDeviceBind(enableDeviceBind);
        } else {
            instance.isShared = device.ownByShare();
            instance.desKey = device.getDecryptKey();
            instance.p2pPlatform = device.getP2pPlatform();
        }

        //添加池
        addCamera(instance);

        TGLog.i(TAG, "createCamera: final instance = " + instance);

        return instance;
    }


    /**
     * webrtc2 needs the webrtc2 attribute or a device that supports downgrading, and also a
     * non-empty tgwebrtc2 value. It then has to be free of a disable mark from the last day,
     * unless webrtc2 is the device's only type. For example, a webrtc2-only device that is marked
     * disabled still returns true.
     */
    private boolean isWebrtc2Enable(Device device) {
        CameraDisable cameraDisable = new CameraDisable(device.getUuid());
        boolean v2Ok = DeviceTypeHelper.isWebrtc2(device.getAttributes()) || supportDowngrade(device);
        if (v2Ok) {
            v2Ok = !TextUtils.isEmpty(device.getTgwebrtc2());
        }
        TGLog.i(TAG, "createCamera: uuid = " + device.getUuid() + " isWebrtcV2 enable = " + cameraDisable.isWebrtc2Enable());
        if (v2Ok) {
            if (cameraDisable.isWebrtc2Enable() || isOnlyP2pDevice(device, CameraDisable.TGWEBRTC2)) {
                v2Ok = true;
            } else {
                v2Ok = false;
            }
        }
        return v2Ok;
    }

    /**
     * This mirrors isWebrtc2Enable, with a non-empty ICE server list taking the place of the
     * tgwebrtc2 value.
     */
    private boolean isWebrtcEnable(Device device) {
        CameraDisable cameraDisable = new CameraDisable(device.getUuid());
        boolean iceOk = device.getIceServers() != null && !device.getIceServers().isEmpty();
        TGLog.i(TAG, "createCamera: uuid = " + device.getUuid() + " iceOk = " + iceOk);
        boolean v1Ok = (DeviceTypeHelper.isWebrtc(device.getAttributes()) || supportDowngrade(device)) && iceOk;
        TGLog.i(TAG, "createCamera: uuid = " + device.getUuid() + " isWebrtc enable = " + cameraDisable.isWebrtcEnable());
        if (v1Ok) {
            if (cameraDisable.isWebrtcEnable() || isOnlyP2pDevice(device, CameraDisable.TGWEBRTC)) {
                v1Ok = true;
            } else {
                v1Ok = false;
            }
        }
        return v1Ok;
    }

    private boolean isPpcsEnable(Device device) {
        // PPCS needs all three: a platform starting with ppcs, the PPCS attribute, and a non-empty
        // p2p id.
        boolean ppcsOk = TextUtils.isEmpty(device.getP2pPlatform()) ? false : device.getP2pPlatform().startsWith("ppcs");
        ppcsOk = DeviceTypeHelper.isPPCS(device.getAttributes()) && !TextUtils.isEmpty(device.getP2pId()) && ppcsOk;
        return ppcsOk;
    }

    // 设备是否只支持给定的一种连接方式
    private boolean isOnlyP2pDevice(Device device, String type) {
        // This returns true only when the given type is the single one of the three that the
        // device data supports. It ignores disable marks; for example, a device with both webrtc
        // and PPCS gives false for every type.
        boolean iceOk = device.getIceServers() != null && !device.getIceServers().isEmpty();
        boolean ppcsOk = isPpcsEnable(device);
        boolean v1Ok = DeviceTypeHelper.isWebrtc(device.getAttributes()) && iceOk;
        boolean v2Ok = DeviceTypeHelper.isWebrtc2(device.getAttributes()) && !TextUtils.isEmpty(device.getTgwebrtc2());
        if (type.equals(CameraDisable.TGWEBRTC) && v1Ok && !ppcsOk && !v2Ok) {
            return true;
        }

        if (type.equals(CameraDisable.TGWEBRTC2) && v2Ok && !ppcsOk && !v1Ok) {
            return true;
        }
        if (type.equals(CameraDisable.PPCS) && !v2Ok && ppcsOk && !v1Ok) {
            return true;
        }
        return false;
    }


    /**
     * 查找指定🆔的设备。
     *
     * @param uuid 设备ID字符串
     * @return 如果有已经创建的，直接返回。没有返回空。
     */
    public Camera getCamera(String uuid) {

        // The scan is linear and skips null entries. An empty uuid never matches, so it returns
        // null.
        for (Camera camera : cameras) {
            if (null == camera) continue;
            if (!StringUtils.isEmpty(uuid) && uuid.equals(camera.uid)) return camera;
        }
        return null;
    }

    /**
     * 是否需要走降级策略
     */
    public boolean supportDowngrade(Device device) {
        // Downgrading applies when the data supports at least two of the three types, whatever
        // disable marks exist.
        boolean v2Ok = DeviceTypeHelper.isWebrtc2(device.getAttributes()) && !TextUtils.isEmpty(device.getTgwebrtc2());
        boolean iceOk = device.getIceServers() != null && !device.getIceServers().isEmpty();
        boolean v1Ok = DeviceTypeHelper.isWebrtc(device.getAttributes()) && iceOk;
        boolean ppcsOk = DeviceTypeHelper.isPPCS(device.getAttributes()) && !TextUtils.isEmpty(device.getP2pId())
                && !TextUtils.isEmpty(device.getP2pPlatform()) && device.getP2pPlatform().startsWith("ppcs");
        if (v2Ok && v1Ok) return true;
        if (v2Ok && ppcsOk) return true;
        if (v1Ok && ppcsOk) return true;
        return false;
    }


    /**
     * v2->v1->cs2
     */
    public Camera downgrade(Device device) {
        //判断是否需要走降级策略
        if (supportDowngrade(device)) {
            // This may build and pool a camera first, and its class decides whether the PPCS
            // branch applies.
            Camera camera = getCamera(device);
            boolean v2Ok = isWebrtc2Enable(device);
            boolean v1Ok = isWebrtcEnable(device);
            boolean ppcsOk = isPpcsEnable(device);
            String desc = String.format("uuid：%s  time:%s ", device.getUuid(), DateUtil.getCurrentTime());
            CameraDisable cameraDisable = new CameraDisable(device.getUuid());
            TGLog.d(TAG, "downgradDe " + JSON.toJSONString(device));
            //webrtc v2 -> webrtc v1
            if (v2Ok && v1Ok) {
                device.setTgwebrtc2("");
                BizLogWrapper.uploadLogN("switch_webrtc2_webrtc", desc);
                device.setAttributes(device.getAttributes().replace("tgwebrtc2", ""));
                removeCamera(device.getUuid());
                cameraDisable.setConnectTypeDisable(CameraDisable.TGWEBRTC2);
            } else if (!(camera instanceof Cs2Camera) && ppcsOk) {
                // The PPCS switch runs only when the current camera is not already a Cs2Camera. It
                // marks whichever webrtc kind was in use as disabled.
                TGLog.i(TAG, "switchWebrtc2PPCS ");
                if (v2Ok) {
                    device.setTgwebrtc2("");
                    cameraDisable.setConnectTypeDisable(CameraDisable.TGWEBRTC2);
                    BizLogWrapper.uploadLogN("switch_webrtc2_ppcs", desc);
                } else if (v1Ok) {
                    cameraDisable.setConnectTypeDisable(CameraDisable.TGWEBRTC);
                    BizLogWrapper.uploadLogN("switch_webrtc_ppcs", desc);
                }
                // The replacements work on raw substrings of the attribute text; for example
                // "tgwebrtc2" becomes "tg2" after the first one.
                device.setAttributes(device.getAttributes().replace("webrtc", ""));
                device.setAttributes(device.getAttributes().replace("tgwebrtc", ""));
                removeCamera(device.getUuid());
            }
        }
        // After a removal this builds a new camera from the edited device. When nothing changed,
        // or downgrading does not apply, it returns the pooled camera.
        return getCamera(device);
    }

    /**
     * 添加设备到池
     */
    @Deprecated
    public void addCamera(Camera instance) {
        // Duplicates are detected by object equality, not by uuid.
        if (null != instance) {
            if (!cameras.contains(instance)) cameras.add(instance);
        }
    }

    /**
     * 删除给定ID的设备。
     *
     * @param uuid 设备ID字符串
     */
    public void removeCamera(String uuid) {

        // An empty uuid is ignored. An unknown uuid reaches removeCamera(null), which does
        // nothing.
        if (!StringUtils.isEmpty(uuid)) {
            Camera camera = getCamera(uuid);
            removeCamera(camera);
        }
    }

    public void removeCamera(Camera camera) {
        if (null != camera) {
            // Listeners are cleared before disconnecting.
            camera.clearListener();
            camera.disconnect();
            cameras.remove(camera);
        }
    }


    /**
     * 更新数据至对象。
     */
    public void updateCamera(Device device) {

        if (null != device) {
            Camera instance = getCamera(device.getUuid());

            if (null == instance) return;

            // The first comma-separated id replaces p2pid only when it is non-empty; otherwise the
            // previous id stays.
            if (!TextUtils.isEmpty(device.getP2pId())) {
                String p2id = device.getP2pId().split(",")[0];
                if (!TextUtils.isEmpty(p2id)) instance.p2pid = p2id;
            }
            instance.deviceId = device.getId();
            instance.preConnect = device.getPreConnect();
            instance.deviceName = device.getName();
            instance.checkPwd = device.getPassword();

            instance.device_type = device.getProductType();
            instance.deviceAttrs = device.getAttributes();
            instance.multiChannels = DeviceTypeHelper.getMultiChannels(device.getAbilities());
            instance.is_online = device.isOnlineValue();
            instance.setLowPowerDevice(DeviceTypeHelper.isBattery(device.getAttributes()));
            //局域网&有绑定设备
            if (enableLocalApConnect) {
                instance.enableLanSearch();
                instance.setDeviceBind(enableDeviceBind);
            } else {
                instance.isShared = device.ownByShare();
                String decryptKey = device.getDecryptKey();
                // An empty decrypt key leaves the earlier key in place instead of wiping it.
                if (!StringUtils.isEmpty(decryptKey)) instance.desKey = decryptKey;

                instance.p2pPlatform = device.getP2pPlatform();

                // In cloud mode, a device reported offline has its connected camera disconnected,
                // but the camera stays in the pool.
                if (!device.online() && instance.isConnected()) {
                    instance.disconnect();
                }
            }

        }
    }

    /**
     * 断开并删除所有设备。
     */
    public void removeAll() {
        // Each pooled camera is disconnected, then the pool is emptied.
        for (Camera camera : cameras) {
            if (null != camera) camera.disconnect();
        }
        cameras.clear();
    }


    /**
     * 初始化IOTC
     *
     * @param context to init iotc
     */
    public void initSDK(Context context) {
        // This initializes the Cs2 library and the WebRTC manager.
        Cs2Camera.initIOTC();
        WebRtcManager.getInstance().initSDK(context);
    }


    /**
     * While userID is 0, getCamera returns null for webrtc devices unless LAN mode is on.
     */
    public void setUserId(int userID) {
        TGLog.i(TAG, "[setUserId] " + userID);
        this.userID = userID;
    }

}
