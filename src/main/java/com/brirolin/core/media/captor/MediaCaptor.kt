/*
 * Coordinates a video captor and an audio talkback captor for one device so that they share a
 * single start/stop instruction exchange with it. Starting either stream sends the start
 * instruction only when neither stream was running yet, and subscribes to device replies. Stopping
 * sends the stop instruction only after both streams are off. The device's reply decides each
 * captor's deviceAllowed flag and is reported through onTalkbackState, so callers should set that
 * callback before starting.
 */
package com.brirolin.core.media.captor

import android.content.Context
import androidx.core.util.Consumer
import com.brirolin.ai.iot.core.media.capture.video.CodecType
import com.brirolin.ai.iot.core.media.capture.video.VideoCaptureConfigure
import com.brirolin.base.toolkit.address
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Instruction
import com.brirolin.core.device.talk.DeviceTalkback
import com.brirolin.core.video.capture.VideoCaptor
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.app.camera.Camera
import com.tg.appcommon.android.TGLog

class MediaCaptor(

    private val deviceFacade: DeviceFacade,

    context: Context,

    private val codecType: CodecType = CodecType.AVC
) {

    /**
     * Gets success when the device accepts the new or the old instruction path, or error -1 when
     * the talkback channel is busy; any other reply gives no callback.
     */
    var onTalkbackState: Consumer<Ret>? = null

    /**
     * Besides guarding against double start or stop, these two flags tell sendInstructionStart and
     * sendInstructionStop whether the shared instruction is still needed.
     */
    var videoCapturing = false

    var audioCapturing = false

    /**
     * Kept in one field so that the same instance passed to observeOnReceive can later be removed
     * by unObserveOnReceive.
     */
    private val onReceiveInstruction: Consumer<Instruction> = Consumer {
        onReceiveResponse(it)
    }

    val videoCaptor: VideoCaptor

    val audioCaptor: DeviceTalkback

    private val instanceIdentity: String

    init {
        // Both captors have automatic instructions turned off because this class sends one shared
        // start/stop instruction for them itself.
        videoCaptor = VideoCaptor(deviceFacade, context, codecType)
        videoCaptor.instructionAuto = false
        audioCaptor = DeviceTalkback(deviceFacade)
        audioCaptor.instructionAuto = false
        instanceIdentity = address()

        TGLog.i(TAG, "[$instanceIdentity][init] ......")
        TGLog.i(TAG, "[$instanceIdentity][init]    |__ deviceFacade = $deviceFacade")
        TGLog.i(TAG, "[$instanceIdentity][init]    |__ context = $context")
    }

    /**
     * Only replies with id 1 that carry data and whose parsed cmd is 0x332 are handled. For those,
     * err 0 enables both captors, err 3 disables video, enables audio and falls back to
     * startSpeakingOld, and err 7 only reports an error. Any other err leaves the deviceAllowed
     * flags as they are.
     */
    private fun onReceiveResponse(instruction: Instruction) {
        if (instruction.id != 1) return
        val data = instruction.data ?: return

        val response = AVIOCTRLDEFs.Tcis_ErrorResp(data)
        if (response.cmd != 0x332) return

        val err = response.err
        when (err) {
            0 -> {
                TGLog.i(TAG, "[onReceiveResponse] Ok, device support new instruction and allowed.")
                // if no error, device supports the new instruction
                onTalkbackState?.accept(Ret.success())
                videoCaptor.deviceAllowed = true
                audioCaptor.deviceAllowed = true
            }
            3, 7 -> {
                if (err == 3) {
                    TGLog.i(TAG, "[onReceiveResponse] Device un-support, send old instruction.")
                    // for old instruction, video capturing prohibited.
                    videoCaptor.deviceAllowed = false
                    // for old instruction, audio capturing allowed.
                    audioCaptor.deviceAllowed = true
                    deviceFacade.cameraDoNotUseMe?.startSpeakingOld()
                    onTalkbackState?.accept(Ret.success())
                } else if (err == 7) {
                    TGLog.i(TAG, "[onReceiveResponse] Talkback channel being used.")
                    onTalkbackState?.accept(Ret.error(-1, "Talkback channel being used."))
                }
            }
        }
    }

    fun startCaptureVideo(videoCaptureConfigure: VideoCaptureConfigure) {
        TGLog.i(TAG, "[$instanceIdentity][startCaptureVideo]")
        if (videoCapturing) {
            TGLog.i(TAG, "[$instanceIdentity][startCaptureVideo] already capturing.")
            return
        }
        videoCaptor.start(videoCaptureConfigure)
        // Called before videoCapturing is set, so the guard inside only sees audioCapturing. With
        // audio already running, no instruction is sent; with nothing running, it is sent.
        sendInstructionStart()
        videoCapturing = true
        TGLog.i(TAG, "[$instanceIdentity][startCaptureVideo] Done.")
    }

    fun stopCaptureVideo() {
        TGLog.i(TAG, "[$instanceIdentity][detachPreview]")
        if (!videoCapturing) {
            TGLog.i(TAG, "[$instanceIdentity][stopCaptureVideo] not capturing.")
            return
        }
        videoCaptor.stop()
        // Cleared before sendInstructionStop so that the stop instruction goes out only if audio
        // is stopped as well.
        videoCapturing = false
        sendInstructionStop()
        TGLog.i(TAG, "[$instanceIdentity][stopCaptureVideo] Done.")
    }

    fun startCaptureAudio() {
        TGLog.i(TAG, "[$instanceIdentity][startCaptureAudio]")
        if (audioCapturing) {
            TGLog.i(TAG, "[$instanceIdentity][startCaptureAudio] already capturing.")
            return
        }
        audioCaptor.start()
        // Same order as for video: the instruction is skipped when video is already capturing.
        sendInstructionStart()
        audioCapturing = true
        TGLog.i(TAG, "[$instanceIdentity][startCaptureAudio] Done.")
    }

    fun stopCaptureAudio() {
        TGLog.i(TAG, "[$instanceIdentity][stopCaptureAudio]")
        if (!audioCapturing) {
            TGLog.i(TAG, "[$instanceIdentity][stopCaptureAudio] not capturing.")
            return
        }
        audioCaptor.stop()
        // Cleared first, so the stop instruction is sent only when video is also off.
        audioCapturing = false
        sendInstructionStop()
        TGLog.i(TAG, "[$instanceIdentity][stopCaptureAudio] Done.")
    }

    private fun sendInstructionStart() {
        if (audioCapturing || videoCapturing) {
            TGLog.i(TAG, "[sendInstructionStart] sent before.")
            return
        }
        // Both captors stay disallowed until onReceiveResponse re-enables them. This happens even
        // when the device is not connected, in which case nothing is sent and the flags remain
        // false.
        videoCaptor.deviceAllowed = false
        audioCaptor.deviceAllowed = false
        if (!deviceFacade.connected()) {
            TGLog.i(TAG, "[sendInstructionStart] not connected.")
            return
        }
        // Registering before startSpeaking lets onReceiveResponse handle the reply to it.
        deviceFacade.instruct.observeOnReceive(onReceiveInstruction)
        deviceFacade.cameraDoNotUseMe?.startSpeaking()
        TGLog.i(TAG, "[sendInstructionStart] sent.")
    }

    private fun sendInstructionStop() {
        if (audioCapturing || videoCapturing) {
            TGLog.i(TAG, "[sendInstructionStop] sent before.")
            return
        }
        videoCaptor.deviceAllowed = false
        audioCaptor.deviceAllowed = false
        if (!deviceFacade.connected()) {
            TGLog.i(TAG, "[sendInstructionStop] not connected.")
            return
        }
        // Removes the same observer instance that sendInstructionStart registered.
        deviceFacade.instruct.unObserveOnReceive(onReceiveInstruction)
        deviceFacade.cameraDoNotUseMe?.stopSpeaking()
        TGLog.i(TAG, "[sendInstructionStop] sent.")
    }

    private companion object {
        private const val TAG = "_MediaCaptor_"
    }
}
