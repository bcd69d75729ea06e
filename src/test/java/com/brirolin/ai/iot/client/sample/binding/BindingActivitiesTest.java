package com.brirolin.ai.iot.client.sample.binding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.core.backend.service.http.HttpConfigurations;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sample's binding screens (building a binding configuration, a QR on the phone for the camera to scan, binding directly by device ID) against the backend stand-in, signed in as the app does. */
@RunWith(RobolectricTestRunner.class)
public class BindingActivitiesTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "binder@x.com");
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /**
     * Every fake access point shares one BSSID and a WPA2 capability string; only the SSID
     * differs.
     */
    static ScanResult ap(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "02:00:00:00:00:01";
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return r;
    }

    static void scan(String... ssids) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult[] list = new ScanResult[ssids.length];
        for (int i = 0; i < ssids.length; i++) list[i] = ap(ssids[i]);
        // Replaces the results the configure screen reads; each test here calls it before building
        // that screen.
        shadowOf(wm).setScanResults(Arrays.asList(list));
    }

    /** Picks the scanned "HomeNet" and a password on the configure screen; returns its result. */
    static Intent configure(Activity a) throws Exception {
        return configure(a, "secret1");
    }

    static Intent configure(Activity a, String password) throws Exception {
        RecyclerView list = a.findViewById(R.id.wifi_list);
        // The list fills asynchronously, so wait up to 3 s; measure and layout then give the
        // RecyclerView a 1080x1920 size so it binds view holders, without which
        // findViewHolderForAdapterPosition returns null.
        assertTrue(Stage.await(() -> list.getAdapter().getItemCount() > 0, 3000));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // With scan("HomeNet", "AICAM_123456") two results go in and one row comes out.
        assertEquals(1, list.getAdapter().getItemCount());   // the device's own AP is left out
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((EditText) a.findViewById(R.id.wifi_pwd)).setText(password);
        a.findViewById(R.id.next).performClick();
        // The screen finishes once the tap's work is done, leaving RESULT_OK and an intent
        // carrying CONFIG.
        assertTrue(Stage.await(a::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void configurationFromScannedWifiIsReturned() throws Exception {
        scan("HomeNet", "AICAM_123456");
        Activity a = Robolectric.buildActivity(BindingConfigureActivity.class).setup().get();
        // CONFIG holds four newline-separated fields: index 1 the SSID, 2 the password as typed, 3
        // the signed-in user's id; field 0 is not checked here.
        String[] config = configure(a).getStringExtra(BindingConfigureActivity.CONFIG).split("\n");
        assertEquals(4, config.length);
        assertEquals("HomeNet", config[1]);
        assertEquals("secret1", config[2]);
        assertEquals(String.valueOf(HttpConfigurations.getInstance().userId()), config[3]);

        // A password's own spaces are kept.
        Activity spaced = Robolectric.buildActivity(BindingConfigureActivity.class).setup().get();
        assertEquals(" secret1 ", configure(spaced, " secret1 ").getStringExtra(BindingConfigureActivity.CONFIG).split("\n")[2]);
    }

    @Test
    public void emptySsidIsRefused() throws Exception {
        Activity a = Robolectric.buildActivity(BindingConfigureActivity.class).setup().get();
        // Tapping next with no network chosen shows a toast and keeps the screen open.
        a.findViewById(R.id.next).performClick();
        assertEquals("Empty SSID", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void qrShownOnPhoneIsReadByTheCameraAndThePollReportsBound() throws Exception {
        CameraDevice camera = new CameraDevice("CAMQR0000001", "admin");
        camera.backend = backend.state;
        scan("HomeNet");
        Activity qr = Robolectric.buildActivity(BindingQrcodeActivity.class).setup().get();
        // The QR screen starts the configure screen for a result itself; the test builds that
        // screen from the same request and feeds its result back with receiveResult, as the
        // system's round trip would.
        Intent req = shadowOf(qr).getNextStartedActivityForResult().intent;
        Intent config = configure(Robolectric.buildActivity(BindingConfigureActivity.class, req).setup().get());
        shadowOf(qr).receiveResult(req, Activity.RESULT_OK, config);

        // The QR image must encode exactly the CONFIG string returned.
        String content = Stage.qrShownIn(qr.findViewById(R.id.qr_code_iv));
        assertEquals(config.getStringExtra(BindingConfigureActivity.CONFIG), content);

        camera.provision(content);
        assertTrue(Stage.await(() -> backend.state.device("CAMQR0000001") != null, 5000));
        qr.findViewById(R.id.query_matching).performClick();
        assertTrue(Stage.await(() -> dialogText().contains("绑定成功： 设备ID=CAMQR0000001"), 5000));
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        // An empty string when nothing is showing lets Stage.await keep polling.
        if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    @Test
    public void bindsDirectlyById() throws Exception {
        backend.state.addDevice("CAM0000000B1", "P1", "admin");
        Activity a = Robolectric.buildActivity(BindingDirectlyActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.device_id_et)).setText("CAM0000000B1");
        a.findViewById(R.id.next).performClick();
        assertTrue(Stage.await(a::isFinishing, 5000));
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("摄像头-" + DateUtil.getTodayDate(), backend.state.device("CAM0000000B1").get("device_name").getAsString());
    }

    @Test
    public void unknownDeviceIdGivesTheBackendError() throws Exception {
        Activity a = Robolectric.buildActivity(BindingDirectlyActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.device_id_et)).setText("abc");
        a.findViewById(R.id.next).performClick();
        // Waits for any toast with the failure prefix, then checks the full text, which carries
        // the backend's code and message.
        assertTrue(Stage.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("绑定失败"), 5000));
        assertEquals("绑定失败: code = 10404 , msg = device not found", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
