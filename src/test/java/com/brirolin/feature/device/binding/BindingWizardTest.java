/*
 * Walks the device-binding wizard against the backend, screen by screen, because Robolectric
 * starts no screen by itself. A plain host activity launches the chain. next() builds whatever the
 * host last started for a result, and back() hands a finished screen's result to the host, which
 * then starts the following screen, so tests alternate next and back. Each test sets up devices
 * and accounts in backend state and checks either where the chain ends (naming then Home, bound by
 * others, unsupported) or what a single screen does (hotspot configuration, QR entry, wired
 * search).
 */
package com.brirolin.feature.device.binding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.activity.ComponentActivity;

import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.ai.iot.client.sample.home.HomeActivity;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.feature.device.binding.configure.DeviceBindingApConfigureActivity;
import com.brirolin.feature.device.binding.qrcode.DeviceBindingQrcodeDistributionActivity;
import com.brirolin.feature.device.binding.search.DeviceBindingWiredSearchActivity;
import com.brirolin.feature.device.binding.type.DeviceBindingTypeDistributionActivity;
import com.brirolin.feature.device.binding.type.BindingDeviceGroup;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;
import com.huawei.hms.hmsscankit.RemoteView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's binding wizard, led by the router from BindingDeviceGroup.launch. */
@RunWith(RobolectricTestRunner.class)
public class BindingWizardTest {

    private BackendServer backend;
    /**
     * Start of the chain; theEntryRoutesByItsConfigurations replaces it with the QR entry screen,
     * so next() reads what that screen started.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "wizard@x.com");
        // A bare ComponentActivity, so every screen the group launches is recorded as started for
        // a result from this host.
        host = Robolectric.buildActivity(ComponentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /** Opens the screen the chain started from the host last; null if none. */
    private Activity next() throws Exception {
        // The condition is never true, so this spends the full 100 ms before the host's latest
        // request is read.
        Stage.await(() -> false, 100);
        ShadowActivity.IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
        // Null when the host has started nothing more since the last call, as when the chain has
        // ended or still waits on a screen.
        if (r == null) return null;
        // The shadow keeps only the intent, so the class is loaded from its component name to
        // build that same screen.
        @SuppressWarnings("unchecked") Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(r.intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(c, r.intent).setup().get();
        // Up to 200 ms for screens that finish on their own, such as prepare with no guide; the
        // caller waits longer for slower ones.
        Stage.await(a::isFinishing, 200);
        return a;
    }

    /** Hands a finished screen's result back to the host, as the system would. */
    private void back(Activity a) {
        // Only a finished screen has set its final result; the message names the screen that is
        // still open.
        assertTrue(a.getClass().getSimpleName() + " still open", a.isFinishing());
        // receiveResult matches the pending request by this intent, which is the one the host
        // started the screen with.
        shadowOf(host).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    /**
     * The bind type picks the route: way_direct leads through prepare and configure, and an
     * unknown type such as way_nfc leads to the unsupported screen.
     */
    private static BindingDeviceGroup group(String type) {
        BindingDeviceGroup g = new BindingDeviceGroup();
        g.setName("Camera");
        g.setBindType(type);
        return g;
    }

    @Test
    public void directBindingBindsNamesAndGoesHome() throws Exception {
        // Arguments are device id, P2P id and password, in the same order as BackendServer's main
        // reads them.
        backend.state.addDevice("CAM0000000W1", "P1", "admin");
        Bundle extra = new Bundle();
        extra.putString("param_device_uuid", "CAM0000000W1");
        group("way_direct").launch(host, extra);
        // Prepare shows no guide on this route and finishes at once.
        back(next());                                   // prepare: no guide, passes
        Activity configure = next();
        // Configure finishes by itself once binding is done, so it gets up to 5 s.
        assertTrue(Stage.await(configure::isFinishing, 5000));
        back(configure);
        // Seeded before the naming screen opens, so the wait below sees it overwritten unless the
        // phone's zone gives this same text.
        backend.state.device("CAM0000000W1").addProperty("tz", "GMT+09:00,Asia/Tokyo");
        Activity name = next();
        assertEquals("DeviceBindingNameConfigureActivity", name.getClass().getSimpleName());
        // Built like the seeded value, two parts joined by a comma; the backend stores a zone only
        // when it contains a comma.
        String tz = DateUtil.getTimeZone() + "," + TimeZone.getDefault().getID(); // the naming screen sets the phone's zone
        assertTrue(Stage.await(() -> tz.equals(backend.state.device("CAM0000000W1").get("tz").getAsString()), 5000));
        ((EditText) name.findViewById(R.id.device_name)).setText("Porch");
        name.findViewById(R.id.next).performClick();
        assertTrue(Stage.await(name::isFinishing, 5000));
        // The typed name reached the backend's device record.
        assertEquals("Porch", backend.state.device("CAM0000000W1").get("device_name").getAsString());
        // Home is started by the naming screen itself, not through the host.
        Intent home = shadowOf(name).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void deviceOfAnotherAccountLeadsToBoundByOthers() throws Exception {
        backend.state.addDevice("CAM0000000W2", "P2", "admin");
        Accounts.signIn(backend, "other@x.com");
        backend.state.bindTo("other@x.com", "CAM0000000W2");
        Accounts.signIn(backend, "wizard@x.com");
        Bundle extra = new Bundle();
        extra.putString("param_device_uuid", "CAM0000000W2");
        group("way_direct").launch(host, extra);
        back(next());
        Activity configure = next();
        assertTrue(Stage.await(configure::isFinishing, 5000));
        back(configure);
        // Binding meets another owner, so the chain shows this screen instead of the naming
        // screen.
        assertEquals("DeviceBindingBoundByOthersActivity", next().getClass().getSimpleName());
    }

    @Test
    public void hotspotConfigureHandsTheCameraTheAppsTokenAndMatchesIt() throws Exception {
        CameraDevice camera = new CameraDevice("CAM0000000W3", "admin");
        // The camera shares the backend state that the app's requests are answered from.
        camera.backend = backend.state;
        camera.start(0);
        camera.lan.start(0, 0); // discovery off the app's port: the Wi-Fi goes by HTTP to the gateway's port 20202
        // Kept so that the finally block can undo the rerouting even when an assertion fails.
        java.net.ProxySelector proxies = java.net.ProxySelector.getDefault();
        Stage.routeDevicePortTo(camera.lan.httpPort());
        try {
            Stage.leaseFromThisMachine(); // the phone and its gateway (the camera)
            Stage.joined("AICAM_CAM0000000W3"); // the phone is on the camera's hotspot
            // The searched identity is the camera's hotspot name; the SSID and password are the
            // home Wi-Fi the camera is to join.
            Intent i = new Intent(RuntimeEnvironment.getApplication(), DeviceBindingApConfigureActivity.class)
                    .putExtra("param_searched_device_identity", "AICAM_CAM0000000W3")
                    .putExtra("param_selected_wifi_ssid", "HomeNet").putExtra("param_selected_wifi_password", "secret1");
            Activity a = Robolectric.buildActivity(DeviceBindingApConfigureActivity.class, i).setup().get();
            // The exchange goes over HTTP to the camera and to the backend, so it gets up to 30 s
            // with the looper clock moving.
            assertTrue(Stage.await(a::isFinishing, 30000, 100));
            // 1 marks a successful bind; 0 is what a missing extra gives.
            assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("param_device_binding_result", 0));
            assertEquals("CAM0000000W3", shadowOf(a).getResultIntent().getStringExtra("param_device_uuid"));
            // The camera received the Wi-Fi name sent to it through the gateway.
            assertEquals("HomeNet", camera.wifiSsid);
        } finally {
            java.net.ProxySelector.setDefault(proxies);
            camera.stop();
        }
    }

    @Test
    public void theEntryRoutesByItsConfigurations() throws Exception {
        backend.state.addDevice("CAM0000000W4", "P4", "admin"); // a camera: the type the backend gives it picks its configuration
        // Granted first, so the QR entry screen can open its scanner without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        RemoteView.inFront("CAM0000000W4"); // the camera's id held to the phone's scanner
        // The QR entry screen becomes the host, so next() reads what it starts after the scan.
        host = Robolectric.buildActivity(DeviceBindingQrcodeDistributionActivity.class).setup().get();
        Activity prepare = next();
        assertEquals("DeviceBindingPrepareActivity", prepare.getClass().getSimpleName());
        RemoteView.inFront("CAM0000000W4"); // read again within a second: ignored, and no loading is left showing
        Stage.await(() -> false, 100);
        // No loading dialog may still be showing after the repeated scan.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Accounts.shown(prepare), Accounts.shown(prepare).contains("让摄像机进入配网模式"));
        host.findViewById(R.id.other_binding_type).performClick();
        // The type list is started without a result, so it is built from the plain next started
        // intent.
        Activity types = Robolectric.buildActivity(DeviceBindingTypeDistributionActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        String shown = Accounts.shown(types);
        // All three other ways of adding a camera are offered.
        assertTrue(shown, shown.contains("设备热点添加") && shown.contains("设备扫码添加") && shown.contains("有线添加"));
    }

    @Test
    public void wiredSearchNotFoundShowsOnlyATip() throws Exception {
        Activity search = Robolectric.buildActivity(DeviceBindingWiredSearchActivity.class).setup().get();
        search.findViewById(R.id.device_not_found).performClick();
        // The tap gives only a toast and opens no dialog.
        assertTrue(ShadowToast.showedToast("没搜到！！！"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownBindTypeShowsUnsupported() throws Exception {
        // No extras: the unknown bind type alone decides the route.
        group("way_nfc").launch(host);
        assertEquals("DeviceBindingUnsupportedActivity", next().getClass().getSimpleName());
    }
}
