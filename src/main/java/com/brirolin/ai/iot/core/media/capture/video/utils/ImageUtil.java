package com.brirolin.ai.iot.core.media.capture.video.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

public class ImageUtil {
    /**
     * YUV420P
     */
    public static final int YUV420P = 0;    //YUV420P
    /**
     * YUV420SP
     */
    public static final int YUV420SP = 1;   //YUV420SP
    /**
     * NV21
     */
    public static final int NV21 = 2;   //NV21
    /**
     * get image byte[] from Image of YUV420_888,
     * laid out as YUV420P, YUV420SP or NV21 according to flag
     * @param image Image
     * @param flag  int output layout: YUV420P, YUV420SP or NV21
     * @return byte[], or null on failure
     */
    public static byte[] getBytesFromImageAsType(Image image, int flag) {
        // Any exception, for example an index past the end of a plane buffer, makes the method
        // return null.
        try {

            //Get source data: Y, U and V planes
            Image.Plane[] planes = image.getPlanes();

            //Effective data width; rowStride may be larger than width, extra bytes are cropped while copying
            int width = image.getWidth();
            int height = image.getHeight();

            //Byte array used to save image data
            byte[] yuvBytes = new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8];

            //Write positions in the output and in the U, V buffers
            int i420Index = 0;
            int uIndex = 0;
            int vIndex = 0;

            // Each chroma plane is a quarter of the Y size, so 76800 bytes for 640x480.
            byte[] yuv420u = new byte[width * height / 4];
            byte[] yuv420v = new byte[width * height / 4];

            for (int i = 0; i < planes.length; i++) {

                //Plane order is fixed: Y, U, V
                //Copying the plane into an array is faster than reading the ByteBuffer directly

                int pixelStride = planes[i].getPixelStride();       //Distance between consecutive pixels of a row; 2 means interleaved UV
                int rowStride = planes[i].getRowStride();                //Bytes per row, may include padding beyond the image width
                ByteBuffer buffer = planes[i].getBuffer();               //plane's data

                //Read the bytes of the plane continuously
                byte[] bytes = new byte[buffer.capacity()];             //plain buffer content
                // Copies the whole buffer from position zero, leaving the plane's own position
                // untouched. The row stride then decides which of these bytes are used.
                ByteBuffer src = buffer.duplicate();
                src.clear();
                src.get(bytes);

                int srcIndex = 0;

                //Y prior copy
                if (i == 0) {
                    //Take Y directly and copy continuously
                    for (int j = 0; j < height; j++) {
                        System.arraycopy(bytes, srcIndex, yuvBytes, i420Index, width);      //copy only the valid width of each row
                        i420Index += width;
                        srcIndex += rowStride;
                    }
                } else if (i == 1) {
                    //Take U component, note the step
                    //loop get U data
                    for (int j = 0; j < height / 2; j++) {
                        for (int k = 0; k < width / 2; k++) {
                            // With pixelStride 2, U and V are interleaved in the buffer, so
                            // stepping by 2 takes one component only.
                            yuv420u[uIndex] = bytes[srcIndex];
                            srcIndex += pixelStride;
                            uIndex += 1;
                        }

                        if (pixelStride == 2) {
                            // Example: width 640 and rowStride 704. Reading 320 samples at stride
                            // 2 advances 640 bytes, and 64 more reach the next row.
                            srcIndex += rowStride - width;         //skip row padding after width bytes read
                        } else if (pixelStride == 1) {
                            srcIndex += rowStride - width / 2;     //skip row padding after width/2 bytes read
                        }
                    }
                } else if (i == 2) {
                    for (int j = 0; j < height / 2; j++) {
                        for (int k = 0; k < width / 2; k++) {
                            yuv420v[vIndex] = bytes[srcIndex];
                            srcIndex += pixelStride;
                            vIndex += 1;
                        }
                        if (pixelStride == 2) {
                            srcIndex += rowStride - width;
                        } else if (pixelStride == 1) {
                            srcIndex += rowStride - width / 2;
                        }
                    }
                }
            }

            // After the Y copy, i420Index equals width * height, where chroma starts. YUV420P
            // writes all U then all V, YUV420SP writes UVUV, and NV21 writes VUVU. An unknown flag
            // leaves the chroma bytes zero.
            switch (flag) {
                case YUV420P:
                    System.arraycopy(yuv420u, 0, yuvBytes, i420Index, yuv420u.length);
                    System.arraycopy(yuv420v, 0, yuvBytes, i420Index + yuv420u.length, yuv420v.length);
                    break;
                case YUV420SP:
                    for (int i = 0; i < yuv420v.length; i++) {
                        yuvBytes[i420Index++] = yuv420u[i];
                        yuvBytes[i420Index++] = yuv420v[i];
                    }
                    break;
                case NV21:
                    for (int i = 0; i < yuv420v.length; i++) {
                        yuvBytes[i420Index++] = yuv420v[i];
                        yuvBytes[i420Index++] = yuv420u[i];
                    }
                    break;
                default:
                    break;
            }
            return yuvBytes;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * YUV_420_888 Image to Bitmap (BT.601 limited range), scaled down to fit maxWidth x maxHeight
     * with its aspect ratio kept.
     */
    public static Bitmap imageToBitmap(Image image, int maxWidth, int maxHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] yuv = getBytesFromImageAsType(image, YUV420P);
        if (yuv == null) {
            return null;
        }
        int[] argb = new int[width * height];
        int u0 = width * height, v0 = u0 + u0 / 4;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = (j / 2) * (width / 2) + i / 2;
                float y = 1.164f * ((yuv[j * width + i] & 0xff) - 16);
                int u = (yuv[u0 + c] & 0xff) - 128, v = (yuv[v0 + c] & 0xff) - 128;
                argb[j * width + i] = Color.rgb(clamp(y + 1.596f * v), clamp(y - 0.392f * u - 0.813f * v), clamp(y + 2.017f * u));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
        }
        return bitmap;
    }

    private static int clamp(float c) {
        return Math.max(0, Math.min(255, Math.round(c)));
    }

}
