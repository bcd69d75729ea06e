package com.brirolin.module.qrcode.scan;

import android.content.Context;

import com.tg.app.qrcode.QRCodeView;

/**
 * Scanner built on the scan kit's camera view (QRCodeView).
 */
public class QrCodeRecognitionFactoryImpl {

    public QRCodeView create(Context context) {
        return new QRCodeView(context);
    }
}
