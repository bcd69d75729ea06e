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
        backend = Stage.backend();
        Accounts.signIn(backend, "cam@x.com");
        backend.state.addDevice("CAM000000001", "P2PCAM000001", "pw1");
        backend.state.bindTo("cam@x.com", "CAM000000001");
        camera = new CameraDevice("CAM000000001", "pw1");
        camera.p2pId = "P2PCAM000001";
        camera.backend = backend.state;
        camera.start(0);

        facade = new DeviceFacade("CAM000000001");
        AtomicReference<Status> status = new AtomicReference<>();
        facade.observeConnectStatus(s -> status.set(s.getStatus()));
        facade.connect();
        assertTrue("status " + status.get(), Stage.await(() -> facade.connected(), 15000));
        assertEquals(Status.SUCCESS, status.get());

        LedInstruction led = new LedInstruction(facade);
        AtomicReference<Object> set = new AtomicReference<>();
        led.update(false, ret -> set.set(ret.getSuccess())); // the stand-in's LED starts on
        assertTrue(Stage.await(() -> set.get() != null, 5000));
        assertEquals(true, set.get());
        AtomicReference<Object> got = new AtomicReference<>();
        led.current(resp -> got.set(resp.getSuccess() ? resp.getData() : resp.getMessage()));
        assertTrue(Stage.await(() -> got.get() != null, 5000));
        assertEquals(false, got.get());
    }
}
