/*
 * Drives the device-command screens in LAN mode against a CameraDevice that runs its connection
 * service and a LAN listener on this machine, then reads the answers from dialogs and views. setUp
 * gives the shadowed WifiManager a loopback DHCP address before any screen is opened. Each test
 * must call cameraOnTheLan first, because tearDown stops the camera without a null check. Screens
 * a test opens are kept in the two controller fields so tearDown can pause, stop and destroy them,
 * the raw-command screen before the standard one.
 */
package com.brirolin.ai.iot.client.sample.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.stubs.camera.CameraDevice;
import com.brirolin.stubs.camera.CameraLan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Standard and raw device commands in LAN mode (launchLanMode): the command screens find the camera stand-in by UDP discovery and reach it by PPCS, no backend. */
@RunWith(RobolectricTestRunner.class)
public class LanInstructTest {

    /**
     * Set by cameraOnTheLan; tearDown assumes it is non-null.
     */
    private CameraDevice camera;
    /**
     * Controllers for the standard and raw-command screens; either stays null when a test never
     * opens that screen, and tearDown then skips it.
     */
    private ActivityController<?> standard, custom;

    @Before
    public void setUp() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // the phone's Wi-Fi address: this machine (127.0.0.1, low byte first)
        // Installed in @Before, so the address is in place before the test opens any screen.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    @After
    public void tearDown() {
        if (custom != null) custom.pause().stop().destroy();
        if (standard != null) standard.pause().stop().destroy();
        camera.stop();
    }

    /**
     * Starts the camera, then its LAN listener on CameraLan.UDP_PORT, the port the screens'
     * discovery search reaches.
     */
    private void cameraOnTheLan(String id) throws Exception {
        camera = new CameraDevice(id, "admin");
        camera.start(0);
        camera.lan.start(CameraLan.UDP_PORT, 0);
    }

    private DeviceInstructActivity openLan(String id) {
        // Launches DeviceInstructActivity through launchLanMode using the shared helper, and keeps
        // the controller in standard so tearDown destroys it.
        ActivityController<DeviceInstructActivity> c = DeviceInstructActivityTest.launched(DeviceInstructActivity.class, h -> DeviceInstructActivity.Companion.launchLanMode(h, id, 0));
        standard = c;
        return c.get();
    }

    /**
     * Taps a command row and waits up to 8 s for a new dialog whose text contains the close label.
     * It returns that dialog's text and dismisses it, so the next call sees a different latest
     * dialog.
     */
    private static String command(Activity a, String name) throws Exception {
        // Remembered so the wait below ignores a dialog that was already showing before the tap.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        DeviceInstructActivityTest.tap(a, name);
        assertTrue(name, Stage.await(() -> ShadowDialog.getLatestDialog() != before && Accounts.shownDialog().contains("关闭"), 8000));
        String text = Accounts.shownDialog();
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    @Test
    public void lanCommandScreensSendCommandsAndShowTheAnswers() throws Exception {
        cameraOnTheLan("CAMLAN000034");
        DeviceInstructActivity a = openLan("CAMLAN000034");
        // Waits up to 15 s for the command list to become visible.
        assertTrue(Stage.await(() -> a.findViewById(R.id.list).getVisibility() == View.VISIBLE, 15000));
        // A notice dialog follows. It is dismissed here, because command() would otherwise take it
        // as the latest dialog.
        assertTrue(Stage.await(() -> ShadowDialog.getLatestDialog() != null && Accounts.shownDialog().contains("注意"), 5000));
        ShadowDialog.getLatestDialog().dismiss();
        // Opens the status-light group so its command rows can be tapped.
        DeviceInstructActivityTest.tap(a, "状态灯");
        assertTrue(command(a, "状态灯-关闭").contains("成功"));
        // The query reads back the state the previous command switched off, so the answer contains
        // false.
        assertTrue(command(a, "状态灯-查询状态").contains("false"));

        a.findViewById(R.id.customize).performClick(); // the raw-command screen opens in LAN mode too
        // The started intent is taken from the shadow and built by hand below, carrying the same
        // extras.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("PARAM_LAN_MODE", false));
        custom = Robolectric.buildActivity(DeviceInstructCustomizeActivity.class, next).setup();
        Activity b = (Activity) custom.get();
        assertTrue(Stage.await(() -> b.findViewById(R.id.real_layout).getVisibility() == View.VISIBLE, 15000));
        ((EditText) b.findViewById(R.id.instruct_id)).setText("0424"); // 1060: LED state, as the standard screen just set it
        b.findViewById(R.id.send).performClick();
        TextView result = b.findViewById(R.id.result);
        // The four zero bytes match the light having been switched off by the standard screen
        // above.
        assertTrue(Stage.await(() -> result.getText().toString().contains("00 00 00 00"), 8000));
    }

    /** Only a reply whose serial is the screen's device is taken; another device's reply ends the search unreported. */
    @Test
    public void anotherDeviceAnsweringTheSearchIsNotConnected() throws Exception {
        cameraOnTheLan("CAMLAN000099");
        // The camera answers discovery with a serial different from the one the screen was opened
        // for.
        DeviceInstructActivity a = openLan("CAMLAN000035");
        Stage.await(() -> false, 1000); // the search gets the other device's reply
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // past the 20 s search timeout
        Stage.await(() -> false, 300);
        // The loading view is still shown, so the screen never went on to its command list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.loading).getVisibility());
        // The camera's log confirms that no session was opened, and the whole log becomes the
        // failure message.
        assertFalse(camera.logText(), camera.logText().contains("session from"));
    }
}
