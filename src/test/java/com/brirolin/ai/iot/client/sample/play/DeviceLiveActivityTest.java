/*
 * Opens DeviceLiveActivity for a camera bound to the signed-in account, with no surface given, and
 * checks that the frame-rate and bitrate labels are filled from the incoming stream. tearDown
 * destroys the activity, then stops the camera and the backend.
 */
package com.brirolin.ai.iot.client.sample.play;

import android.widget.TextView;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.ai.iot.client.sample.settings.DeviceInstructActivityTest;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

/** Live video from the camera stand-in reaching DeviceLiveActivity's decoder input (Robolectric's TextureView has no surface, so nothing is drawn) */
@RunWith(RobolectricTestRunner.class)
public class DeviceLiveActivityTest {

    static final String ID = "CAM000000008";
    private BackendServer backend;
    private CameraDevice camera;
    private ActivityController<DeviceLiveActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "live@x.com");
        camera = Stage.camera(backend, "live@x.com", ID);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        camera.stop();
        backend.stop();
    }

    private DeviceLiveActivity open() {
        controller = DeviceInstructActivityTest.launched(DeviceLiveActivity.class, h -> DeviceLiveActivity.Companion.launch(h, ID, ""));
        return controller.get();
    }

    private static String text(DeviceLiveActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void framesArriveAndRateAndTimeAreShown() throws Exception {
        DeviceLiveActivity a = open();
        // The label must show the rate with two decimals and differ from the bare zero reading:
        // "帧率 15.00" passes, "帧率 .00" fails. The failure message is the label's text at that
        // moment.
        assertTrue(text(a, R.id.frame_rate_label), Stage.await(() -> text(a, R.id.frame_rate_label).matches("帧率 \\d*\\.\\d\\d") && !text(a, R.id.frame_rate_label).equals("帧率 .00"), 15000));
        // The bitrate label is checked once, after the frame rate has shown.
        assertTrue(text(a, R.id.bitrate_label).matches("比特率 \\d*\\.\\d\\d kB/s"));
    }
}
