/*
 * Exercises DeviceLiveActivity's tool buttons on a render that has a surface and plays. phone()
 * gives Robolectric an H.264 decoder and registers MediaStoreStandIn under the media authority, so
 * screenshots and recordings become real files under external storage. The class-level Config
 * swaps Mp4Core for Mp4CoreStandIn, which forwards to Mp4Writer. open() launches the screen and
 * waits for playback through surface(); results are read back through shows() for toast text,
 * choices() for list dialogs and saved() for files in DCIM. phone() and surface() are static, so
 * DeviceCallActivityTest reuses them.
 */
package com.brirolin.ai.iot.client.sample.play;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.ai.iot.client.sample.settings.DeviceInstructActivityTest;
import com.brirolin.ai.iot.client.sample.view.CustomToastManager;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import androidx.appcompat.app.AlertDialog;

import com.brirolin.core.universal.instructions.DevicePing;
import com.brirolin.core.video.Mp4Core;
import com.ecomer.mp4.Mp4Writer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Talkback, screenshot, recording, resolution switch and ping on DeviceLiveActivity, with the phone's surface, decoder, media store and MP4 muxer supplied by the test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveButtonsTest.Mp4CoreStandIn.class)
public class LiveButtonsTest {

    static final String ID = "CAM000000028";
    private BackendServer backend;
    private CameraDevice camera;
    private ActivityController<DeviceLiveActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "buttons@x.com");
        camera = Stage.camera(backend, "buttons@x.com", ID);
        // CustomToastManager is reached through a singleton, so toasts queued in an earlier test
        // would otherwise still count toward shows().
        CustomToastManager.getInstance().clear();
        phone();
        // Granted for the whole test, so each tool finds its permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        camera.stop();
        backend.stop();
    }

    /** What a phone has and Robolectric lacks: an H.264 decoder in the codec list and a media store that writes files. */
    public static void phone() {
        // 640x360 matches the size the surfaces are later reported with.
        MediaFormat f = MediaFormat.createVideoFormat("video/avc", 640, 360);
        // The codec lists no profile levels and only the surface colour format, so it advertises
        // output to a surface.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(f)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        // "media" is the MediaStore authority, so the app's MediaStore inserts reach
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** Hands the render's TextureView a surface, as the window would, and waits until the render plays (video chat controls shown). */
    static boolean surface(Activity a) throws InterruptedException {
        // Here the render's TextureView is the container's first child; any other layout makes the
        // cast fail.
        TextureView tv = (TextureView) ((ViewGroup) a.findViewById(R.id.player_container)).getChildAt(0);
        SurfaceTexture st = new SurfaceTexture(0);
        tv.setSurfaceTexture(st);
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 640, 360);
        // Playing is judged by the video chat controls being visible and the loading spinner gone,
        // both within 15 s.
        return Stage.await(() -> a.findViewById(R.id.video_chat_control).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.loading).getVisibility() == View.GONE, 15000);
    }

    private DeviceLiveActivity open() throws InterruptedException {
        controller = DeviceInstructActivityTest.launched(DeviceLiveActivity.class, h -> DeviceLiveActivity.Companion.launch(h, ID, ""));
        DeviceLiveActivity a = controller.get();
        assertTrue("not playing", surface(a));
        return a;
    }

    @Test
    public void talkbackSendsThePhonesAudioToTheCamera() throws Exception {
        DeviceLiveActivity a = open();
        a.findViewById(R.id.talk_back).performClick();
        // Bytes counted at the camera show that the phone's audio actually went out.
        assertTrue("no talk audio at the camera", Stage.await(() -> camera.talkBytes.get() > 0, 5000));
        assertTrue(shows(a, "双向对讲开启成功"));
    }

    @Test
    public void screenshotRecordingResolutionAndPingGiveTheirResults() throws Exception {
        DeviceLiveActivity a = open();
        // Screenshot and recording are both expected under external storage's DCIM folder.
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        a.findViewById(R.id.screen_shot).performClick();
        assertTrue(shows(a, "截图已保存到 " + dcim));
        // saved() needs exactly one TG- file per suffix, so the .jpg here and the .mp4 below can
        // exist side by side.
        assertTrue(saved(dcim, ".jpg"));

        a.findViewById(R.id.screen_record).performClick();
        // The first click starts recording, and the counter must reach 00:01 before the second
        // click stops and saves it.
        assertTrue(shows(a, "录屏中... 00:01"));
        a.findViewById(R.id.screen_record).performClick();
        assertTrue(shows(a, "录屏已保存到 " + dcim));
        assertTrue(saved(dcim, ".mp4"));

        a.findViewById(R.id.resolutions).performClick();
        // The list starts with SD carrying the [当前] mark; clicking row 0 picks HD, and the
        // reopened list must show the mark moved to HD.
        assertTrue(Stage.await(() -> choices().equals("HD|SD [当前]"), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        a.findViewById(R.id.resolutions).performClick();
        assertTrue(Stage.await(() -> choices().equals("HD [当前]|SD"), 5000));
        // Dismissed so that the latest dialog afterwards is the ping result.
        ShadowDialog.getLatestDialog().dismiss();

        a.findViewById(R.id.ping_device).performClick();
        // Each round advances one second of main-looper time and sleeps 30 ms of real time; the
        // two rounds beyond the attempt count leave room for the last reply and the summary.
        for (int i = 0; i < DevicePing.TOTAL_ATTEMPTS + 2; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(30);
        }
        // The ping summary dialog must contain the RTT line.
        assertTrue(Stage.await(() -> Accounts.shownDialog().contains("平均 RTT"), 5000));
    }

    /** Whether a shows text; its toasts come one after another, 2 s each, so the clock runs meanwhile. */
    static boolean shows(Activity a, String text) throws InterruptedException {
        // The 8 s limit covers several 2 s toasts queued ahead of the awaited one.
        return Stage.await(() -> Accounts.shown(a).contains(text), 8000, 100);
    }

    /** The rows of the latest list dialog. */
    private static String choices() {
        // Returns an empty string unless the latest dialog is a showing AlertDialog, so a wait on
        // choices() keeps polling until the list is open.
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing()) return "";
        android.widget.ListAdapter l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        StringBuilder sb = new StringBuilder();
        // Items are joined with |, so HD and "SD [当前]" give "HD|SD [当前]"; a null adapter gives an
        // empty string.
        for (int i = 0; l != null && i < l.getCount(); i++) sb.append(i > 0 ? "|" : "").append(l.getItem(i));
        return sb.toString();
    }

    /** A non-empty file named TG-*suffix in dir. */
    private static boolean saved(File dir, String suffix) {
        File[] f = dir.listFiles((d, n) -> n.startsWith("TG-") && n.endsWith(suffix));
        // listFiles returns null when dir does not exist, and a second matching file also makes
        // the result false.
        return f != null && f.length == 1 && f[0].length() > 0;
    }

    @Test
    public void toolsRefuseUntilTheRenderPlays() throws Exception {
        controller = DeviceInstructActivityTest.launched(DeviceLiveActivity.class, h -> DeviceLiveActivity.Companion.launch(h, ID, ""));
        DeviceLiveActivity a = controller.get();
        // No surface is given here, so the render never plays; the camera's log only confirms that
        // its live video started.
        assertTrue(Stage.await(() -> camera.logText().contains("live video started"), 8000));
        // Each of the four tools must answer with the same toast.
        for (int id : new int[]{R.id.screen_shot, R.id.screen_record, R.id.talk_back, R.id.resolutions}) {
            a.findViewById(id).performClick();
            assertTrue(shows(a, "当前未在播放！"));
        }
        // A condition that never holds makes this a fixed 1 s wait, giving any tool that did start
        // time to act before the checks.
        Stage.await(() -> false, 1000);
        assertEquals(0, camera.talkBytes.get());
        // A DCIM folder that does not exist shows that neither screenshot nor recording wrote
        // anything.
        assertFalse(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).exists());
    }

    /** The phone's media store: a new row's file is external storage/RELATIVE_PATH/DISPLAY_NAME. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Counts the inserts on this provider instance, so the first row ends in /1 and the next
         * in /2.
         */
        private int rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file is external storage/relative_path/_display_name; a missing _display_name
            // makes the File constructor throw NullPointerException.
            File f = new File(new File(Environment.getExternalStorageDirectory(), values.getAsString("relative_path")), values.getAsString("_display_name"));
            // The result of mkdirs is not checked; if the folder can't be made, opening the stream
            // fails later.
            f.getParentFile().mkdirs();
            Uri row = Uri.withAppendedPath(uri, String.valueOf(++rows));
            // The file is opened only when the app opens the row's output stream; the supplier
            // can't throw checked exceptions, hence the UncheckedIOException.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new FileOutputStream(f);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Only insert does any work: query and getType return null, and delete and update
            // report zero rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** The native muxer (TGVideoCore) the live recording uses once the video size is known: here the MP4 writer stand-in. */
    @Implements(Mp4Core.class)
    public static class Mp4CoreStandIn {
        @Implementation
        protected static long begin(String file, int encoder, int width, int height) {
            // The encoder, width and height arguments are dropped, and Mp4Writer.begin's handle is
            // returned as the muxer handle.
            return Mp4Writer.begin(file);
        }

        @Implementation
        protected static int writeVideo(long handle, byte[] data, int size, long index, int keyFrame) {
            // The frame index is narrowed to int, and a nonzero keyFrame becomes true.
            return Mp4Writer.write(handle, Mp4Core.MEDIATYPE_VIDEO_H264, data, size, (int) index, keyFrame != 0);
        }

        @Implementation
        protected static int writeAudio(long handle, short[] samples, int size, long index) {
            // PCM samples become little-endian bytes, two per sample: size 160 gives a 320-byte
            // array, written as non-key audio.
            ByteBuffer b = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
            b.asShortBuffer().put(samples, 0, size);
            return Mp4Writer.write(handle, Mp4Core.MEDIATYPE_AUDIO_PCM, b.array(), size * 2, (int) index, false);
        }

        @Implementation
        protected static void end(long handle) {
            // Closes the writer behind the handle that begin returned.
            Mp4Writer.end(handle);
        }
    }
}
