package com.brirolin.module.qrcode.scan;

/**
 * Holds the factory that QrCodeRecognitionView gets its scanner from.
 */
public class QrCodeRecognitionHub {

    public static QrCodeRecognitionFactoryImpl factory;

    public static void register(QrCodeRecognitionFactoryImpl f) {
        factory = f;
    }

    public static QrCodeRecognitionFactoryImpl factory() {
        return factory;
    }
}
