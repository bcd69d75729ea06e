package com.brirolin.ai.iot.client.sample.message;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.brirolin.ai.iot.client.sample.Stage;
import com.brirolin.ai.iot.client.sample.R;
import com.brirolin.core.cloud.message.Message;
import com.brirolin.core.media.source.impl.cloud.gif.GifCreator;
import com.brirolin.core.media.source.impl.cloud.gif.GifEncoder;
import com.brirolin.stubs.backend.BackendServer;
import com.brirolin.stubs.camera.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static com.brirolin.ai.iot.client.sample.message.MessageListActivityTest.DEV;
import static com.brirolin.ai.iot.client.sample.message.MessageListActivityTest.open;
import static com.brirolin.ai.iot.client.sample.message.MessageListActivityTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J39: an event's GIF. The recording is fetched, decrypted and split into frames by the project's
 * code and its key frames go into the phone's H.264 decoder; Robolectric's MediaCodec hands back no
 * output Image (MediaCodec.getImage is native and not shadowed), so no GIF is written here. A GIF
 * already at the cache path is shown without making it again.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageGifActivityTest {
    BackendServer backend;
    long t = today(0);

    @Before
    public void setUp() throws Exception {
        backend = MessageListActivityTest.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    /** Lets the phone's clock run (the GIF maker waits on main-looper delays) until cond holds. */
    static boolean run(BooleanSupplier cond, long ms) throws InterruptedException {
        return Stage.await(cond, ms, 50);
    }

    @Test
    public void theEventsRecordingIsDecryptedAndItsKeyFramesDecoded() throws Exception {
        // The phone's software H.264 decoder (the one the project picks); it counts the SPS-led key frames fed to it.
        AtomicInteger keyFrames = new AtomicInteger();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.google.h264.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 360))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        ShadowMediaCodec.addDecoder("OMX.google.h264.decoder", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            if (in.remaining() > 5 && in.get(in.position() + 3) == 1 && (in.get(in.position() + 4) & 0x1f) == 7) keyFrames.incrementAndGet();
            out.put(in);
        }));
        backend.state.addCloudVideo(DEV, t - 10, t + 40, CameraDevice.cloudObject("12345678", 1));  // des_key of the stand-in device
        String id = backend.state.addEvent(DEV, "motion", t, new byte[]{1, 2, 3});
        MessageGifActivity a = open(MessageGifActivity.class, "PARAM_DEVICE_ID", DEV, "PARAM_MESSAGE_ID", id);
        assertTrue(run(() -> keyFrames.get() >= 100, 15000));  // two 5-second objects, 50 key frames each
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void aGifAlreadyInTheCacheIsShownWithoutMakingItAgain() throws Exception {
        backend.state.addCloudVideo(DEV, t - 10, t + 40, null);  // indexed, but no object to fetch
        String id = backend.state.addEvent(DEV, "motion", t, null);
        Message m = new Message();
        m.setStartTime(t * 1000);
        m.setStorageId(DEV);
        String path = GifCreator.Companion.create(RuntimeEnvironment.getApplication()).deviceId(DEV).dataSource(m.toDataSource())
                .frameDelay(2).maxWidth(480).maxHeight(270).getGifPath();
        GifEncoder encoder = new GifEncoder();
        try (OutputStream o = new FileOutputStream(new File(path))) {
            encoder.setDelay(500);
            encoder.setRepeat(0);
            encoder.start(o);
            for (int c : new int[]{Color.RED, Color.BLUE}) {
                Bitmap b = Bitmap.createBitmap(48, 27, Bitmap.Config.ARGB_8888);
                b.eraseColor(c);
                encoder.addFrame(b);
            }
            encoder.finish();
        }
        MessageGifActivity a = open(MessageGifActivity.class, "PARAM_DEVICE_ID", DEV, "PARAM_MESSAGE_ID", id);
        ImageView cover = a.findViewById(R.id.cover);
        assertTrue(run(() -> cover.getDrawable() instanceof GifDrawable, 10000));
        assertEquals(2, ((GifDrawable) cover.getDrawable()).getFrameCount());
        assertEquals(View.GONE, a.findViewById(R.id.play).getVisibility());
    }
}
