package com.brirolin.module.qrcode.scan;

import android.graphics.Bitmap;

/**
 * Makes QR code bitmaps through the implementation the app registers.
 */
public class QrCodeBitmap {

    public static QrCodeBitmapImpl qrCodeBitmapImpl;

    public static void setQrCodeBitmapImpl(QrCodeBitmapImpl impl) {
        qrCodeBitmapImpl = impl;
    }

    /**
     * Null until setQrCodeBitmapImpl is called, or when the content cannot be encoded.
     */
    public static Bitmap create(String content, int width, int height) {
        if (qrCodeBitmapImpl == null) {
            return null;
        }
        return qrCodeBitmapImpl.create(content, width, height);
    }
}
