package com.brirolin.module.qrcode.scan;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.util.Consumer;

import com.tg.app.qrcode.QRCodeView;

/**
 * Camera view that reports each QR code it reads to onQrCodeScanListener. The host calls onStart,
 * onStop and onDestroy from its own lifecycle. The scanner comes from QrCodeRecognitionHub; without
 * a registered factory the view stays empty.
 */
public class QrCodeRecognitionView extends FrameLayout {

    private Consumer<String> onQrCodeScanListener;
    public QRCodeView qrCodeView;
    public boolean created = false;

    public QrCodeRecognitionView(Context context) {
        this(context, null);
    }

    public QrCodeRecognitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        QrCodeRecognitionFactoryImpl factory = QrCodeRecognitionHub.factory();
        if (factory == null) {
            return;
        }
        qrCodeView = factory.create(context);
        addView(qrCodeView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        qrCodeView.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                if (onQrCodeScanListener != null) {
                    onQrCodeScanListener.accept(result);
                }
                // One result stops the scanner, so it is resumed for the next code.
                qrCodeView.resumeContinuouslyScan();
            }

            @Override
            public void onCameraAmbientBrightnessChanged(boolean isDark) {
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
            }
        });
    }

    public Consumer<String> getOnQrCodeScanListener() {
        return onQrCodeScanListener;
    }

    public void setOnQrCodeScanListener(Consumer<String> listener) {
        this.onQrCodeScanListener = listener;
    }

    public void onStart() {
        if (qrCodeView == null) {
            return;
        }
        if (!created && getContext() instanceof Activity) {
            qrCodeView.create((Activity) getContext(), null);
            created = true;
        }
        qrCodeView.onStart();
        qrCodeView.onResume();
    }

    public void onStop() {
        if (qrCodeView != null) {
            qrCodeView.onPause();
            qrCodeView.onStop();
        }
    }

    public void onDestroy() {
        if (qrCodeView != null) {
            qrCodeView.onDestroy();
        }
    }
}
