/*
 * Exercises the Home device list against the test backend, which each test seeds with two devices
 * bound to the owner: one named, one marked offline. open builds the screen and waits until the
 * swipe-refresh spinner stops, and settle does the same after an action. Both return the visible
 * text, so assertions can match row fields joined by '|'. Rows are reached through their view
 * holders, and the '+' and row menus through Accounts.tapPopup. Switching accounts with
 * Accounts.signIn changes whose devices the next open lists.
 */
package com.brirolin.ai.iot.client.sample.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.cloud.CloudStorageActivity;
import com.brirolin.core.sharing.DeviceSharing;
import com.brirolin.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device list of a signed-in account and what its rows and "+" menu do. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private BackendServer backend;
    /**
     * The screen under test; set by open or by a test directly, then read by settle and row.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "guest@x.com");
        Accounts.signIn(backend, "owner@x.com");
        // addDevice returns the backend's device record, so properties set on it are what the list
        // reports: a name for the first device, offline for the second.
        backend.state.addDevice("CAM000000001", "P1", "admin").addProperty("device_name", "Kitchen");
        backend.state.addDevice("CAM000000002", "P2", "admin").addProperty("is_online", false);
        backend.state.bindTo("owner@x.com", "CAM000000001");
        backend.state.bindTo("owner@x.com", "CAM000000002");
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    private String open() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A load is done once the refresh indicator stops; reading the texts earlier could catch
        // the list before the response arrives.
        assertTrue(Stage.await(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh)).isRefreshing(), 5000));
        return Accounts.shown(home);
    }

    private String settle() throws Exception {
        // The 300 ms pause lets the action start its reload first; without it the check below
        // could pass before refreshing has even begun.
        Stage.await(() -> false, 300);
        assertTrue(Stage.await(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh)).isRefreshing(), 5000));
        return Accounts.shown(home);
    }

    private View row(int position, int id) {
        RecyclerView list = home.findViewById(R.id.ap_list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void typeInDialog(String text, int button) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(com.brirolin.base.ui.design.featured.R.id.edit_text)).setText(text);
        if (button != 0) d.findViewById(button).performClick();
    }

    @Test
    public void listsDevicesWithStatusAndSearches() throws Exception {
        String shown = open();
        // Texts come in view order, so this checks the row layout: name, id, then 100%. The device
        // without a name shows its id twice.
        assertTrue(shown, shown.contains("Kitchen|CAM000000001|100%|"));
        assertTrue(shown, shown.contains("CAM000000002|CAM000000002|"));
        assertTrue(shown, shown.contains("离线"));
        // Neither device is shared with the signed-in owner, so the shared marker must not appear.
        assertFalse(shown, shown.contains("共享"));

        home.findViewById(R.id.search).performClick();
        typeInDialog("Kit", com.brirolin.base.ui.design.featured.R.id.positive);
        shown = settle();
        // Once "Kit" is searched, the unnamed second device drops out of the list.
        assertTrue(shown, shown.contains("Kitchen") && !shown.contains("CAM000000002"));

        // Position 0 is still Kitchen after the filter; its cloud button starts
        // CloudStorageActivity, which the shadow's queue of started intents shows.
        row(0, R.id.cloud).performClick();
        assertEquals(CloudStorageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadMoreAppendsTheNextPage() throws Exception {
        // Nine more devices make eleven, and CAM000000011 must then be missing from the first
        // load.
        for (int i = 3; i <= 11; i++) {
            backend.state.addDevice(String.format("CAM%09d", i), "P", "admin");
            backend.state.bindTo("owner@x.com", String.format("CAM%09d", i));
        }
        assertFalse(open().contains("CAM000000011"));
        RecyclerView list = home.findViewById(R.id.ap_list);
        // The test treats positions 10 and 11 as the load-more entries after each page: the first
        // click appends the eleventh device, the second finds nothing more and only shows a toast.
        list.findViewHolderForAdapterPosition(10).itemView.performClick();
        assertTrue(settle().contains("CAM000000011"));
        list.findViewHolderForAdapterPosition(11).itemView.performClick();
        settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameShowsTheNewNameAndRefusesAnUnchangedOne() throws Exception {
        open();
        row(0, R.id.more).performClick();
        Accounts.tapPopup("重命名");
        // Submitting the name the device already has is refused with a toast.
        typeInDialog("Kitchen", com.brirolin.base.ui.design.featured.R.id.positive);
        assertEquals("设备名称未改变", ShadowToast.getTextOfLatestToast());

        row(0, R.id.more).performClick();
        Accounts.tapPopup("重命名");
        // Button 0 means type only: a blank name must leave the confirm button disabled.
        typeInDialog(" ", 0);
        assertFalse(ShadowDialog.getLatestDialog().findViewById(com.brirolin.base.ui.design.featured.R.id.positive).isEnabled());
        typeInDialog("Hall", com.brirolin.base.ui.design.featured.R.id.positive);
        Stage.await(() -> "设备名称修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(settle().contains("Hall|CAM000000001"));
    }

    @Test
    public void ownerUnbindsAndGuestQuitsTheShare() throws Exception {
        open();
        // Row 1 is the offline device the owner holds, so this menu entry unbinds it.
        row(1, R.id.more).performClick();
        Accounts.tapPopup("解绑 / 退出分享");
        ShadowDialog.getLatestDialog().findViewById(com.brirolin.base.ui.design.featured.R.id.positive).performClick();
        assertFalse(settle().contains("CAM000000002"));
        assertEquals("设备已成功解绑", ShadowToast.getTextOfLatestToast());

        AtomicReference<Object> r = new AtomicReference<>();
        // Shares Kitchen with the guest through the app's own call while the owner is still signed
        // in.
        DeviceSharing.toBuiltinUser("guest@x.com", "CAM000000001", r::set);
        assertTrue(Stage.await(() -> r.get() != null, 5000));
        // The owner's screen is finished before the guest signs in, so the next open builds a new
        // screen that runs as the guest.
        home.finish();
        Accounts.signIn(backend, "guest@x.com");
        assertTrue(open().contains("Kitchen|CAM000000001|共享|"));
        row(0, R.id.more).performClick();
        Accounts.tapPopup("解绑 / 退出分享");
        ShadowDialog.getLatestDialog().findViewById(com.brirolin.base.ui.design.featured.R.id.positive).performClick();
        assertFalse(settle().contains("CAM000000001"));
        assertEquals("已退出分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theListReloadsOnReturningFromTheFirstBinding() throws Exception {
        // The controller is kept so that the same activity can be paused, stopped and later
        // restarted.
        org.robolectric.android.controller.ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        home = c.get();
        assertFalse(settle().contains("CAM000000003"));
        home.findViewById(R.id.add).performClick();
        Accounts.tapPopup("添加设备");
        ShadowDialog.getLatestDialog().findViewById(com.brirolin.base.ui.design.featured.R.id.positive).performClick(); // the "配网模式" reminder
        assertEquals("com.brirolin.ai.iot.client.sample.binding.BindingWaysActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The screen is stopped before the new device exists, so only the restart can bring that
        // device into the list.
        c.pause().stop();
        backend.state.addDevice("CAM000000003", "P3", "admin");
        backend.state.bindTo("owner@x.com", "CAM000000003");
        c.restart().start().resume();
        assertTrue(settle().contains("CAM000000003"));
    }

    /** Owner's share code, made through the app's own call; left on the clipboard as DeviceShareActivity does. */
    private String share(String deviceId) throws Exception {
        AtomicReference<String> code = new AtomicReference<>();
        DeviceSharing.createCode(deviceId, resp -> code.set(resp.getData()));
        assertTrue(Stage.await(() -> code.get() != null, 5000));
        return code.get();
    }

    @Test
    public void acceptsTheShareCodeOnTheClipboard() throws Exception {
        String code = share("CAM000000001");
        Accounts.signIn(backend, "guest@x.com");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // With clipboard text that holds no code, the menu entry shows a toast instead of a
        // dialog.
        cm.setPrimaryClip(ClipData.newPlainText("text", "no code here"));
        open();
        home.findViewById(R.id.add).performClick();
        Accounts.tapPopup("输入分享码");
        assertEquals("剪贴板无分享码！", ShadowToast.getTextOfLatestToast());

        cm.setPrimaryClip(ClipData.newPlainText("text", code));
        home.findViewById(R.id.add).performClick();
        Accounts.tapPopup("输入分享码");
        // The dialog only appears once the code has been looked up, so the test waits for it to
        // show.
        assertTrue(Stage.await(() -> ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertTrue(Accounts.shownDialog().contains("来自owner@x.com的\"Kitchen\"，是否接受？"));
        ShadowDialog.getLatestDialog().findViewById(com.brirolin.base.ui.design.featured.R.id.positive).performClick();
        Stage.await(() -> "成功接受分享码！".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(settle().contains("Kitchen|CAM000000001|共享|"));
    }
}
