/*
 * Wraps the Camera that CameraHub returns for a checked Device, passing its connection-state and
 * IO-control callbacks on to registered listeners and driving automatic reconnection. The
 * constructor registers one internal listener. Each state update goes through
 * handleCameraConnectStatusUpdate, which notifies listeners and then resets the strategy on
 * success, fetches a fresh password on a wrong password, or schedules a delayed connect(false) on
 * a main-looper handler for any other state. The lifecycle methods only record lifeCycleStatus;
 * once it is DESTROY, callbacks are dropped, pending retries are removed and the camera is
 * disconnected. Retries and reconnect-on-resume happen only after connect has been called and not
 * undone by disconnect.
 */
package com.brirolin.module.camera.hub;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.core.data.structure.Device;
import com.brirolin.module.camera.password.DeviceBasicQuery;
import com.brirolin.module.camera.reconnection.NoLimitReconnectionStrategy;
import com.brirolin.module.camera.reconnection.ReconnectionStrategy;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TGLog;
import com.tg.data.media.OnICameraListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CameraInteraction {

    public static final String TAG = "CameraInteraction";

    /**
     * Values for lifeCycleStatus; only DESTROY is ever compared against, by the internal listener
     * to drop callbacks, so CREATE, RESUME and PAUSE change no behaviour beyond logging.
     */
    public int LIFECYCLE_STATUS_CREATE = 0;
    public int LIFECYCLE_STATUS_RESUME = 1;
    public int LIFECYCLE_STATUS_PAUSE = 2;
    public int LIFECYCLE_STATUS_DESTROY = 3;

    protected int lifeCycleStatus = LIFECYCLE_STATUS_CREATE;

    /**
     * Listeners get every forwarded state and IO packet in the order they were added; the add
     * method rejects null and duplicates, and the list is iterated directly, so listeners should
     * not add or remove listeners from inside a callback.
     */
    public final List<OnICameraListener> onICameraListeners = new ArrayList<>();

    /**
     * Bound to the main looper, so scheduled retries run on the main thread;
     * removeCallbacksAndMessages(null) clears every pending retry at once, and that is done before
     * posting a new one, on disconnect and on destroy.
     */
    public final Handler connectRetryHandler = new Handler(Looper.getMainLooper());

    /**
     * May be replaced or set to null through its setter; every use checks for null, and a null
     * strategy turns off retries.
     */
    public ReconnectionStrategy reconnectionStrategy = new NoLimitReconnectionStrategy();

    /**
     * Set by connect(boolean) and cleared by disconnect; it decides whether resume reconnects and
     * whether failure states schedule a retry.
     */
    public boolean connectCalled = false;

    /**
     * When false, failure states still reach listeners, but no retry is scheduled.
     */
    public boolean autoConnect = true;

    // When false, SESSION_TIME_OUT (1025) is not forwarded to listeners.
    public boolean transportMedia = true;

    public final Device device;

    public final Camera camera;

    /**
     * The one listener registered on the camera; the reference is kept so destroy can unregister
     * that same object.
     */
    public final OnICameraListener internalOnICameraListener;

    /**
     * Throws IllegalArgumentException for a null device, an empty uuid, an id of zero or less (id
     * 0 gives "device id error : 0") or a camera CameraHub cannot supply; the internal listener is
     * registered only after every check passes.
     */
    @Deprecated
    public CameraInteraction(Device device) {
        if (device == null) {
            throw new IllegalArgumentException("device is null");
        }
        if (TextUtils.isEmpty(device.getUuid())) {
            throw new IllegalArgumentException("device uuid is empty");
        }
        if (device.getId() <= 0) {
            throw new IllegalArgumentException("device id error : " + device.getId());
        }
        this.device = device;
        this.camera = CameraHub.getInstance().getCamera(device);
        if (camera == null) {
            throw new IllegalArgumentException("Failed to create camera, please check device info !");
        }
        TGLog.i(TAG, "[newInstance] device = " + device);
        TGLog.i(TAG, "[newInstance] camera = " + camera);
        this.internalOnICameraListener = new OnICameraListener() {
            @Override
            public void receiveUpdateConnectStates(int states) {
                TGLog.i(TAG, "[receiveUpdateConnectStates] %d", states);
                // Once destroy has run, late callbacks from the camera are dropped before they
                // reach listeners or trigger retries.
                if (lifeCycleStatus == LIFECYCLE_STATUS_DESTROY) {
                    TGLog.i(TAG, "[receiveUpdateConnectStates] destroy, ignore.");
                    return;
                }
                handleCameraConnectStatusUpdate(states);
            }

            @Override
            public void receiveIOCtrlData(int type, byte[] arrayOfByte) {
                TGLog.i(TAG, "[receiveIOCtrlData] type = %x", type);

                if (lifeCycleStatus == LIFECYCLE_STATUS_DESTROY) {
                    TGLog.i(TAG, "[receiveIOCtrlData] destroy, ignore.");
                    return;
                }

                // Listeners receive the raw packet first; handleCameraIoCommand afterwards only
                // logs error responses.
                for (OnICameraListener l : onICameraListeners) {
                    l.receiveIOCtrlData(type, arrayOfByte);
                }

                handleCameraIoCommand(type, arrayOfByte);
            }
        };
        this.camera.registerICameraListener(internalOnICameraListener);
    }

    @Deprecated
    public boolean connected() {
        return camera.isConnected();
    }

    @Deprecated
    public void setTransportMedia(boolean transportMedia) {
        TGLog.i(TAG, "[setTransportMedia] " + transportMedia);
        this.transportMedia = transportMedia;
    }

    @Deprecated
    public void setAutoConnect(boolean autoConnect) {
        TGLog.i(TAG, "[setAutoConnect] " + autoConnect);
        this.autoConnect = autoConnect;
    }

    @Deprecated
    public void addOnICameraListeners(OnICameraListener onICameraListener) {
        if (onICameraListener != null) {
            if (!onICameraListeners.contains(onICameraListener)) {
                onICameraListeners.add(onICameraListener);
            }
        }
    }

    @Deprecated
    public void removeOnICameraListeners(OnICameraListener onICameraListener) {
        if (onICameraListener != null) {
            if (onICameraListeners.contains(onICameraListener)) {
                onICameraListeners.remove(onICameraListener);
            }
        }
    }

    @Deprecated
    public void setReconnectionStrategy(ReconnectionStrategy reconnectionStrategy) {
        TGLog.i(TAG, "[setReconnectionStrategy] " + reconnectionStrategy);
        this.reconnectionStrategy = reconnectionStrategy;
    }

    @Deprecated
    public ReconnectionStrategy reconnectionStrategy() {
        return reconnectionStrategy;
    }

    @Deprecated
    public Device device() {
        return device;
    }

    @Deprecated
    public Camera camera() {
        return camera;
    }

    @Deprecated
    public void create() {
        TGLog.i(TAG, "[create] " + this);
        lifeCycleStatus = LIFECYCLE_STATUS_CREATE;
    }

    @Deprecated
    public void resume() {
        TGLog.i(TAG, "[resume] connectCalled = " + connectCalled + " , instance = " + this);
        lifeCycleStatus = LIFECYCLE_STATUS_RESUME;
        if (connectCalled) {
            connect(true);
        }
    }

    @Deprecated
    public void pause() {
        TGLog.i(TAG, "[pause] " + this);
        lifeCycleStatus = LIFECYCLE_STATUS_PAUSE;
    }

    @Deprecated
    public void destroy() {
        TGLog.i(TAG, "[destroy] " + this);
        lifeCycleStatus = LIFECYCLE_STATUS_DESTROY;
        if (reconnectionStrategy != null) {
            reconnectionStrategy.destroy();
        }
        connectRetryHandler.removeCallbacksAndMessages(null);
        camera.unregisterICameraListener(internalOnICameraListener);
        camera.disconnect();
    }


    /**
     * With directNotifyIfConnected true and a live connection, the synthetic CONNECTED goes
     * through the internal listener, so it still passes the DESTROY check, notifies listeners and
     * resets the strategy; with false, camera.connect is always called, which is how retries use
     * it.
     */
    public final void connect(boolean directNotifyIfConnected) {
        this.connectCalled = true;
        TGLog.i(TAG, "[connect]");
        if (directNotifyIfConnected && camera.isConnected()) {
            TGLog.i(TAG, "[connect] already connected before, notify");
            internalOnICameraListener.receiveUpdateConnectStates(Camera.CONNECTION_STATE_CONNECTED);
        } else {
            TGLog.i(TAG, "[connect] call connect ...");
            camera.connect();
        }
    }

    @Deprecated
    public void connect() {
        if (reconnectionStrategy != null) {
            reconnectionStrategy.reset();
        }
        connect(true);
    }

    @Deprecated
    public void disconnect(){
        this.connectCalled = false;
        connectRetryHandler.removeCallbacksAndMessages(null);
        camera.disconnect();
    }

    @Deprecated
    public void sendCommand(int cmd, byte[] data) {
        if (camera.isConnected()) {
            TGLog.i(TAG, "[send] ");
            camera.sendIOCtrl(cmd, data);
        } else {
            TGLog.i(TAG, "[send] not connected.");
        }
    }

    /**
     * Only type 1 is parsed and its cmd and err logged; every other type passes through without
     * effect here.
     */
    public final void handleCameraIoCommand(int type, byte[] arrayOfByte) {
        TGLog.i(TAG, "[handleCameraIoCommand]  %x", type);
        //IOTYPE_USER_IPCAM_ERROR_RESP
        if (1 == type) {
            AVIOCTRLDEFs.Tcis_ErrorResp param = new AVIOCTRLDEFs.Tcis_ErrorResp(arrayOfByte);
            TGLog.i(TAG, "[handleCameraIoCommand] [ERROR] cmd %x", param.cmd);
            TGLog.i(TAG, "[handleCameraIoCommand] [ERROR] err " + param.err);
        }
    }

    public final void handleCameraConnectStatusUpdate(int states) {
        printStatus(states);
        // Returning here also skips the switch, so no retry is scheduled for this state either.
        if (!this.transportMedia && states == Camera.SESSION_TIME_OUT) {
            TGLog.i(TAG, "[handleCameraConnectStatusUpdate] ignore SESSION_TIME_OUT , because not media transport.");
            return;
        }
        // Listeners always see the raw state before any action below, including the states that
        // then trigger a retry or a password refresh.
        for (OnICameraListener l : onICameraListeners) {
            l.receiveUpdateConnectStates(states);
        }

        switch (states) {
            case Camera.CONNECTION_STATE_CONNECTING: {
                TGLog.i(TAG, "[handleCameraConnectStatusUpdate] still connecting ...");
                break;
            }
            case Camera.CONNECTION_STATE_CONNECTED: {
                TGLog.i(TAG, "[handleCameraConnectStatusUpdate] successful connected ...");
                // Resetting on success lets the strategy count the next run of failures from the
                // beginning.
                if (reconnectionStrategy != null) {
                    reconnectionStrategy.reset();
                }
                break;
            }
            case Camera.CONNECTION_STATE_WRONG_PASSWORD: {
                TGLog.i(TAG, "[handleCameraConnectStatusUpdate] wrong password ...");
                // 更新密码, 重发密码.
                refreshDevicePassword();
                break;
            }
            case Camera.SESSION_TIME_OUT_FIXED: {
                TGLog.i(TAG, "[handleCameraConnectStatusUpdate] session resume again");
                if (reconnectionStrategy != null) {
                    reconnectionStrategy.reset();
                }
                // Listeners get two updates for this case, first SESSION_TIME_OUT_FIXED above and
                // then a synthetic CONNECTED, so code that only handles CONNECTED still sees the
                // session resume.
                for (OnICameraListener l : onICameraListeners) {
                    l.receiveUpdateConnectStates(Camera.CONNECTION_STATE_CONNECTED);
                }
                break;
            }
            default: {
                // Every state without its own case lands here, including NONE, DISCONNECTED,
                // TIMEOUT and SESSION_TIME_OUT when transportMedia is true; the three checks run
                // in order and any failing one stops the retry.
                if (!connectCalled) {
                    TGLog.i(TAG, "[handleCameraConnectStatusUpdate][Need-Retry] user not call connect() before.");
                    return;
                }
                if (!autoConnect) {
                    TGLog.i(TAG, "[handleCameraConnectStatusUpdate][Need-Retry] autoConnect is disabled.");
                    return;
                }
                if (reconnectionStrategy == null) {
                    TGLog.i(TAG, "[handleCameraConnectStatusUpdate][Need-Retry] strategy is null.");
                    return;
                }
                // If delay() returned 3000, connect(false) would run on the main thread 3 s later;
                // a further failure state then comes back here, repeating until shouldReconnect
                // returns false.
                if (reconnectionStrategy.shouldReconnect()) {
                    TGLog.i(TAG, "[handleCameraConnectStatusUpdate][Retry] retry in " + reconnectionStrategy.delay() + " ms");
                    // Clearing first means several failure states inside one delay leave a single
                    // pending retry rather than a stack of them.
                    connectRetryHandler.removeCallbacksAndMessages(null);
                    connectRetryHandler.postDelayed(() -> {
                        connect(false);
                    }, reconnectionStrategy.delay());
                } else {
                    TGLog.i(TAG, "[handleCameraConnectStatusUpdate][Retry] no more retry told by strategy. " + reconnectionStrategy);
                }
                break;
            }
        }
    }

    /**
     * Fetches the device record by id; on success, updates the shared Device and pushes its
     * password and uuid to the camera before asking it to resend the password. Failures are only
     * logged and nothing retries here, though another wrong-password state would start a new
     * request.
     */
    public final void refreshDevicePassword() {
        TGLog.i(TAG, "[refreshDevicePassword] ");
        DeviceBasicQuery.requestPassword(device.getId()).subscribe(new Observer<RxResponse<Device>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RxResponse<Device> response) {
                // A null response, an unsuccessful one and one without content are all treated as
                // failure.
                if (response == null || !response.isSuccess || response.content == null) {
                    TGLog.i(TAG, "[refreshDevicePassword][onNext] failed to request password.");
                    if (response != null) {
                        TGLog.i(TAG, "[refreshDevicePassword][onNext] error: " + response.errorMsg);
                    }
                    return;
                }

                TGLog.i(TAG, "[refreshDevicePassword][onNext] before after update = " + device);
                // The Device updated here is the same instance passed to the constructor, so the
                // password and uuid read on the next lines come from the fetched record.
                device.copy(response.content);
                TGLog.i(TAG, "[refreshDevicePassword][onNext] device after update = " + device);
                TGLog.i(TAG, "[refreshDevicePassword][onNext] re-send password to camera");
                camera.disableLanSearch(device.getPassword());
                camera.uid = device.getUuid();
                camera.reSendPwd();
            }

            @Override
            public void onError(Throwable e) {
                TGLog.i(TAG, "[refreshDevicePassword][onError] error: " + Log.getStackTraceString(e));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Logging only: maps each known state to its name and logs unknown values with their number;
     * handleCameraConnectStatusUpdate calls it before any filtering, so even ignored states show
     * up in the log.
     */
    public static void printStatus(int states) {
        switch (states) {
            case Camera.CONNECTION_STATE_NONE: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== CONNECTION_STATE_NONE");
                break;
            }
            case Camera.CONNECTION_STATE_CONNECTING: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== CONNECTION_STATE_CONNECTING");
                break;
            }
            case Camera.CONNECTION_STATE_CONNECTED: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== CONNECTION_STATE_CONNECTED");
                break;
            }
            case Camera.CONNECTION_STATE_DISCONNECTED: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== CONNECTION_STATE_DISCONNECTED");
                break;
            }
            case Camera.CONNECTION_STATE_UNKNOWN_DEVICE: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== CONNECTION_STATE_UNKNOWN_DEVICE");
                break;
            }
            case Camera.CONNECTION_STATE_WRONG_PASSWORD: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== CONNECTION_STATE_WRONG_PASSWORD");
                break;
            }
            case Camera.CONNECTION_STATE_TIMEOUT: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== CONNECTION_STATE_TIMEOUT");
                break;
            }
            case Camera.CONNECTION_STATE_UNSUPPORTED: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== CONNECTION_STATE_UNSUPPORTED");
                break;
            }
            case Camera.CONNECTION_STATE_CONNECT_FAILED: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== CONNECTION_STATE_CONNECT_FAILED");
                break;
            }
            case Camera.CONNECTION_STATE_SESSION_TIMEOUT: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== CONNECTION_STATE_SESSION_TIMEOUT");
                break;
            }
            case Camera.CONNECTION_STATE_SESSION_CONNECTED: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== CONNECTION_STATE_SESSION_CONNECTED");
                break;
            }
            case Camera.CONNECTION_STATE_SESSION_CLOSED_TIMEOUT: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== CONNECTION_STATE_SESSION_CLOSED_TIMEOUT");
                break;
            }
            case Camera.SESSION_TIME_OUT: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== SESSION_TIME_OUT");
                break;
            }
            case Camera.SESSION_TIME_OUT_FIXED: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== SESSION_TIME_OUT_FIXED");
                break;
            }
            default: {
                TGLog.i(TAG, "[receiveUpdateConnectStates] ============== UNKNOWN_STATUS = " + states);
                break;
            }
        }
    }
}
