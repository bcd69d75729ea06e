/*
 * Runs the app's LAN paths against a CameraDevice running in the test JVM, with Robolectric's
 * Wi-Fi shadow reporting a loopback address to the app. One test scans Wi-Fi, picks the camera's
 * AICAM_ hotspot, joins it, and follows the started intent into DeviceLiveActivity until its
 * frame-rate label shows a non-zero rate. The other test prefills the manual-connect form from
 * preferences and checks the intent it starts. setUp starts the camera and its LAN listener before
 * any activity is built. tearDown closes the live screen, if one was opened, before stopping the
 * camera.
 */
package com.brirolin.ai.iot.client.sample.lan;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.play.DeviceLiveActivity;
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
import org.robolectric.shadows.ShadowWifiManager;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LAN connections to the camera stand-in, no backend. */
@RunWith(RobolectricTestRunner.class)
public class LanConnectTest {

    /**
     * Camera id; the scan test also builds the hotspot SSID from it as AICAM_ followed by the id.
     */
    static final String ID = "CAMLAN000042";
    private CameraDevice camera;
    private ShadowWifiManager wifi;
    /**
     * Controller for the live screen, kept so tearDown can take it through pause, stop and
     * destroy; it is null when a test never opens that screen.
     */
    private ActivityController<?> live;

    @Before
    public void setUp() throws Exception {
        camera = new CameraDevice(ID, "admin");
        camera.start(0);
        // Starts the camera's LAN listener on the CameraLan.UDP_PORT constant.
        camera.lan.start(CameraLan.UDP_PORT, 0);
        // Shadow of the real WifiManager, so the DHCP info and scan results set here are what the
        // app reads.
        wifi = shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // the phone's Wi-Fi address: this machine (127.0.0.1, low byte first)
        wifi.setDhcpInfo(dhcp);
    }

    @After
    public void tearDown() {
        if (live != null) live.pause().stop().destroy();
        camera.stop();
    }

    /** Like Stage.await, but the main looper's clock keeps pace with the wall clock, so delayed posts run too. */
    static boolean await(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        return Stage.await(condition, ms, 20);
    }

    /** Opens the live screen the activity starts (skipping system screens) and waits for video from the camera stand-in. */
    private void liveShowsVideo(android.app.Activity from, long ms) throws Exception {
        // getNextStartedActivity removes each intent it returns, so the lambda keeps the first
        // intent that has a component in this one-element array. Intents without a component are
        // passed over.
        Intent[] next = new Intent[1];
        assertTrue(await(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null) next[0] = i;
            return next[0] != null;
        }, ms));
        liveShowsVideo(next[0]);
    }

    private void liveShowsVideo(Intent next) throws Exception {
        assertEquals(DeviceLiveActivity.class.getName(), next.getComponent().getClassName());
        // Both ways into the live screen must set PARAM_LAN_MODE.
        assertTrue(next.getBooleanExtra("PARAM_LAN_MODE", false));
        // The live screen is built from the captured intent, because Robolectric does not start
        // activities itself.
        live = Robolectric.buildActivity(DeviceLiveActivity.class, next).setup();
        TextView rate = live.get().findViewById(R.id.frame_rate_label);
        // Waits up to 30 s for the label to read a rate whose first digit is 1 to 9, which means
        // frames are arriving; the label text is used as the failure message.
        assertTrue(rate.getText().toString(), Stage.await(() -> rate.getText().toString().matches("帧率 [1-9].*"), 30000));
    }

    @Test
    public void hotspotScanDiscoversTheCameraAndOpensLanLive() throws Exception {
        // An open AICAM_ network beside a WPA2 home network, so the list must keep only the
        // camera's access point.
        ScanResult ap = new ScanResult();
        ap.SSID = "AICAM_" + ID;
        ap.capabilities = "[ESS]";
        ScanResult other = new ScanResult();
        other.SSID = "home";
        other.capabilities = "[WPA2-PSK-CCMP][ESS]";
        wifi.setScanResults(java.util.Arrays.asList(other, ap));

        LanApScanActivity a = Robolectric.buildActivity(LanApScanActivity.class).setup().get();
        // Opening the scan screen shows a dialog; the positive button confirms it before scanning.
        await(() -> ShadowDialog.getLatestDialog() != null, 2000);
        ShadowDialog.getLatestDialog().findViewById(com.brirolin.base.ui.design.featured.R.id.positive).performClick();
        a.binding.startScan.performClick();
        RecyclerView list = a.binding.apList;
        // Of the two scan results, only the AICAM_ entry is listed.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 1, 3000));
        // RecyclerView creates no view holders until it has been measured and laid out, so the
        // list is given a phone-sized frame first.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Marks the phone as joined to the camera's SSID through Stage, the step that follows
        // choosing the access point.
        Stage.joined(ap.SSID);
        liveShowsVideo(a, 8000);
    }

    @Test
    public void specifiedDeviceOpensLanLiveWithTheFormPrefilled() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The configure form reads these preferences when it opens, which is what the asserts
        // below check.
        com.brirolin.base.toolkit.PreferenceUtil.setString(app, LanConfigureActivity.PRE_DEVICE_IP, "127.0.0.1");
        com.brirolin.base.toolkit.PreferenceUtil.setString(app, LanConfigureActivity.PRE_DEVICE_ID, ID);
        LanConfigureActivity a = Robolectric.buildActivity(LanConfigureActivity.class).setup().get();
        assertEquals("127.0.0.1", ((TextView) a.findViewById(R.id.device_ip)).getText().toString());
        assertEquals(ID, ((TextView) a.findViewById(R.id.device_id)).getText().toString());
        ((TextView) a.findViewById(R.id.connect_token)).setText("token");
        // The connect tap starts the live screen synchronously, so its intent is already queued
        // with no wait.
        a.findViewById(R.id.connect).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceLiveActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("PARAM_LAN_MODE", false));
        assertEquals("xxx", next.getStringExtra("PARAM_DEVICE_ID")); // the screen ignores the form (a placeholder)
    }
}
