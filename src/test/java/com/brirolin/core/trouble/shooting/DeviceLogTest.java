/*
 * Checks the help panel's device-log pull from start to finish. A good pull replaces
 * device_log.log with exactly the camera's log, and the next media capture carries that file
 * inside the archive it uploads to the backend. A pull from a stopped camera shows a failure tip
 * with code -1 and leaves the file untouched. setUp makes the phone look as if it is on Wi-Fi with
 * its gateway on this machine, reroutes the device port to the camera, and seeds the file with
 * known text, so an overwrite and a kept file can both be told apart. tearDown restores the proxy
 * selector and stops both servers.
 */
package com.brirolin.core.trouble.shooting;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.HomeActivity;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The panel's "device_logging" pulls the camera's log over HTTP (gateway:20202/getlog) into
 * files/device_log.log. The phone's gateway is 127.0.0.1; the app's fixed port 20202 is reached
 * through a proxy selector that sends it to the camera stand-in's free HTTP port.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLogTest {

    private BackendServer backend;
    private CameraDevice camera;
    /**
     * Holds the JVM-wide default proxy selector from before the device port was rerouted; tearDown
     * sets it back so the rerouting does not reach later tests in the same JVM.
     */
    private ProxySelector saved;
    private File logFile;
    /**
     * Set by pullLogs, so the capture test keeps tapping on the same Home screen whose panel is
     * already open.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        backend = Stage.signedIn("devlog@x.com");
        camera = new CameraDevice("CAMLOG000049", "admin");
        // httpPort() below reads back the HTTP port this start picks, so nothing here depends on a
        // fixed number.
        camera.lan.start(0, 0);
        // the phone is on the camera's Wi-Fi (its AP)
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network gets the Wi-Fi transport, so a check of the ConnectivityManager's
        // capabilities reports Wi-Fi rather than no link.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // the camera AP's gateway: this machine (127.0.0.1, low byte first)
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Saved before routeDevicePortTo changes the default; saved any later, tearDown would put
        // back the rerouting selector.
        saved = ProxySelector.getDefault();
        Stage.routeDevicePortTo(camera.lan.httpPort());
        logFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "device_log.log");
        // Seeded text: the success test expects it gone, and the failure test expects it still
        // there byte for byte.
        Files.write(logFile.toPath(), "earlier log".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws Exception {
        ProxySelector.setDefault(saved);
        camera.stop();
        backend.stop();
    }

    /** Opens the panel on Home, taps "device_logging" and returns the toast that follows. */
    private String pullLogs() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(com.brirolin.ai.iot.client.sample.R.id.help).performClick();
        // Cleared after the panel opens, so only a toast raised by the device-log tap can end the
        // wait below.
        ShadowToast.reset();
        home.findViewById(R.id.device_logging).performClick();
        // The toast comes only after the HTTP fetch ends, so it is polled for up to 10 s, and the
        // test fails if none shows.
        assertTrue(Stage.await(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void panelPullsTheCameraLogIntoTheFileTheNextCaptureUploads() throws Exception {
        assertEquals("拉取日志成功，请及时上报", pullLogs());
        String log = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        // A line from the camera's own log, with its id, shows the text came from the camera; the
        // equality next shows the seeded text was replaced, not appended to.
        assertTrue(log, log.contains("[CAMLOG000049] LAN: discovery on udp"));
        assertEquals(camera.logText(), log);

        // the next media capture puts it into the archive it uploads
        home.findViewById(R.id.media_capture).performClick();
        // Stopping the capture is what builds and uploads the archive; its result dialog is
        // awaited with the three-argument form, under which the looper clock also moves.
        home.findViewById(R.id.stop_capture_media).performClick();
        assertTrue(Stage.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 15000, 100));
        String msg = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The archive's label is the fourth line of the dialog text: for "\nX\n\nlogs/L" the split
        // gives "", "X", "", "logs/L", so the key read is applog/logs/L.zip.
        byte[] zip = backend.state.getObject("applog/" + msg.split("\n")[3].trim() + ".zip");
        // The dialog text is the failure message, so a missing object shows which label was looked
        // up.
        assertNotNull(msg, zip);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Matched by suffix because the entry may sit under a folder inside the archive;
                // the first match ends the test.
                if (e.getName().endsWith("device_log.log")) {
                    assertEquals(log, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        // Reached only when no entry name ends in device_log.log.
        throw new AssertionError("no device_log.log in the uploaded capture");
    }

    @Test
    public void unreachableCameraIsReportedAndKeepsTheEarlierLog() throws Exception {
        // Stopped before the pull, so the HTTP fetch to the rerouted port fails.
        camera.stop();
        String tip = pullLogs();
        // Only the prefix carrying code -1 is fixed; the error text after it depends on how the
        // connection failed.
        assertTrue(tip, tip.startsWith("拉取日志失败，代码：-1 错误："));
        // A failed pull must not truncate or rewrite the file that the next capture would upload.
        assertEquals("earlier log", new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8));
    }
}
