package com.brirolin.ai.iot.client.sample.binding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraBle;
import com.brirolin.stubs.camera.CameraDevice;
import com.inuker.bluetooth.library.ClientManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.ProxySelector;
import java.util.Arrays;

import static com.brirolin.ai.iot.client.sample.binding.BindingActivitiesTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding through the camera's hotspot and over Bluetooth LE, the camera stand-in reporting itself bound. */
@RunWith(RobolectricTestRunner.class)
public class BindingRadioTest {

    private BackendServer backend;
    private CameraDevice camera;
    private ShadowWifiManager wifi;
    private final ProxySelector proxies = ProxySelector.getDefault();

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "radio@x.com");
        wifi = shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
        camera = new CameraDevice("CAMRADIO0001", "admin");
        camera.backend = backend.state;
    }

    @After
    public void tearDown() throws Exception {
        ProxySelector.setDefault(proxies);
        ClientManager.setClient(null);
        camera.stop();
        backend.stop();
    }

    /** Like Stage.await, but the main looper's clock runs five times the wall clock, so delayed posts (retries, 5 s polls) come soon. */
    static boolean await(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        return Stage.await(condition, ms, 100);
    }

    /** Opens screen c and hands it the configuration (scanned "HomeNet", password) from the configure screen it starts. */
    private <T extends Activity> T configured(Class<T> c) throws Exception {
        BindingActivitiesTest.scan("HomeNet", "AICAM_CAMRADIO0001");
        T a = Robolectric.buildActivity(c).setup().get();
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(req, Activity.RESULT_OK,
                BindingActivitiesTest.configure(Robolectric.buildActivity(BindingConfigureActivity.class, req).setup().get()));
        return a;
    }

    private void hotspot(String capabilities) {
        ScanResult ap = BindingActivitiesTest.ap("AICAM_CAMRADIO0001");
        ap.capabilities = capabilities;
        wifi.setScanResults(Arrays.asList(BindingActivitiesTest.ap("HomeNet"), ap));
    }

    private static void tapRow(Activity a, int count) throws Exception {
        a.findViewById(R.id.start_scan).performClick();
        RecyclerView list = a.findViewById(R.id.ap_list);
        assertTrue(await(() -> list.getAdapter().getItemCount() == count, 3000));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void bindsThroughTheCameraHotspot() throws Exception {
        camera.start(0);
        camera.lan.start(0, 0); // discovery off the app's port 7997: no P2P, the Wi-Fi goes by HTTP to the gateway's port 20202
        Stage.routeDevicePortTo(camera.lan.httpPort()); // the gateway's port 20202 is the camera stand-in's free port
        Stage.leaseFromThisMachine(); // the phone's address and its gateway (the camera)
        BindingApScanActivity a = configured(BindingApScanActivity.class);
        hotspot("[ESS]");
        tapRow(a, 1);
        Stage.joined("AICAM_CAMRADIO0001"); // the user joins the hotspot by hand
        assertTrue(dialogText(), await(() -> dialogText().contains("绑定成功： 设备ID=CAMRADIO0001"), 20000));
        assertEquals("HomeNet", camera.wifiSsid);
        assertEquals("secret1", camera.wifiKey);
    }

    @Test
    public void securedHotspotIsRefusedForWantOfItsPassword() throws Exception {
        BindingApScanActivity a = configured(BindingApScanActivity.class);
        hotspot("[WPA2-PSK-CCMP][ESS]");
        tapRow(a, 1);
        assertTrue(ShadowToast.showedToast("发送失败 3, password required!"));
    }

    @Test
    public void bindsOverBluetooth() throws Exception {
        ClientManager.setClient(new CameraBle(camera));
        BindingBluetoothScanActivity a = configured(BindingBluetoothScanActivity.class);
        a.findViewById(R.id.start_scan).performClick(); // Bluetooth is off: the app asks to turn it on
        ShadowDialog.getLatestDialog().findViewById(com.brirolin.base.ui.design.featured.R.id.positive).performClick();
        tapRow(a, 1);
        assertTrue(dialogText(), await(() -> dialogText().contains("绑定成功： 设备ID=CAMRADIO0001"), 15000));
        assertEquals("HomeNet", camera.wifiSsid);
        assertEquals("secret1", camera.wifiKey);
    }
}
