/*
 * Builds and starts an Android MediaCodec video decoder for H.264 or HEVC streams. It chooses
 * between the platform's default decoder for the MIME type and a Google software decoder opened by
 * name, in either its OMX or its c2 form. initMediaCodec calls createByCodec, which asks
 * getVideoDecoderMode for a mode. That mode comes from the highest-scoring non-encoder codec in
 * MediaCodecList plus device and API-level checks. mVideoDecoderMode is shared state across calls:
 * once it is GOOGLE, getVideoDecoderMode keeps returning GOOGLE, so resetVideoDecoderMode or
 * setVideoDecoderMode before the next initMediaCodec forces software decoding.
 */
package com.tg.data.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.tg.appcommon.android.TGLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 硬解码  VS 软解码
 */
public class MediaCodecDecoder {

    private static final String TAG = "MediaCodecDecoder";
    /**
     * Overwritten by every createByCodec call, but getVideoDecoderMode reads the previous value
     * first, so a GOOGLE mode carries over into the next initialisation.
     */
    private int mVideoDecoderMode = VIDEO_DECODER_MODE_HW;
    public static final int VIDEO_DECODER_MODE_HW = 0;
    public static final int VIDEO_DECODER_MODE_FFMPEG = 2;
    public static final int VIDEO_DECODER_MODE_GOOGLE = 1; // 谷歌解码器 (OMX.google)
    public static final int VIDEO_DECODER_MODE_GOOGLE_C2 = 3; // 谷歌 c2 解码器 (c2.android)
    private MediaCodec mMediaCodec;

    /**
     * Only GOOGLE has a lasting effect on the next initMediaCodec; any other value is recomputed
     * by getVideoDecoderMode.
     */
    public void setVideoDecoderMode(int videoDecoderMode) {
        this.mVideoDecoderMode = videoDecoderMode;
    }

    /**
     * Null until initMediaCodec runs; release does not clear the field.
     */
    public MediaCodec getMediaCodec() {
        return mMediaCodec;
    }

    /**
     * Creates, configures and starts a decoder for nCodeId. Only 78 selects video/avc; every other
     * id is opened as video/hevc. If configure or start throws, the mode is flipped and one more
     * create, configure and start is tried. A second failure is logged and thrown as an
     * IOException.
     */
    public void initMediaCodec(Surface surface, int videoWidth, int videoHeight, int nCodeId) throws IOException {
        String mMIME = "video/avc";
        // Only id 78 counts as H.264, so HEVC id 80 and every unknown id are opened as video/hevc.
        if (!isH264(nCodeId)) {
            //h265
            mMIME = "video/hevc";
        }

        // Sets both mMediaCodec and mVideoDecoderMode, which the retry path below reads.
        createByCodec(mMIME, nCodeId);
        TGLog.i(TAG, "try configure======w:" + videoWidth + " h:" + videoHeight);
        MediaFormat mVideoMediaFormat = MediaFormat.createVideoFormat(mMIME, videoWidth, videoHeight);
        // KEY_LOW_LATENCY is a request to the platform for its low-latency decoding mode; decoders
        // may not honour it.
        mVideoMediaFormat.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
        try {
            // Passing the surface makes the decoder render output buffers straight to it; a null
            // crypto and flags 0 configure a plain decoder.
            mMediaCodec.configure(mVideoMediaFormat, surface, null, 0);
            mMediaCodec.start();
        } catch (Exception e) {
            try {

                TGLog.e(TAG, "IllegalArgumentException ======[1] " + e.getMessage());
                // 配置失败时切换解码模式后重试
                mMediaCodec.release();
                // Flips the choice: a failed Google decoder is replaced by the platform default
                // for the MIME. A failed platform decoder switches the mode to GOOGLE, so
                // getVideoDecoderMode returns GOOGLE and createByCodec opens
                // OMX.google.h264.decoder or OMX.google.hevc.decoder by name.
                if (isGoogleVideoDecoder()) {
                    mVideoDecoderMode = VIDEO_DECODER_MODE_HW;
                    mMediaCodec = MediaCodec.createDecoderByType(mMIME);
                    TGLog.i(TAG, "mMediaCodec createDecoderByType : " + mMediaCodec.getCodecInfo().getName());
                } else {
                    mVideoDecoderMode = VIDEO_DECODER_MODE_GOOGLE;
                    createByCodec(mMIME, nCodeId);
                }
                // The second attempt reuses the same format and surface.
                mMediaCodec.configure(mVideoMediaFormat, surface, null, 0);
                mMediaCodec.start();

            } catch (Exception e1) {
                TGLog.e(TAG, "IllegalArgumentException ======[2] " + e1.getMessage());
                // The first failure is only logged; the thrown IOException wraps the second one.
                throw new IOException(e1);
            }
        }

        TGLog.d(TAG, " initMediaSync " + mMIME + " " + mMediaCodec.getCodecInfo().getName());
    }

    /**
     * Only HW is turned into GOOGLE; GOOGLE_C2 and FFMPEG stay as they are.
     */
    public void resetVideoDecoderMode() {
        TGLog.i(TAG, "resetVideoDecoderMode mVideoDecoderMode = " + mVideoDecoderMode);

        if (mVideoDecoderMode == VIDEO_DECODER_MODE_HW) {
            mVideoDecoderMode = VIDEO_DECODER_MODE_GOOGLE;
        }
    }

    /**
     * Covers both the OMX and the c2 Google decoders; createByCodec uses it to decide between
     * creation by name and creation by type.
     */
    public boolean isGoogleVideoDecoder() {

        return mVideoDecoderMode == VIDEO_DECODER_MODE_GOOGLE ||
                mVideoDecoderMode == VIDEO_DECODER_MODE_GOOGLE_C2;

    }

    /**
     * The mode is decided before the name is picked. The OMX name is the default, and GOOGLE_C2
     * then overrides it; for example, id 80 in GOOGLE_C2 mode opens c2.android.hevc.decoder.
     */
    private void createByCodec(String MIME, int nCodeId) throws IOException {
        mVideoDecoderMode = getVideoDecoderMode(MIME, nCodeId);
        if (isGoogleVideoDecoder()) {
            String name;
            if (!isH264(nCodeId))
                name = OMX_GOOGLE_H265_DECODER;
            else
                name = OMX_GOOGLE_H264_DECODER;


            if (mVideoDecoderMode == VIDEO_DECODER_MODE_GOOGLE_C2) {
                if (!isH264(nCodeId)) {
                    name = C2_ANDROID_HEVC_DECODER;
                } else {
                    name = C2_ANDROID_H264_DECODER;
                }
            }

            TGLog.i(TAG, "mMediaCodec createByCodecName :" + name);
            mMediaCodec = MediaCodec.createByCodecName(name);
        } else {
            mMediaCodec = MediaCodec.createDecoderByType(MIME);
            TGLog.i(TAG, "mMediaCodec createDecoderByType : " + mMediaCodec.getCodecInfo().getName());
        }
        // Reports the created codec's name, or "none" when there is no instance.
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, "", "video-decoder-create", mMediaCodec != null ? mMediaCodec.getName() : "none");
    }

    private static final String C2_ANDROID_HEVC_DECODER = "c2.android.hevc.decoder";
    private static final String C2_ANDROID_H264_DECODER = "c2.android.avc.decoder";
    private static final String OMX_GOOGLE_H264_DECODER = "OMX.google.h264.decoder";
    private static final String OMX_GOOGLE_H265_DECODER = "OMX.google.hevc.decoder";

    /**
     * The order of checks decides the result. A best AVC codec named OMX.Exynos.avc.dec gives
     * GOOGLE, and one named c2.android.avc.decoder gives GOOGLE_C2. isHevc matches only 80, so
     * other non-78 ids, though opened as video/hevc, skip the HEVC rules and end at HW unless the
     * name contains "android".
     */
    public int getVideoDecoderMode(String MIME, int nCodeId) {

        MediaCodecInfo codec = selectCodec(MIME);
        // 没有可用的解码器，使用谷歌解码器
        if (codec == null) {
            // With no decoder listed for the MIME, the Google decoder is later opened by name
            // instead of by type.
            return VIDEO_DECODER_MODE_GOOGLE;
        }

        // 如果硬解失败 直接 使用谷歌软解
        if (mVideoDecoderMode == VIDEO_DECODER_MODE_GOOGLE)
            return VIDEO_DECODER_MODE_GOOGLE;

        // Lowercasing lets the exact-match tables in useGoogleH264 and useGoogleHevc match
        // mixed-case platform names.
        String name = codec.getName().toLowerCase();

        if (isH264(nCodeId)) {
            if (useGoogleH264(name)) {
                return VIDEO_DECODER_MODE_GOOGLE;
            }
        }

        // A best codec whose name contains "android", such as c2.android.*, maps to GOOGLE_C2,
        // which later opens the c2.android decoder by name.
        if (name.contains("android")) {
            return VIDEO_DECODER_MODE_GOOGLE_C2;
        }

        // 针对hevc
        if (isHevc(nCodeId)) {
            // 没有google的 h265 软件解码
            if (!isSupportGoogleH265()) {
                // Every later HEVC rule returns GOOGLE, which would open OMX.google.hevc.decoder,
                // so without that decoder they are skipped and HW is kept.
                return VIDEO_DECODER_MODE_HW;
            }

            // MediaTek decoders on Xiaomi devices at API 27 or lower use Google HEVC decoding.
            if (name.contains("mtk") && AppUtil.isXiaomi() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                return VIDEO_DECODER_MODE_GOOGLE;
            }

            // At API 25 or lower, every HEVC stream uses the Google decoder.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                return VIDEO_DECODER_MODE_GOOGLE;
            }

            if (useGoogleHevc(name) || AppUtil.isVivoY31() || AppUtil.isOppoA32()) {
                return VIDEO_DECODER_MODE_GOOGLE;
            }

        }


        return VIDEO_DECODER_MODE_HW;
    }

    /**
     * Collects each decoder, with encoders skipped, that lists the MIME type ignoring case; the
     * break adds a codec at most once even if it lists the type twice.
     */
    private static MediaCodecInfo selectCodec(String mimeType) {
        List<MediaCodecInfo> candidateCodecs = new ArrayList<>();
        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mimeType)) {
                    candidateCodecs.add(codecInfo);
                    break;
                }
            }
        }

        return selectBestFromCandidates(candidateCodecs);
    }

    /**
     * An empty list gives null and a single candidate is returned without scoring.
     */
    private static MediaCodecInfo selectBestFromCandidates(List<MediaCodecInfo> candidateCodecs) {
        if (candidateCodecs == null || candidateCodecs.isEmpty()) {
            return null;
        }

        if (candidateCodecs.size() == 1) {
            return candidateCodecs.get(0);
        }
        // Sorts by descending score; Collections.sort is stable, so tied codecs keep their
        // MediaCodecList order. The scores are small, so the subtraction cannot overflow.
        Collections.sort(candidateCodecs, new Comparator<MediaCodecInfo>() {
            @Override
            public int compare(MediaCodecInfo codec1, MediaCodecInfo codec2) {
                int score1 = getCodecPriority(codec1);
                int score2 = getCodecPriority(codec2);
                return score2 - score1;
            }
        });

        MediaCodecInfo bestCodec = candidateCodecs.get(0);
        TGLog.i(TAG, "selectBestFromCandidates: " + bestCodec.getName());
        return bestCodec;
    }

    /**
     * Examples: omx.qcom.video.decoder.avc scores 1000 + 50 = 1050, omx.google.h264.decoder scores
     * 100 − 200 = −100, and omx.sprd.hevc.decoder scores 1000 − 300 = 700. The else-if chain tests
     * mtk before hisi, so a name holding both gets 30.
     */
    private static int getCodecPriority(MediaCodecInfo codecInfo) {
        String name = codecInfo.getName().toLowerCase();

        int score = 0;

        if (isHardwareAccelerated(name)) {
            score += 1000;
        } else {
            score += 100;
        }

        // 供应商优先级
        if (name.contains("qcom") || name.contains("qti")) {
            score += 50;
        } else if (name.contains("exynos")) {
            score += 40;
        } else if (name.contains("mtk") || name.contains("mediatek")) {
            score += 30;
        } else if (name.contains("hisi") || name.contains("kirin")) {
            score += 35;
        }


        if (name.contains("google")) {
            score -= 200;
        }

        if (isProblematicCodec(name)) {
            score -= 300;
        }

        return score;
    }

    /**
     * Judged from the name only, and "sw" matches anywhere in it. c2.android.avc.decoder contains
     * neither "google" nor "sw", so it counts as hardware and scores 1000.
     */
    private static boolean isHardwareAccelerated(String codecName) {
        if (codecName.contains("google")) {
            return false;
        }

        return !codecName.contains("sw") && !codecName.contains("software");
    }

    /**
     * Matches exact lowercased names only.
     */
    private static boolean isProblematicCodec(String codecName) {
        String[] problematicCodecs = {
                "omx.sprd.h265.encoder",
                "omx.sprd.hevc.decoder",
        };

        for (String problematic : problematicCodecs) {
            if (codecName.equals(problematic)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Expects an already lowercased name and matches two Exynos AVC names exactly.
     */
    public boolean useGoogleH264(String name) {
        switch (name) {
            case "omx.exynos.avc.dec":
            case "omx.exynos.avc.decoder":
                return true;
        }
        return false;
    }

    /**
     * Rescans the whole codec list, encoders included, on every call, comparing names
     * case-insensitively.
     */
    private boolean isSupportGoogleH265() {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            String name = codecInfo.getName();
            // 判断 是否支持 谷歌的 h265 软解
            if (name.toLowerCase().equals("omx.google.hevc.decoder")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expects an already lowercased name; the four listed SPRD and Exynos HEVC names select Google
     * decoding.
     */
    public boolean useGoogleHevc(String name) {
        TGLog.i(TAG, "useGoogleHevc name: " + name);
        switch (name) {
            case "omx.sprd.h265.decoder":
            case "omx.sprd.hevc.decoder":
            case "omx.exynos.hevc.dec":
            case "omx.exynos.hevc.decoder":
                return true;

        }
        return false;
    }

    /**
     * 78 is the only id treated as H.264.
     */
    public static boolean isH264(int nCodeId) {
        if (nCodeId == 78) {
            return true;
        } else {
            return false;
        }
    }

    //判断是否是H.265
    public static boolean isHevc(int nCodeId) {
        // 80 is the only id treated as HEVC.
        if (nCodeId == 80) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * release sits in a finally block, so it runs even when stop throws, for example on a codec
     * that was never started. An exception from either call is logged and swallowed.
     */
    public void release() {
        if (mMediaCodec != null) {
            try {
                try {
                    mMediaCodec.stop();
                } finally {
                    mMediaCodec.release();
                }
            } catch (Exception e) {
                Log.e("MediaCodecDecoder", "stop Exception " + e.getMessage());
                e.printStackTrace();
            }
        }
    }


}
