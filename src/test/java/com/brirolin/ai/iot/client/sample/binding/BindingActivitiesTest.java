package com.brirolin.ai.iot.client.sample.binding;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21, J25: the sample's binding screens against the backend stand-in, signed in as the app does. */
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
        shadowOf(wm).setScanResults(Arrays.asList(list));
    }

    @Test
    public void configurationFromScannedWifiIsReturned() throws Exception {
        scan("HomeNet", "AICAM_123456");
        Activity a = Robolectric.buildActivity(BindingConfigureActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.wifi_list);
        assertTrue(Stage.await(() -> list.getAdapter().getItemCount() > 0, 3000));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((EditText) a.findViewById(R.id.wifi_pwd)).setText("secret1");
        a.findViewById(R.id.next).performClick();
        assertTrue(Stage.await(a::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String[] config = shadowOf(a).getResultIntent().getStringExtra(BindingConfigureActivity.CONFIG).split("\n");
        System.out.println("CONFIG " + Arrays.toString(config));
        assertEquals("HomeNet", config[1]);
        assertEquals("secret1", config[2]);
    }

    @Test
    public void bindsDirectlyById() throws Exception {
        backend.state.addDevice("CAM0000000B1", "P1", "admin");
        Activity a = Robolectric.buildActivity(BindingDirectlyActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.device_id_et)).setText("CAM0000000B1");
        a.findViewById(R.id.next).performClick();
        assertTrue(Stage.await(a::isFinishing, 5000));
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        System.out.println("DEVICE " + backend.state.device("CAM0000000B1"));
    }
}
