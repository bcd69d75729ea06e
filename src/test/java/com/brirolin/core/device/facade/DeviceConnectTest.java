/*
 * Connects the app's DeviceFacade to a CameraDevice through the BackendServer, sends real
 * instructions over that connection, and checks that written values read back. connect() is the
 * shared precondition. It signs in, registers and binds the device with the same serial, P2P id
 * and password on both sides, and starts the camera. It then waits up to 15 s for the facade to
 * report connected, with SUCCESS as the last status seen. tearDown disconnects, then stops the
 * camera and the backend, skipping whatever the test never created.
 */
package com.brirolin.core.device.facade;

import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.core.universal.instructions.LedInstruction;
import com.brirolin.core.universal.instructions.OsdInstruction;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

    private void connect() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "cam@x.com");
        backend.state.addDevice("CAM000000001", "P2PCAM000001", "pw1");
        backend.state.bindTo("cam@x.com", "CAM000000001");
        camera = new CameraDevice("CAM000000001", "pw1");
        // Uses the same P2P id the backend record holds, and the camera reads that backend's state
        // directly.
        camera.p2pId = "P2PCAM000001";
        camera.backend = backend.state;
        camera.start(0);

        facade = new DeviceFacade("CAM000000001");
        AtomicReference<Status> status = new AtomicReference<>();
        // The observer is registered before connect() so no status change is missed; only the
        // latest status is kept.
        facade.observeConnectStatus(s -> status.set(s.getStatus()));
        facade.connect();
        // The last status seen becomes the failure message.
        assertTrue("status " + status.get(), Stage.await(() -> facade.connected(), 15000));
        assertEquals(Status.SUCCESS, status.get());
    }

    @Test
    public void connectsAndReadsBackWhatItSet() throws Exception {
        connect();

        LedInstruction led = new LedInstruction(facade);
        // Replies come through callbacks, so results go through an AtomicReference; null means no
        // reply yet.
        AtomicReference<Object> set = new AtomicReference<>();
        led.update(false, ret -> set.set(ret.getSuccess())); // the stand-in's LED starts on
        assertTrue(Stage.await(() -> set.get() != null, 5000));
        assertEquals(true, set.get());
        AtomicReference<Object> got = new AtomicReference<>();
        // Stores the data on success or the message on failure, so a failure shows up in the
        // assertEquals below.
        led.current(resp -> got.set(resp.getSuccess() ? resp.getData() : resp.getMessage()));
        assertTrue(Stage.await(() -> got.get() != null, 5000));
        assertEquals(false, got.get());
    }

    /** OSD text items whose length is not a multiple of four are padded, so the items after them read back whole. */
    @Test
    public void osdTextItemsReadBackWhole() throws Exception {
        connect();
        List<OsdInstruction.OsdItem> items = new ArrayList<>();
        // The 5-byte first item needs 3 bytes of padding to reach 8; xy comes after it, so a wrong
        // offset would corrupt the second item.
        for (String text : new String[]{"abcde", "xy"}) {
            OsdInstruction.OsdItem item = new OsdInstruction.OsdItem();
            // Item ids are 0 and 1, taken from the list size before each add.
            item.setItemId((short) items.size());
            item.setData(text.getBytes());
            // The length is the character count, which equals the byte count for these ASCII
            // texts.
            item.setLen(text.length());
            items.add(item);
        }
        OsdInstruction osd = new OsdInstruction(facade);
        AtomicReference<Object> set = new AtomicReference<>();
        osd.update(0, items, ret -> set.set(ret.getSuccess()));
        assertTrue(Stage.await(() -> set.get() != null, 5000));
        assertEquals(true, set.get());
        AtomicReference<Object> got = new AtomicReference<>();
        osd.current(0, resp -> got.set(resp.getSuccess() ? resp.getData().getItems() : resp.getMessage()));
        assertTrue(Stage.await(() -> got.get() != null, 5000));
        List<String> texts = new ArrayList<>();
        // On success, got holds the returned item list, and each item's text is collected in
        // order.
        for (OsdInstruction.OsdItem item : (List<OsdInstruction.OsdItem>) got.get()) texts.add(item.getText());
        assertEquals(Arrays.asList("abcde", "xy"), texts);
    }
}
