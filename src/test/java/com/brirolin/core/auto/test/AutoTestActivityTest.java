/*
 * Runs the auto-test screen's first-frame and ping tests against a CameraDevice that the
 * BackendServer has registered and bound to a signed-in account. Each test builds
 * AutoTestActivity, answers its chain of list dialogs with pick(), and reads progress from the
 * console TextView. Timed stages are driven by advancing the main looper's clock with idleFor, so
 * delays of seconds pass at once. Stage.await polls between steps for replies from the camera and
 * backend. tearDown destroys the activity before it stops the camera and the backend.
 */
package com.brirolin.core.auto.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.ai.iot.client.sample.home.HomeActivity;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The auto-test screen's first-frame and ping tests against the camera stand-in, bound in the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AutoTestActivityTest {

    /**
     * Device serial used both for the backend record and for the camera.
     */
    static final String ID = "CAMAUTO00051";
    private BackendServer backend;
    private CameraDevice camera;
    /**
     * Null until a test builds the screen; tearDown then skips it.
     */
    private ActivityController<AutoTestActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "auto@x.com");
        camera = Stage.camera(backend, "auto@x.com", ID);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        camera.stop();
        backend.stop();
    }

    /**
     * Reads the current console text; valid only once controller is set.
     */
    private String console() {
        return ((TextView) controller.get().findViewById(R.id.console_text)).getText().toString();
    }

    /** Waits for the next list dialog and picks its row pos. */
    private static void pick(int pos) throws InterruptedException {
        // Only a showing AlertDialog counts, so a dismissed dialog that is still the latest, left
        // by the previous pick, is skipped.
        assertTrue(Stage.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing();
        }, 5000));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = d.getListView();
        // performItemClick needs a row view, so getView builds one from the adapter for position
        // pos.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // Dismissed so the next pick waits for the dialog that this choice opens.
        d.dismiss();
    }

    /** Runs the main looper, its clock stepping ms at a time, until the console shows text. */
    private boolean consoleShows(String text, long stepMs, long timeoutMs) throws InterruptedException {
        return Stage.await(() -> console().contains(text), timeoutMs, stepMs);
    }

    /** The phone's decoder list (Robolectric's is empty): the platform H.264 decoder the app opens by name. */
    private static void phoneHasAnH264Decoder() {
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
    }

    /**
     * Waits for the renderer's new TextureView and, as the window would, hands it a surface through
     * the listener the renderer set (Robolectric's TextureView gets none).
     */
    private void giveTheNewViewASurface() throws InterruptedException {
        ViewGroup player = controller.get().findViewById(R.id.video_player_container);
        // Waits for the container to hold a child TextureView that has no surface yet; the console
        // text is the failure message.
        assertTrue(console(), Stage.await(() -> player.getChildCount() > 0 && !((TextureView) player.getChildAt(0)).isAvailable(), 10000));
        TextureView view = (TextureView) player.getChildAt(0);
        SurfaceTexture surface = new SurfaceTexture(0);
        view.setSurfaceTexture(surface);
        // Calling the listener by hand starts the renderer's surface setup, with 640x360 reported
        // as the size.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 360);
    }

    private int count(String text) {
        // Counts occurrences by splitting with limit -1, which keeps trailing empty pieces. Text
        // that appears twice gives three pieces, so the result is 2.
        return console().split(text, -1).length - 1;
    }

    /** Picks the device, the first-frame test and standard quality. */
    private void startFirstFrameTest() throws InterruptedException {
        pick(0); // the device
        pick(0); // 设备出图测试
        pick(1); // 标清
    }

    @Test
    public void firstFrameTestFromThePanelShowsTheRunsRecord() throws Exception {
        phoneHasAnH264Decoder();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(com.brirolin.ai.iot.client.sample.R.id.help).performClick();
        home.findViewById(com.brirolin.core.trouble.shooting.R.id.auto_test).performClick();
        // The screen is built from the intent the help panel started, not from a new one.
        controller = Robolectric.buildActivity(AutoTestActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        startFirstFrameTest();
        giveTheNewViewASurface();
        assertTrue(console(), Stage.await(() -> console().contains("收到首帧渲染回调"), 10000));
        // 10 s of viewing, then 1 s until the record is kept and shown
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // (?s) lets .* span newlines, so the success line followed by the next-run notice may
        // appear anywhere in the console.
        assertTrue(console(), console().matches("(?s).*\n测试成功! 连接至出图耗时: \\d+ms，平均FPS: \\d+, 平均码率: \\d+ KB/s\n等待60s后进行下一次测试.*"));
    }

    @Test
    public void anOfflineDeviceIsCheckedAgainEveryThirtySeconds() throws Exception {
        // Marks the device offline before the screen opens.
        backend.state.addDevice(ID, ID, "admin").addProperty("is_online", false);
        controller = Robolectric.buildActivity(AutoTestActivity.class).setup();
        startFirstFrameTest();
        assertTrue(console(), Stage.await(() -> console().contains("设备离线\n设备状态不满足测试条件，等待30秒后重新检查..."), 5000));
        // Brought back online while the screen waits out its 30 s delay.
        backend.state.addDevice(ID, ID, "admin").addProperty("is_online", true);
        // 29 s is one second short of the recheck, so the count below must still be 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // A short real-time pause lets work posted from other threads reach the console.
        Stage.await(() -> false, 300);
        assertEquals(1, count("检查设备在线状态"));
        // The last second reaches 30 s and triggers the second check, which now finds the device
        // online.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(console(), Stage.await(() -> console().contains("创建测试组件..."), 5000));
        assertEquals(2, count("检查设备在线状态"));
    }

    @Test
    public void pingTestSendsSixtyQueriesAndShowsTheRttAnalysis() throws Exception {
        controller = Robolectric.buildActivity(AutoTestActivity.class).setup();
        pick(0);
        pick(1); // 客户端到设备端的 RTT 分析
        // Step 0: the console is polled without moving the clock.
        assertTrue(console(), consoleShows("开始执行Ping测试", 0, 10000));
        // each second of the phone's clock sends one query; the clock waits for its reply
        for (int i = 1; i <= 60; i++) {
            // Copied into an effectively final local so the lambda can use it.
            int n = i;
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each query adds either an RTT line or a failure line. Splitting on both and
            // requiring more than n pieces means at least n answers have shown.
            assertTrue(console(), Stage.await(() -> console().split("RTT：|获取设备响应时间失败", -1).length > n, 3000));
        }
        // The clock moves 500 ms per step so the summary scheduled on it can appear.
        assertTrue(console(), consoleShows("=== Ping测试完成 ===", 500, 5000));
        assertTrue(console(), console().contains("共运行 60 次指令交互"));
    }
}
