package com.brirolin.core.device.facade;

import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.core.universal.instructions.LedInstruction;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's own connection code (DeviceFacade -> Cs2Camera -> PPCS) reaching the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectTest {

    private BackendServer backend;
    private CameraDevice camera;
    private DeviceFacade facade;

    @After
    public void tearDown() throws Exception {
        if (facade != null) facade.disconnect();
        if (camera != null) camera.stop();
        if (backend != null) backend.stop();
    }

    @Test
    public void connectsAndReadsBackWhatItSet() throws Exception {
        long t0 = System.currentTimeMillis();
        backend = Stage.backend();
        Accounts.signIn(backend, "cam@x.com");
        System.out.println("T-signed " + (System.currentTimeMillis() - t0));
        backend.state.addDevice("CAM000000001", "P2PCAM000001", "pw1");
        backend.state.bindTo("cam@x.com", "CAM000000001");
        camera = new CameraDevice("CAM000000001", "pw1");
        camera.p2pId = "P2PCAM000001";
        camera.backend = backend.state;
        camera.start(0);

        System.out.println("T-connecting " + (System.currentTimeMillis() - t0));
        facade = new DeviceFacade("CAM000000001");
        AtomicReference<Status> status = new AtomicReference<>();
        facade.observeConnectStatus(s -> status.set(s.getStatus()));
        facade.connect();
        assertTrue("status " + status.get(), Stage.await(() -> facade.connected(), 15000));
        assertEquals(Status.SUCCESS, status.get());

        System.out.println("T-connected " + (System.currentTimeMillis() - t0));
        LedInstruction led = new LedInstruction(facade);
        AtomicReference<Object> set = new AtomicReference<>();
        led.update(true, ret -> set.set(ret.getSuccess()));
        assertTrue(Stage.await(() -> set.get() != null, 5000));
        assertEquals(true, set.get());
        AtomicReference<Object> got = new AtomicReference<>();
        led.current(resp -> got.set(resp.getSuccess() ? resp.getData() : resp.getMessage()));
        assertTrue(Stage.await(() -> got.get() != null, 5000));
        assertEquals(true, got.get());
        java.util.concurrent.atomic.AtomicInteger v = new java.util.concurrent.atomic.AtomicInteger(), a = new java.util.concurrent.atomic.AtomicInteger();
        com.tg.app.camera.Camera cam = facade.getCameraDoNotUseMe();
        cam.registerCameraAVListener(new com.tg.data.media.OnICameraAVListener() {
            public void receiveVideoData(com.tg.data.http.entity.AVFrames f) { if (f.getMediaCodec() == 78) v.incrementAndGet(); }
            public void receiveAudioData(com.tg.data.http.entity.AVFrames f) { a.incrementAndGet(); }
            public void receiveSubVideoData(com.tg.data.http.entity.AVFrames f) { }
        });
        org.robolectric.shadows.ShadowLog.stream = System.out;
        cam.startShow();
        Stage.await(() -> v.get() > 2, 5000);
        org.robolectric.shadows.ShadowLog.stream = null;
        cam.startSpeaking();
        for (int i = 0; i < 5; i++) cam.sendAudioData(new byte[640], 0);
        Stage.await(() -> camera.talkBytes.get() > 0, 3000);
        System.out.println("MEDIA video " + v.get() + " audio " + a.get() + " talk " + camera.talkBytes.get());
        System.out.println("T-end " + (System.currentTimeMillis() - t0));
    }
}
