/*
 * Hosts a QR scanner: the constructors inflate the layout and centre a scan box in it, and create
 * then builds an HMS Scan Kit RemoteView over the whole display and adds it into the qrcode frame.
 * A result goes to the Delegate when its first entry has a non-empty value; otherwise scanning is
 * resumed. The host activity calls create first, then forwards its lifecycle events, and each
 * forwarder does nothing while remoteView is still null.
 */
package com.tg.app.qrcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.brirolin.module.qrcode.mainland.R;
import com.brirolin.module.qrcode.scan.box.ScanBoxView;
import com.tg.appcommon.android.TGLog;

public class QRCodeView extends RelativeLayout {
    /**
     * Only onScanQRCodeSuccess is invoked from this class.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }


    /**
     * Read at each scan result; while it is null, valid scans are dropped and scanning resumes
     * instead.
     */
    public Delegate delegate;

    protected ScanBoxView mScanBoxView;

    protected FrameLayout qrcodeLayout;

    public RemoteView remoteView;

    public QRCodeView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public QRCodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public QRCodeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Runs from every constructor, where attrs is null in the one-argument form; qrcodeLayout is
     * looked up here so create can later add the RemoteView into it.
     */
    public final void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.module_qrcode_layout_qrcode, this);
        RelativeLayout rootView = findViewById(R.id.qrcode_layout);
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.init(attrs);
        rootView.addView(mScanBoxView, boxParams);

        qrcodeLayout = findViewById(R.id.qrcode);
    }

    /**
     * Call once, before the lifecycle methods. The bounding box spans the full display in pixels,
     * so a 1080 by 2340 screen gives Rect(0, 0, 1080, 2340).
     */
    public void create(Activity context, Bundle savedInstanceState){
        getResources().getDisplayMetrics();
        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        int mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = mScreenWidth;
        rect.top = 0;
        rect.bottom = mScreenHeight;
        remoteView = new RemoteView.Builder().setContext(context).setContinuouslyScan(false)
                .setBoundingBox(rect).setFormat(0).build();
        // Forwarded straight after build so the RemoteView gets the saved state before it is added
        // to the layout.
        remoteView.onCreate(savedInstanceState);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        qrcodeLayout.addView(remoteView, params);
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                TGLog.i("QRCodeView", "QRCodeView ");
                //judge the result is effective
                boolean isEffective = result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue());
                if (isEffective && delegate != null) {
                    TGLog.i("QRCodeView", "QRCodeView " + result[0].getOriginalValue());
                    delegate.onScanQRCodeSuccess(result[0].getOriginalValue());
                }else {
                    // Reached both for an empty result and for a missing delegate, so the scanner
                    // keeps looking in either case.
                    resumeContinuouslyScan();
                }
            }
        });
    }
    /**
     * Call this method when activity is started
     */
    public void onStart() {
        if (remoteView != null) {
            remoteView.onStart();
        }
    }

    /**
     * Call this method when activity is resumed
     */
    public void onResume() {
        if (remoteView != null) {
            remoteView.onResume();
        }
    }

    /**
     * Call this method when activity is paused
     */
    public void onPause() {
        if (remoteView != null) {
            remoteView.onPause();
        }
    }

    /**
     * Pausing and resuming do nothing until create has set remoteView.
     */
    public void pauseContinuouslyScan(){
        if (remoteView != null) {
            remoteView.pauseContinuouslyScan();
        }
    }

    public void resumeContinuouslyScan(){
        if (remoteView != null) {
            remoteView.resumeContinuouslyScan();
        }
    }

    /**
     * Call this method when activity is destroyed
     */
    public void onDestroy() {
        if (remoteView != null) {
            remoteView.onDestroy();
        }
    }

    /**
     * Call this method when activity is stopped
     */
    public void onStop() {
        if (remoteView != null) {
            remoteView.onStop();
        }
    }

    /**
     * May be set before or after create, since the callback reads the field only when a result
     * arrives.
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

}
