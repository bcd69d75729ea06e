/*
 * Seeds cloud recordings at noon of the current UTC day into the backend state, opens the playback
 * screens and checks list rows, player state, dialogs and the downloaded file. setUp signs in and
 * binds device ID. Tests of CloudPlaybackActivity go through open(), which stores the controller
 * and hands the player a surface via surfaces(). The two-camera test goes through Home and keeps
 * its controller in multi. key() reads the device's des_key from backend state, so seeded objects
 * use the key the backend holds for ID, and tearDown destroys whichever controllers were set
 * before stopping the backend.
 */
package com.brirolin.ai.iot.client.sample.play;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.cloud.CloudStorageActivity;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.ai.iot.client.sample.home.HomeActivity;
import com.brirolin.ai.iot.client.sample.play.multi.MultiChannelCloudPlaybackActivity;
import com.brirolin.ai.iot.client.sample.settings.DeviceInstructActivityTest;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Today's cloud recordings listed from the backend stand-in, the newest fetched from its
 * object storage (DES-encrypted with the device's key, as the device uploads it), played and
 * downloaded to an mp4 (into the media store); a two-camera recording split over two players; the
 * empty-day and lost-recording tips. Players get a surface by hand (Robolectric's TextureView has none).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPlaybackActivityTest {

    static final String ID = "CAM000000032";
    private BackendServer backend;
    private ActivityController<CloudPlaybackActivity> controller;
    private ActivityController<MultiChannelCloudPlaybackActivity> multi;
    /** Noon (UTC, the device's zone) of today. */
    private final long noon = System.currentTimeMillis() / 1000 / 86400 * 86400 + 43200;

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "cloud@x.com");
        backend.state.addDevice(ID, ID, "admin");
        backend.state.bindTo("cloud@x.com", ID);
    }

    @After
    public void tearDown() throws Exception {
        // Either controller stays null when its test did not open that screen, hence the checks.
        if (controller != null) controller.pause().stop().destroy();
        if (multi != null) multi.pause().stop().destroy();
        backend.stop();
    }

    private CloudPlaybackActivity open() {
        // launched starts the screen through the lambda's call to Companion.launch; the controller
        // is kept in a field for tearDown.
        controller = DeviceInstructActivityTest.launched(CloudPlaybackActivity.class, h -> CloudPlaybackActivity.Companion.launch(h, ID));
        return surfaces(controller.get(), R.id.player_container);
    }

    /** Hands the players in the containers a surface, as the window would. */
    static <T extends Activity> T surfaces(T a, int... containers) {
        for (int id : containers) {
            ViewGroup container = a.findViewById(id);
            // The player's view must be the container's last child, or the cast fails.
            TextureView tv = (TextureView) container.getChildAt(container.getChildCount() - 1);
            SurfaceTexture st = new SurfaceTexture(0);
            tv.setSurfaceTexture(st);
            // The listener is called by hand with a 640x360 size, so the activity must already
            // have set a listener on the view, or this throws NullPointerException.
            tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 360);
        }
        return a;
    }

    private String key() {
        return backend.state.device(ID).get("des_key").getAsString();
    }

    private static String text(CloudPlaybackActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTodaysRecordingAndDownloadsIt() throws Exception {
        backend.state.addCloudVideo(ID, noon, noon + 10, CameraDevice.cloudObject(key(), 1));
        CloudPlaybackActivity a = open();
        // A ten-second record at noon: the row shows 12:00:00 to 12:00:10 because noon is 43200 s
        // past UTC midnight.
        assertTrue(Stage.await(() -> Accounts.shown(a).contains("12:00:00  -  12:00:10   10秒"), 10000));
        // the newest record is chosen and played: the render's start hides the spinner
        assertTrue(text(a, R.id.play_timestamp), Stage.await(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE, 15000));
        // The timestamp must lack the lost marker that aRecordWhoseObjectsAreMissingIsReportedLost
        // expects.
        assertTrue(!text(a, R.id.play_timestamp).contains("丢失"));

        // Robolectric has no MediaStore: the test takes the stream of the row the download inserts
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        ShadowContentResolver media = shadowOf(a.getContentResolver());
        // With the next id set to 0, the download's insert gets row .../1, the URI whose output
        // stream is captured into saved.
        media.setNextDatabaseIdForInserts(0);
        media.registerOutputStream(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        RecyclerView list = a.findViewById(R.id.list);
        // Row 0 is the only record seeded, so its download button is clicked.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download).performClick();
        // the recorder is finished a second after the last object (a delayed post): let the clock run
        assertTrue(Stage.await(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()), 15000, 50));
        // The inserted display name must be TG-, eight digits, an underscore, six digits and .mp4.
        assertTrue(media.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("TG-\\d{8}_\\d{6}\\.mp4"));
        // More than 1000 bytes must have reached the captured stream.
        assertTrue(saved.size() > 1000);
    }

    @Test
    public void aTwoCameraDeviceSplitsItsRecordingByCameraFromHomesCloudIcon() throws Exception {
        // This abilities value, together with a cloud object built with 2, is what the test relies
        // on for Home's cloud icon to lead to the two-player screen.
        backend.state.device(ID).addProperty("abilities", "2-composed");
        backend.state.addCloudVideo(ID, noon, noon + 10, CameraDevice.cloudObject(key(), 2));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.ap_list);
        assertTrue(Stage.await(() -> rows.findViewHolderForAdapterPosition(0) != null, 5000));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cloud).performClick();
        // The cloud icon starts CloudStorageActivity, which is set up first; the next intent taken
        // afterwards is the one the multi-channel screen is built from.
        Robolectric.buildActivity(CloudStorageActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        multi = Robolectric.buildActivity(MultiChannelCloudPlaybackActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Each of the two containers gets a surface, and the await then needs both renders
        // playing.
        MultiChannelCloudPlaybackActivity a = surfaces(multi.get(), R.id.player_container_1, R.id.player_container_2);
        assertTrue(Stage.await(() -> a.deviceMediaRender_1.getPlaying() && a.deviceMediaRender_2.getPlaying(), 15000));
    }

    @Test
    public void aDayWithoutRecordingsShowsTheEmptyTip() throws Exception {
        CloudPlaybackActivity a = open();
        // No recording was seeded, so the empty view must appear with its text.
        assertTrue(Stage.await(() -> a.findViewById(R.id.empty_view).isShown(), 10000));
        assertTrue(text(a, R.id.empty_view).equals("当日无云录像"));
    }

    @Test
    public void aRecordWhoseObjectsAreMissingIsReportedLost() throws Exception {
        // A null object list gives a record without stored media, which must produce the lost
        // dialog and a timestamp starting with the lost marker.
        backend.state.addCloudVideo(ID, noon, noon + 10, null);
        CloudPlaybackActivity a = open();
        assertTrue(Stage.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        assertTrue(Accounts.shownDialog().contains("这段云录像全部丢失了，或者设备没有完成上传"));
        assertTrue(text(a, R.id.play_timestamp).startsWith("云录像丢失（"));
    }
}
