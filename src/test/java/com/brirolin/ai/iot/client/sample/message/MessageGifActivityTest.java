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
import com.brirolin.ai.iot.client.sample.play.PhoneCodecs;
import com.brirolin.core.cloud.message.Message;
import com.brirolin.core.media.source.impl.cloud.gif.GifCacheManager;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static com.brirolin.ai.iot.client.sample.message.MessageListActivityTest.DEV;
import static com.brirolin.ai.iot.client.sample.message.MessageListActivityTest.open;
import static com.brirolin.ai.iot.client.sample.message.MessageListActivityTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An event's GIF. The recording is fetched, decrypted and split into frames by the project's
 * code, its key frames are decoded (PhoneCodecs stands in for the phone's decoder) and made into a
 * GIF that is shown. A GIF already at the cache path is shown without making it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCodecs.class)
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

    /** Where the screen looks for the GIF of the event at t. */
    static String gifPath(long t) {
        Message m = new Message();
        m.setStartTime(t * 1000);
        m.setStorageId(DEV);
        return GifCreator.Companion.create(RuntimeEnvironment.getApplication()).deviceId(DEV).dataSource(m.toDataSource())
                .frameDelay(2).maxWidth(480).maxHeight(270).getGifPath();
    }

    @Test
    public void theGifIsMadeFromTheEventsRecordingAndShown() throws Exception {
        // The phone's software H.264 decoder, the one the project picks for GIFs.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.google.h264.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 360))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        PhoneCodecs.install();
        backend.state.addCloudVideo(DEV, t - 10, t + 40, CameraDevice.cloudObject("12345678", 1));  // des_key of the stand-in device
        String id = backend.state.addEvent(DEV, "motion", t, new byte[]{1, 2, 3});
        MessageGifActivity a = open(MessageGifActivity.class, "PARAM_DEVICE_ID", DEV, "PARAM_MESSAGE_ID", id);
        ImageView cover = a.findViewById(R.id.cover);
        assertTrue(run(() -> cover.getDrawable() instanceof GifDrawable, 30000));
        // Two 5-second objects give 100 key frames; every second one is kept, and the last.
        assertTrue(((GifDrawable) cover.getDrawable()).getFrameCount() > 10);
        byte[] gif = Files.readAllBytes(new File(gifPath(t)).toPath());
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        assertEquals(160, (gif[6] & 0xff) | (gif[7] & 0xff) << 8);  // the camera's picture, not scaled up
        // The camera's mid-grey picture (Y 128 is RGB 130), to the nearest colour of the GIF's palette.
        assertEquals(130, Color.green(ImageIO.read(new File(gifPath(t))).getRGB(80, 48)), 20);
        assertEquals(View.GONE, a.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void aGifAlreadyInTheCacheIsShownWithoutMakingItAgain() throws Exception {
        backend.state.addCloudVideo(DEV, t - 10, t + 40, null);  // indexed, but no object to fetch
        String id = backend.state.addEvent(DEV, "motion", t, null);
        String path = gifPath(t);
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

    @Test
    public void aGifPutInTheDiskCacheIsFoundAfterARestart() throws Exception {
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "made.gif");
        Files.write(gif.toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        new GifCacheManager(RuntimeEnvironment.getApplication()).put("k_gif", gif);
        File cached = new GifCacheManager(RuntimeEnvironment.getApplication()).get("k_gif");  // a new process: memory cache empty
        assertEquals("GIF89a", new String(Files.readAllBytes(cached.toPath()), "US-ASCII"));
    }
}
