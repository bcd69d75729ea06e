package com.brirolin.ai.iot.client.sample.play;

import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.ai.iot.client.sample.settings.DeviceInstructActivityTest;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** The SD-card record list of today from the camera stand-in, the first record played. */
@RunWith(RobolectricTestRunner.class)
public class DevicePlaybackActivityTest {

    private BackendServer backend;
    private CameraDevice camera;
    private ActivityController<DevicePlaybackActivity> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        camera.stop();
        backend.stop();
    }

    @Test
    public void listsTodaysRecordsAndPlaysTheFirst() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "sd@x.com");
        camera = Stage.camera(backend, "sd@x.com", "CAM000000009");
        controller = DeviceInstructActivityTest.launched(DevicePlaybackActivity.class, h -> DevicePlaybackActivity.Companion.launch(h, "CAM000000009"));
        DevicePlaybackActivity a = controller.get();
        assertTrue(Stage.await(() -> ShadowDialog.getLatestDialog() != null && Accounts.shownDialog().contains("2 条"), 15000));
        String shown = Accounts.shown(a);
        assertTrue(shown, shown.contains("08:00:00") && shown.contains("20:00:00 --  移动"));
        assertTrue(Stage.await(() -> camera.logText().contains("playback from"), 8000));
    }
}
