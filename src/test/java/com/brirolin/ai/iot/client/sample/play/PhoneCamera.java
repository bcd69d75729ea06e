// Stands in for the phone's camera where Robolectric gives no frames: its Camera2 shadows open a
// camera and configure a session, but a repeating request delivers nothing. Here a repeating
// request sends a picture every 66 ms to each ImageReader among its targets (a plain grey ramp that
// moves each frame, as YUV_420_888), until the session closes.
package com.brirolin.ai.iot.client.sample.play;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Bundles one installer and two Robolectric shadows that share the static readers set: Reader
 * joins the set when a listener is set and leaves on close, and each Session's repeating request
 * scans the set on every tick, so a reader only gets frames while it is registered and named as a
 * target.
 */
public final class PhoneCamera {
    /**
     * Concurrent because the scheduler thread iterates it while the test thread adds and removes
     * readers.
     */
    private static final Set<Reader> readers = ConcurrentHashMap.newKeySet();

    private PhoneCamera() {
    }

    /** A back camera "0" and a front camera "1". */
    public static void install(Context context) {
        // Camera ids are the indexes into facing, so "0" is the back lens and "1" the front;
        // adding a lens to the array adds the next id.
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        int[] facing = {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT};
        for (int id = 0; id < facing.length; id++) {
            CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(c).set(CameraCharacteristics.LENS_FACING, facing[id]);
            shadowOf(manager).addCamera(String.valueOf(id), c);
        }
    }

    @Implements(CameraCaptureSessionImpl.class)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        /**
         * One scheduler per session; it is replaced on every new repeating request and stopped on
         * close.
         */
        private ScheduledExecutorService frames;

        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // Stops the previous schedule first, so a second repeating request replaces the first
            // instead of doubling the delivery rate.
            if (frames != null) frames.shutdownNow();
            frames = Executors.newSingleThreadScheduledExecutor();
            // Starts at once, then ticks every 66 ms, about 15 frames a second (1000 / 66 ≈ 15.2).
            frames.scheduleAtFixedRate(() -> {
                for (Reader r : readers) {
                    // Skips readers whose listener is null and those whose surface the request
                    // does not target, such as a preview surface.
                    if (r.listener != null && request.containsTarget(r.reader.getSurface())) {
                        // Posting to the reader's handler runs the listener on that handler's
                        // thread, not on the scheduler thread.
                        r.handler.post(() -> r.listener.onImageAvailable(r.reader));
                    }
                }
            }, 0, 66, TimeUnit.MILLISECONDS);
            return 1;
        }

        @Implementation
        protected void close() {
            // Stopping the scheduler before the shadow closes keeps ticks from posting after the
            // session is gone.
            if (frames != null) frames.shutdownNow();
            super.close();
        }
    }

    @Implements(ImageReader.class)
    public static class Reader extends ShadowImageReader {
        @RealObject
        ImageReader reader;
        /**
         * Volatile, as the test thread writes these two fields and the scheduler thread reads
         * them.
         */
        volatile ImageReader.OnImageAvailableListener listener;
        volatile Handler handler;
        /**
         * Counts acquired pictures, not ticks, so the ramp only moves when a listener actually
         * reads an image.
         */
        private int frame;

        @Implementation
        protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
            readers.add(this);
        }

        @Implementation
        protected Image acquireLatestImage() {
            // A 4:2:0 picture is w*h luma bytes plus half as many chroma bytes: 320x240 gives
            // 76800 + 38400 = 115200 bytes.
            int w = reader.getWidth(), h = reader.getHeight();
            byte[] yuv = new byte[w * h * 3 / 2];
            // Luma is x + y + frame*8, cut to a byte so it wraps every 256: pixel (10, 20) in
            // frame 3 is 10 + 20 + 24 = 54.
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) yuv[y * w + x] = (byte) (x + y + frame * 8);
            // Chroma 128 is neutral, so the picture stays grey.
            Arrays.fill(yuv, w * h, yuv.length, (byte) 128);
            frame++;
            return new PhoneCodecs.Yuv420(ByteBuffer.wrap(yuv), w, h);
        }

        @Implementation
        protected void close() {
            // Leaving the set ends delivery to this reader on the next tick.
            readers.remove(this);
            super.close();
        }
    }
}
