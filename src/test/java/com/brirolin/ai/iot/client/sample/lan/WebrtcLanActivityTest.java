package com.brirolin.ai.iot.client.sample.lan;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.camera.webrtc.WebrtcCamera;
import com.brirolin.module.socket.SocketIoManager;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;
import com.brirolin.stubs.camera.CameraLan;
import com.brirolin.stubs.camera.CameraRtc;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebrtcLanActivity finds the camera stand-in on the LAN and previews it over local WebRTC (signalling on ws://ip:3576). */
@RunWith(RobolectricTestRunner.class)
public class WebrtcLanActivityTest {

    private CameraDevice camera;
    private BackendServer backend;
    private ShadowWifiManager wifi;
    private ActivityController<WebrtcLanActivity> screen;

    @Before
    public void setUp() {
        wifi = shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // the phone's Wi-Fi address: this machine (127.0.0.1, low byte first)
        wifi.setDhcpInfo(dhcp);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) screen.pause().stop().destroy();
        if (camera != null) camera.stop();
        if (backend != null) backend.stop();
    }

    /** A camera on the LAN; LAN discovery gives the app no password, so it sends none and the camera has none. */
    private void cameraOnTheLan(String id, boolean webrtc) throws Exception {
        camera = new CameraDevice(id, "");
        camera.start(0);
        camera.lan.start(CameraLan.UDP_PORT, 0);
        if (webrtc) camera.rtc.start(CameraRtc.WS_PORT);
    }

    /** Taps the preview and waits until the camera, reached over the given transport, streams live video. */
    private void previewStreamsOver(Class<? extends Camera> transport, String id) throws Exception {
        screen = Robolectric.buildActivity(WebrtcLanActivity.class).setup();
        screen.get().binding.showDeviceLive.performClick();
        assertTrue(camera.logText(), LanConnectTest.await(() -> {
            Camera c = CameraHub.getInstance().getCamera(id);
            return transport.isInstance(c) && c.isConnected() && camera.logText().contains("live video started");
        }, 10000));
    }

    @Test
    public void previewOnTheDeviceHotspotRunsOverLocalWebrtc() throws Exception {
        cameraOnTheLan("CAMRTC000044", true);
        Stage.joined("AICAM_CAMRTC000044");
        previewStreamsOver(WebrtcCamera.class, "CAMRTC000044");
        assertTrue(camera.logText().contains("webrtc call"));
    }

    /** Only a discovery reply naming tgwebrtc switches to WebRTC; another device is previewed over PPCS, with no local websocket. */
    @Test
    public void aDeviceWithoutWebrtcIsPreviewedOverPpcs() throws Exception {
        cameraOnTheLan("CAMRTC000045", false);
        Stage.joined("AICAM_CAMRTC000045");
        previewStreamsOver(Cs2Camera.class, "CAMRTC000045");
        assertNull(SocketIoManager.localConnection);
    }

    /** Off the device hotspot, a device found by UDP is offered only once the backend gives its connection info. */
    @Test
    public void onASharedLanOnlyADeviceOfTheAccountIsOffered() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "rtc@x.com");
        backend.state.addDevice("CAMRTC000046", "CAMRTC000046", "");
        cameraOnTheLan("CAMRTC000046", false);
        Stage.joined("home");
        screen = Robolectric.buildActivity(WebrtcLanActivity.class).setup();
        View preview = screen.get().binding.showDeviceLive;
        assertTrue(LanConnectTest.await(() -> screen.get().getMDevice() != null, 3000));
        Stage.await(() -> false, 1000); // the connection query for a device not bound to the account fails
        assertEquals(View.GONE, preview.getVisibility());

        backend.state.bindTo("rtc@x.com", "CAMRTC000046");
        screen.pause().resume(); // searches again
        assertTrue(LanConnectTest.await(() -> preview.isShown(), 5000));
        assertEquals("预览设备：CAMRTC000046", screen.get().binding.showDeviceLive.getText().toString());
    }
}
