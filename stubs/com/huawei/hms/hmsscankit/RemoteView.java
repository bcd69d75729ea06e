// Stand-in for Huawei Scan Kit: RemoteView, the camera scanning view. No camera here: it shows
// nothing, and the code put in front of the phone's camera (inFront, from the start) is read once,
// by the view scanning then or else by the next one to resume, which reports it on the main thread.
// Without the CAMERA permission it reads nothing.
package com.huawei.hms.hmsscankit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

import java.util.ArrayList;
import java.util.List;

public class RemoteView extends FrameLayout {
    private static final List<RemoteView> scanning = new ArrayList<>();
    private static String inFront;
    private OnResultCallback callback;

    /** Holds a code in front of the phone's camera until a scanning view reads it. */
    public static void inFront(String code) {
        inFront = code;
        for (RemoteView v : new ArrayList<>(scanning)) v.read();
    }

    private void read() {
        if (inFront == null || callback == null
                || getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
        HmsScan[] result = {new HmsScan(inFront)};
        inFront = null;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }

    RemoteView(Context context) {
        super(context);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        scanning.add(this);
        read();
    }

    public void onPause() {
        scanning.remove(this);
    }

    public void onStop() {
    }

    public void onDestroy() {
        scanning.remove(this);
    }

    public void pauseContinuouslyScan() {
    }

    public void resumeContinuouslyScan() {
    }

    public static class Builder {
        private Activity context;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setContinuouslyScan(boolean continuously) {
            return this;
        }

        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        public Builder setFormat(int format, int... formats) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context);
        }
    }
}
