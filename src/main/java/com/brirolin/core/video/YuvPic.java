/*
 * Holds a planar YUV image as separate Y, U and V byte arrays with their strides. bitmapToYuvPic
 * fills one from an Android Bitmap, reading each pixel and converting it with integer formulas. It
 * keeps chroma for one pixel in each 2x2 block.
 */
package com.brirolin.core.video;

import android.graphics.Bitmap;
import android.graphics.Color;

public class YuvPic {
    public int fmt;

    public int width;
    public int height;

    public short uYStride;
    public short uUVStride;

    public byte[] pY;
    public byte[] pU;
    public byte[] pV;

    public int bufferSize;

    public static YuvPic bitmapToYuvPic(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        YuvPic yuvPic = new YuvPic();
        yuvPic.width = width;
        yuvPic.height = height;
        yuvPic.uYStride = (short) width;
        // Chroma width rounds up, so a width of 5 gives a UV stride of 3.
        yuvPic.uUVStride = (short) ((width + 1) / 2);
        // bufferSize counts only the Y plane: width times height.
        yuvPic.bufferSize = width * height;

        yuvPic.pY = new byte[width * height];
        yuvPic.pU = new byte[((width + 1) / 2) * ((height + 1) / 2)];
        yuvPic.pV = new byte[((width + 1) / 2) * ((height + 1) / 2)];

        int indexY = 0;
        int indexU = 0;
        int indexV = 0;

        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                int pixel = bitmap.getPixel(w, h);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);

                // The coefficients are scaled by 256, and + binds tighter than >>, so adding 128
                // rounds the sum before the shift. White (255,255,255) gives
                // y=(56100+128>>8)+16=235 and u=v=128.
                int y = (66 * r + 129 * g + 25 * b + 128 >> 8) + 16;
                int u = (-38 * r - 74 * g + 112 * b + 128 >> 8) + 128;
                int v = (112 * r - 94 * g - 18 * b + 128 >> 8) + 128;

                yuvPic.pY[indexY++] = (byte) (y < 0 ? 0 : (y > 255 ? 255 : y));
                // Only pixels with an even row and even column write chroma, so the top-left pixel
                // of each block is used. A 5x5 image writes rows and columns 0, 2 and 4, filling
                // all 9 chroma slots.
                if (h % 2 == 0 && w % 2 == 0) {
                    yuvPic.pU[indexU++] = (byte) (u < 0 ? 0 : (u > 255 ? 255 : u));
                    yuvPic.pV[indexV++] = (byte) (v < 0 ? 0 : (v > 255 ? 255 : v));
                }
            }
        }

        return yuvPic;
    }
}
