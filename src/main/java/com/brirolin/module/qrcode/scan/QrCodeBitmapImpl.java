/*
 * Turns text into a QR code bitmap with ZXing, or logs the failure and returns null, which is the
 * result QrCodeBitmap.create passes on.
 */
package com.brirolin.module.qrcode.scan;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tg.appcommon.android.TGLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Encodes with ZXing: black modules on white, UTF-8, margin of one module.
 */
public class QrCodeBitmapImpl {

    public Bitmap create(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Width and height come from the matrix, not from the arguments, so the pixel array
            // always matches what ZXing produced.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major index: in a 200-wide matrix, point (3, 2) lands at 2 * 200 + 3 =
                    // 403.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            // Empty content or an unusable size ends here with null instead of an exception
            // reaching the caller.
            TGLog.i("QrCodeBitmapImpl", "[create] " + e);
            return null;
        }
    }
}
