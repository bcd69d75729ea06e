/*
 * Covers the screens opened for a single device. Each test starts from two signed-up accounts,
 * with the owner signed in last and one device bound to it. Screens are opened with the device id
 * in the intent, and the tests wait for texts, toasts or the clipboard to change. Accounts.signIn
 * replaces the configured token, so any screen opened after a switch of account acts as the newly
 * signed-in one. Firmware, SIM and custom-data cases are set up by writing straight into the
 * backend's state.
 */
package com.brirolin.ai.iot.client.sample.home;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.ai.iot.client.sample.DeviceWaterActivity;
import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.firmware.FirmwareUpgradeActivity;
import com.brirolin.ai.iot.client.sample.service.ValueAddedOrderActivity;
import com.brirolin.ai.iot.client.sample.service.ValueAddedPlanActivity;
import com.brirolin.ai.iot.client.sample.service.ValueAddedServiceActivity;
import com.brirolin.ai.iot.client.sample.share.DeviceShareActivity;
import com.brirolin.ai.iot.client.sample.token.InternalSimCardActivity;
import com.brirolin.core.sharing.DeviceSharing;
import com.brirolin.core.value.added.service.ValueAddedService;
import com.brirolin.stubs.backend.BackendServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The screens a Home row opens for one device (share, firmware, services, custom data) and the SIM lookup. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    private static final String ID = "CAM000000001";
    private static final int POSITIVE = com.brirolin.base.ui.design.featured.R.id.positive;
    private BackendServer backend;
    /**
     * The backend's own record of the device; properties added to it, such as a target version or
     * an ICCID, are what the screens later show.
     */
    private JsonObject device;

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
        // The guest signs up first so that it exists as a share target; the owner signs in last,
        // so each test starts with the owner's token.
        Accounts.signIn(backend, "guest@x.com");
        Accounts.signIn(backend, "owner@x.com");
        device = backend.state.addDevice(ID, "P1", "admin");
        backend.state.bindTo("owner@x.com", ID);
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    private static <T extends Activity> T open(Class<T> c) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        i.putExtra("PARAM_DEVICE_ID", ID);
        // setup() runs the activity through create, start and resume, so each screen has begun
        // loading by the time it is returned.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Polls the text of the whole screen for up to 5 s and returns true as soon as it contains
     * text.
     */
    private static boolean shows(Activity a, String text) throws InterruptedException {
        return Stage.await(() -> Accounts.shown(a).contains(text), 5000);
    }

    @Test
    public void sharesByCodeAndAccountAndManagesShares() throws Exception {
        DeviceShareActivity a = open(DeviceShareActivity.class);
        a.findViewById(R.id.create_share_code).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The share code reaches the clipboard asynchronously; after its prefix is seen, the same
        // code must also be shown on the screen.
        assertTrue(Stage.await(() -> cm.hasPrimaryClip() && cm.getPrimaryClip().getItemAt(0).getText().toString().startsWith("SC://"), 5000));
        assertTrue(Accounts.shown(a).contains(cm.getPrimaryClip().getItemAt(0).getText()));

        a.findViewById(R.id.share_by_account).performClick();
        // Accepting this first dialog leads to the dialog with the text field that the next steps
        // fill in.
        ShadowDialog.getLatestDialog().findViewById(POSITIVE).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(com.brirolin.base.ui.design.featured.R.id.edit_text)).setText("nobody@x.com");
        ShadowDialog.getLatestDialog().findViewById(POSITIVE).performClick();
        // The unknown account is refused with an error toast. The latest dialog still has the text
        // field, so the guest's name is typed into it next.
        assertTrue(Stage.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败：10004"), 5000));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(com.brirolin.base.ui.design.featured.R.id.edit_text)).setText("guest@x.com");
        ShadowDialog.getLatestDialog().findViewById(POSITIVE).performClick();
        // This wait is not asserted; the one-second idle after it runs posted main-looper work
        // before the list is read.
        Stage.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(shows(a, "用户 guest@x.com"));
        RecyclerView list = a.findViewById(R.id.share_list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        assertTrue(Stage.await(() -> "取消分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Once the only share is removed, the list must be hidden, not just empty.
        assertTrue(Stage.await(() -> !list.isShown(), 5000));

        // a request from the guest, accepted by the owner
        Accounts.signIn(backend, "guest@x.com");
        AtomicReference<Object> r = new AtomicReference<>();
        DeviceSharing.requestSharing(ID, r::set);
        assertTrue(Stage.await(() -> r.get() != null, 5000));
        Accounts.signIn(backend, "owner@x.com");
        a = open(DeviceShareActivity.class);
        assertTrue(shows(a, "用户 guest@x.com 请求分享"));
        ((RecyclerView) a.findViewById(R.id.share_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.agree).performClick();
        // Copied to an effectively final local, because the lambda below cannot capture the
        // reassigned a.
        Activity b = a;
        // After the request is agreed to, the row must lose its request text and show the plain
        // account entry, which ends at the '|' separator.
        assertTrue(Stage.await(() -> Accounts.shown(b).contains("用户 guest@x.com|") && !Accounts.shown(b).contains("请求分享"), 5000));
    }

    @Test
    public void upgradesFirmwareUntilTheStandInReportsSuccess() throws Exception {
        device.addProperty("target_version", "1.1.0");
        FirmwareUpgradeActivity a = open(FirmwareUpgradeActivity.class);
        assertTrue(shows(a, "当前版本：1.0.0|有新版本：1.1.0|更新说明：Firmware 1.1.0"));
        a.findViewById(R.id.available).performClick();
        assertTrue(Stage.await(() -> "触发成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Advances the main looper by 5 s so that delayed work posted after the trigger runs; the
        // success toast is only expected after that.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(Stage.await(() -> "升级成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(shows(a, "当前版本：1.1.0|已是最新版本！"));
        // Once the device is up to date, the upgrade button is disabled.
        assertFalse(a.findViewById(R.id.available).isEnabled());
    }

    @Test
    public void listsServicesPlansAndOrders() throws Exception {
        AtomicReference<Object> r = new AtomicReference<>();
        // Creates an order through the app's own call before any screen opens, so the order screen
        // has an entry to list.
        ValueAddedService.createOrder(ID, 2, "", "US", r::set);
        assertTrue(Stage.await(() -> r.get() != null, 5000));
        assertTrue(shows(open(ValueAddedServiceActivity.class), "云存储（事件录像）"));
        assertTrue(shows(open(ValueAddedPlanActivity.class), "Cloud storage 30 days|4.99 USD ｜ 30天|套餐ID：2"));
        Activity orders = open(ValueAddedOrderActivity.class);
        assertTrue(shows(orders, "4.99 USD|创建时间："));
        assertTrue(Accounts.shown(orders).contains("待支付"));
    }

    @Test
    public void looksUpASimCardAndReportsAnUnknownOne() throws Exception {
        device.addProperty("iccid", "89860000000000000001");
        // Opened without a device id; the lookup works from the typed number alone.
        InternalSimCardActivity a = Robolectric.buildActivity(InternalSimCardActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.sim_code_edit_text)).setText("89860000000000000001");
        a.findViewById(R.id.sim_query).performClick();
        assertTrue(shows(a, "Sim卡号：89860000000000000001"));
        ((EditText) a.findViewById(R.id.sim_code_edit_text)).setText("000");
        a.findViewById(R.id.sim_query).performClick();
        assertTrue(Stage.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求失败：10404"), 5000));
    }

    @Test
    public void showsTodaysAndThePreviousDaysWaterQuality() throws Exception {
        long now = System.currentTimeMillis();
        backend.state.addCustomData(ID, "water_quality", "{\"ph\":7.1}", now - 1000);
        // One record is a second old and the other 24 h plus one minute old; only the first is
        // expected on the opening view.
        backend.state.addCustomData(ID, "water_quality", "{\"ph\":6.5}", now - 86_400_000L - 60_000L);
        DeviceWaterActivity a = open(DeviceWaterActivity.class);
        assertTrue(shows(a, "{\"ph\":7.1}"));
        // On this screen the share_by_account id belongs to the control that shows the earlier
        // day.
        a.findViewById(R.id.share_by_account).performClick();
        assertTrue(shows(a, "{\"ph\":6.5}"));
    }
}
