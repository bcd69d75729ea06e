/*
 * Tests the doorbell call flow, from a ring on the persistent connection to the end of the call.
 * setUp signs in, starts a camera bound to the account, installs the phone decoder and media store
 * through LiveButtonsTest.phone() and grants the microphone. homeInFront advances the main looper
 * past the connection's start and builds Home; ring() makes the backend ring and captures the
 * intent Home starts. answered() builds the call screen from that intent, waits for playback,
 * rings again and answers. Call progress is read from backend.state.callStates entries formed as
 * ID plus " notified", " answered" or " hangup".
 */
package com.brirolin.ai.iot.client.sample.play;

import android.content.Intent;
import android.view.View;

import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.home.Accounts;
import com.brirolin.ai.iot.client.sample.home.HomeActivity;
import com.brirolin.module.socket.SocketIoManager;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A doorbell ring over the persistent connection opens the call screen from Home; answer, talk, video chat, the device hangs up. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallActivityTest {

    static final String ID = "CAM000000033";
    private BackendServer backend;
    private CameraDevice camera;
    private ActivityController<HomeActivity> home;
    private ActivityController<DeviceCallActivity> call;

    @Before
    public void setUp() throws Exception {
        backend = Stage.backend();
        Accounts.signIn(backend, "door@x.com");
        camera = Stage.camera(backend, "door@x.com", ID);
        LiveButtonsTest.phone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
    }

    @After
    public void tearDown() throws Exception {
        if (call != null) call.pause().stop().destroy();
        if (home != null) home.pause().stop().destroy();
        // SocketIoManager.connection is static, so a connection left open would satisfy the next
        // test's connected check before its own sign-in.
        SocketIoManager.destroyConnection(RuntimeEnvironment.getApplication());
        camera.stop();
        backend.stop();
    }

    /** The sign-in started the persistent connection 3 s later; Home is in front when the ring comes. */
    private void homeInFront() throws Exception {
        // Advancing 3 s of main-looper time runs the delayed start, and the connection is then
        // awaited in real time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue("no persistent connection", Stage.await(() -> SocketIoManager.connection != null && SocketIoManager.connection.connected, 5000));
        home = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    private Intent ring() throws Exception {
        homeInFront();
        backend.ring(ID);
        AtomicReference<Intent> next = new AtomicReference<>();
        Stage.await(() -> {
            // getNextStartedActivity takes the intent off the queue, so the first non-null one is
            // kept rather than lost on the next poll.
            if (next.get() == null) next.set(shadowOf(home.get()).getNextStartedActivity());
            return next.get() != null;
        }, 5000);
        // The await result is ignored: if nothing was started this returns null, and answered()
        // then fails on getComponent().
        return next.get();
    }

    /** A ring opens the call screen from Home, which is then answered. */
    private DeviceCallActivity answered() throws Exception {
        Intent opened = ring();
        // The ring must have opened the call screen, not some other activity.
        assertEquals(DeviceCallActivity.class.getName(), opened.getComponent().getClassName());
        call = Robolectric.buildActivity(DeviceCallActivity.class, opened).setup();
        DeviceCallActivity a = call.get();
        assertTrue("not playing", LiveButtonsTest.surface(a));
        // A second ring, with the call screen open and playing, is expected to be recorded as
        // notified.
        backend.ring(ID);
        assertTrue(Stage.await(() -> backend.state.callStates.contains(ID + " notified"), 5000));

        a.findViewById(R.id.answered).performClick();
        // Answering swaps the answer button for the hang-up button.
        assertTrue(Stage.await(() -> a.findViewById(R.id.hangup).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, a.findViewById(R.id.answered).getVisibility());
        assertTrue(Stage.await(() -> backend.state.callStates.contains(ID + " answered"), 5000));
        return a;
    }

    @Test
    public void ringOpensCallThatIsAnsweredTalkedAndHungUp() throws Exception {
        DeviceCallActivity a = answered();
        a.findViewById(R.id.talk_back).performClick();
        assertTrue("no talk audio at the camera", Stage.await(() -> camera.talkBytes.get() > 0, 5000));

        a.findViewById(R.id.hangup).performClick();
        assertTrue(Stage.await(() -> backend.state.callStates.contains(ID + " hangup"), 5000));
        // The finish is expected only after 3 s of main-looper time has run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(shadows = {PhoneCodecs.class, PhoneCamera.Session.class, PhoneCamera.Reader.class})
    public void videoChatSendsThePhonesCameraToTheDevice() throws Exception {
        // The camera's screen setting and the codec and camera shadows are put in place before
        // answered(), so they already hold when the call screen starts.
        camera.screen = "h264:320x240";
        PhoneCodecs.install();
        PhoneCamera.install(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        DeviceCallActivity a = answered();
        assertTrue(Stage.await(() -> a.findViewById(R.id.video_chat_btn).getVisibility() == View.VISIBLE, 5000));
        a.findViewById(R.id.video_chat).performClick();
        // More than three chat frames must reach the camera, and the phone's preview must be
        // shown.
        assertTrue("no video chat at the camera", Stage.await(() -> camera.chatFrames.get() > 3, 5000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_chat_preview_container).getVisibility());
    }

    @Test
    public void theDeviceHangingUpEndsTheCall() throws Exception {
        DeviceCallActivity a = answered();
        // A call state sent by the camera itself must produce the same hangup record and end the
        // screen as the phone's button does.
        camera.callState(3);
        assertTrue(Stage.await(() -> backend.state.callStates.contains(ID + " hangup"), 5000));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
    }

    @Test
    public void onlyACompleteDoorbellMessageOpensTheCallScreen() throws Exception {
        homeInFront();
        JsonObject cancelled = new JsonObject();
        cancelled.addProperty("uuid", ID);
        cancelled.addProperty("image_path", "");
        // A cancelled event and a doorbell message without image_path are sent; the toast shows
        // that a message reached the app, and neither may start an activity.
        backend.sendEvent("cancelled", cancelled);
        JsonObject noImage = new JsonObject();
        noImage.addProperty("uuid", ID);
        backend.sendEvent("doorbell", noImage);
        assertTrue(Stage.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("收到长连接消息"), 5000));
        // A condition that never holds makes this a fixed 500 ms wait for any late activity start.
        Stage.await(() -> false, 500);
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }
}
