package com.brirolin.ai.iot.client.sample.play;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.ai.iot.client.sample.home.HomeActivity;
import com.brirolin.ai.iot.client.sample.play.multi.MultiChannelDeviceLiveActivity;
import com.brirolin.ai.iot.client.sample.play.multi.SharedChannelDeviceLiveActivity;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A device whose abilities (device list) say "2-composed" or "3-composed" opens the multi- or
 * shared-channel live screen from its Home row, and each channel's player decodes frames from the
 * camera stand-in. Robolectric's TextureView has no surface, so the test hands each player one
 * through the listener the render set, as the window would.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiChannelLiveTest {

    static final String ID = "CAM000000030";
    private BackendServer backend;
    private CameraDevice camera;
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "multi@x.com");
        camera = Stage.camera(backend, "multi@x.com", ID);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        camera.stop();
        backend.stop();
    }

    /** Taps the device's row on Home and opens the screen the tap started, which must be c. */
    private <T extends Activity> T openFromHome(String abilities, Class<T> c, int... players) throws Exception {
        backend.state.device(ID).addProperty("abilities", abilities);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.ap_list);
        assertTrue(Stage.await(() -> !((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh)).isRefreshing()
                && list.findViewHolderForAdapterPosition(0) != null, 5000));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(c.getName(), started.getComponent().getClassName());
        ActivityController<T> ac = Robolectric.buildActivity(c, started).setup();
        controller = ac;
        return CloudPlaybackActivityTest.surfaces(ac.get(), players);
    }

    @Test
    public void twoChannelDevicePlaysBothCameras() throws Exception {
        MultiChannelDeviceLiveActivity a = openFromHome("2-composed", MultiChannelDeviceLiveActivity.class, R.id.player_container_1, R.id.player_container_2);
        assertTrue(camera.logText(), Stage.await(() -> a.deviceMediaRender_1.getPlaying() && a.deviceMediaRender_2.getPlaying(), 15000));
        assertTrue(camera.logText().contains("live video started on channel 6 for camera 1"));
    }

    @Test
    public void threeComposedDeviceSharesOneChannelAndSplitsFramesByCamera() throws Exception {
        SharedChannelDeviceLiveActivity a = openFromHome("3-composed", SharedChannelDeviceLiveActivity.class,
                R.id.player_container_0, R.id.player_container_1, R.id.player_container_2, R.id.player_container_3);
        assertTrue(camera.logText(), Stage.await(() -> a.deviceMediaRender_0.getPlaying() && a.deviceMediaRender_1.getPlaying()
                && a.deviceMediaRender_2.getPlaying(), 15000));
        assertTrue(camera.logText().contains("live video started on channel 2 for camera 2"));
        // A three-camera device asks for no fourth camera, so its player stays idle.
        assertTrue(!a.deviceMediaRender_3.getPlaying() && !camera.logText().contains("for camera 3"));
    }
}
