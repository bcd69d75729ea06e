/*
 * Plays the camera's SD-card records through the single-channel and three-channel playback
 * screens. Each test creates its own backend, account and camera CAM000000009 before launching.
 * The controller is stored in a wildcard field so tearDown can destroy either screen type.
 */
package com.brirolin.ai.iot.client.sample.play;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.ai.iot.client.sample.play.multi.ThreeChannelDevicePlaybackActivity;
import com.brirolin.ai.iot.client.sample.settings.DeviceInstructActivityTest;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertTrue;

/** The SD-card record list of today from the camera stand-in, the first record played. */
@RunWith(RobolectricTestRunner.class)
public class DevicePlaybackActivityTest {

    private BackendServer backend;
    private CameraDevice camera;
    private ActivityController<?> controller;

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
        ActivityController<DevicePlaybackActivity> c = DeviceInstructActivityTest.launched(DevicePlaybackActivity.class, h -> DevicePlaybackActivity.Companion.launch(h, "CAM000000009"));
        controller = c;
        DevicePlaybackActivity a = c.get();
        // The screen must open a dialog containing "2 条"; the list then has rows at 08:00:00 and
        // 20:00:00, the later one with its label, as the camera reports them.
        assertTrue(Stage.await(() -> ShadowDialog.getLatestDialog() != null && Accounts.shownDialog().contains("2 条"), 15000));
        String shown = Accounts.shown(a);
        assertTrue(shown, shown.contains("08:00:00") && shown.contains("20:00:00 --  移动"));
        // The camera's log showing playback proves that the first record was requested.
        assertTrue(Stage.await(() -> camera.logText().contains("playback from"), 8000));
    }

    /** The three-channel screen queries each date picked, today again after another day included. */
    @Test
    public void threeChannelScreenQueriesEachPickedDate() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "sd@x.com");
        camera = Stage.camera(backend, "sd@x.com", "CAM000000009");
        ActivityController<ThreeChannelDevicePlaybackActivity> c = DeviceInstructActivityTest.launched(ThreeChannelDevicePlaybackActivity.class,
                h -> ThreeChannelDevicePlaybackActivity.Companion.launch(h, "CAM000000009"));
        controller = c;
        // The test treats this toast as the sign that a query finished; the first one is for
        // today.
        assertTrue(Stage.await(() -> ShadowToast.showedToast("点击下方列表项"), 15000));
        // Yesterday first, then today again, so going back to a date already loaded must still
        // start a new query.
        for (int day : new int[]{-1, 0}) {
            // The toast count taken before the pick makes sure the awaited toast is a new one, not
            // the previous one.
            int before = ShadowToast.shownToastCount();
            c.get().findViewById(R.id.date_picker).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Calendar.getInstance uses the default zone, and adding to DAY_OF_MONTH rolls over
            // months, so day -1 on the 1st gives the last day of the previous month.
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DAY_OF_MONTH, day);
            picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            // Confirming with the positive button is what hands the date to the screen.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue("day " + day, Stage.await(() -> ShadowToast.shownToastCount() > before
                    && "点击下方列表项".equals(ShadowToast.getTextOfLatestToast()), 8000));
        }
    }
}
