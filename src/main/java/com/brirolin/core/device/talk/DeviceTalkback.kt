package com.brirolin.core.device.talk

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.brirolin.core.camera.base.tookit.ConsoleEvents
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Instruction
import com.brirolin.core.device.facade.IoTControlEvent
import com.brirolin.core.media.render.AudioMode
import com.brirolin.iot.core.data.statistics.Statistics
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.TGLog
import com.tg.data.media.AudioRecorder
import com.tg.data.media.OnICameraRecordListener

/**
 * [DeviceTalkback] for interactive with TG device's talkback/SpeakBack.
 *
 * @property facade A facade instance of device.
 */
class DeviceTalkback(private val facade: DeviceFacade) {

    companion object {
        // The talk-back channel is already in use, following operations are rejected
        const val ERROR_CHANNEL_BEING_USED = -2

        // If record audio is denied by the user
        const val ERROR_PERMISSION_NOT_GRANTED = -1

        private const val TAG = "DeviceTalkback_"

        // Maximum attempts to retry undone operation
        private const val RECORDER_RETRY_COUNT = 5

        // Time to wait before retrying the next recording attempt
        private const val RECORDER_RETRY_INTERVAL = 200L
    }

    var started = false
        private set

    // Whether the device allowed talkback operation; audio is only sent once it is.
    var deviceAllowed = false

    internal var instructionAuto = true

    private var initialCaptureTimestampMs = 0L
    private var initialCaptureLatencyCollected = false

    private var onStatusUpdate: Consumer<Ret>? = null

    /**
     * Kept as one instance so unObserveOnReceive removes the same object observeOnReceive added.
     */
    private val onReceiveInstruction = Consumer<Instruction> { onReceiveResponse(it) }

    private var transform: Transform = DefaultTransform()

    var mode: AudioMode = AudioMode.MODE_NORMAL

    /**
     * Read on every frame: 16000 selects codec 10, any other rate codec 2.
     */
    var sampleRate = 8000

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Sets up a custom transform to process audio data before it is sent to device.
     *
     * @param transform The [Transform] instance used to process audio data.
     */
    fun setTransform(transform: Transform) {
        this.transform = transform
    }

    /**
     * Observe talkback status update for it's still resolving capability from the Device.
     *
     * Once the device returns support or not, the update will be notified to the observer
     *
     * @param consumer Agent to observe the feedback result wrapped in Ret
     *
     * @see Ret
     */
    fun observeStatus(consumer: Consumer<Ret>) {
        onStatusUpdate = consumer
    }

    /**
     * Launch the talkback recording and signal transform with audio data.
     *
     * Note:
     *  1. Please make sure the Android device is granted with audio record permission.
     *  2. This operation only works while both [facade] connected or was customized.
     */
    fun start() {
        TGLog.i(TAG, "[start] ...")

        // This overwrites any mode the caller set, and the mode stays changed for later sessions.
        if (AudioRecorder.FORCE_MODE_IN_COMMUNICATION) {
            TGLog.i(TAG, "[start] FORCE_MODE_IN_COMMUNICATION")
            mode = AudioMode.MODE_IN_COMMUNICATION
        }

        started = true
        TGLog.i(TAG, "[start] mode = $mode")

        ConsoleEvents.enqueue(
            ConsoleEvents.Level.INFO,
            facade.deviceId,
            "talk-back-start",
            "回声消除 " + if (mode == AudioMode.MODE_IN_COMMUNICATION) "已启用" else "未启用"
        )

        Statistics.create("client_talkback", "开始语音对讲")
            .deviceId(facade.deviceId)
            .ext("回声消除" + if (mode == AudioMode.MODE_IN_COMMUNICATION) "已启用" else "未启用")
            .enqueue()


        // Reset on every start so each session logs its own first-frame latency and gets the full
        // retry count.
        initialCaptureTimestampMs = System.currentTimeMillis()
        initialCaptureLatencyCollected = false
        initialAttempts = 0

        TGLog.i(TAG, "[start] MODE_IN_COMMUNICATION mode = $mode")
        audioRecorder = AudioRecorder.getInstance()
        audioRecorder?.setAudioSampleRate(sampleRate)
        audioRecorder?.createDefaultAudio(mode == AudioMode.MODE_IN_COMMUNICATION)

        // Registered before the start instruction is sent so the device's reply can't arrive
        // unobserved.
        facade.instruct.observeOnReceive(onReceiveInstruction)
        if (facade.connected()) {
            if (facade.customized()) {
                facade.customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_AUDIO_CHAT_START)
                // For customized devices the consumer below forwards captured frames to the
                // customized device.
            } else {
                if (instructionAuto) {
                    facade.cameraDoNotUseMe?.startSpeaking()
                    TGLog.i(TAG, "[start] |__ instruction sent to device.")
                } else {
                    TGLog.i(TAG, "[start] |__ instructionAuto FALSE.")
                }
            }
        }


        // 2. set output consumer
        transform.consumer = Consumer {
            // audio flag sent with each frame: 10 for 16 kHz, 2 otherwise
            val mCodecId = if (sampleRate == 16000) 10 else 2
            if (facade.connected()) {
                // Logged once per session: time from start() to the first frame emitted while
                // connected.
                if (!initialCaptureLatencyCollected) {
                    TGLog.i(TAG, "[Latency-of-Initial-Capture] ${System.currentTimeMillis() - initialCaptureTimestampMs} ms")
                    initialCaptureLatencyCollected = true
                }

                // Customized devices receive frames without waiting for deviceAllowed.
                if (started && facade.customized()) {
                    facade.customizedIoTDevice?.onChatAudioCaptured(it)
                } else if (started && deviceAllowed) {
                    facade.cameraDoNotUseMe?.sendAudioData(it, mCodecId)
                } else {
                    TGLog.i(TAG, "[sendFrameInternal] not send , started = $started, deviceAllowed = $deviceAllowed")
                }
            }
        }

        // 3. startRecord
        startRecordWithRetry()
    }

    /**
     * Stop talkback recording & emission of audio data.
     *
     * Note: This operation only works while both [facade] connected or was customized.
     */
    fun stop() {
        TGLog.i(TAG, "[stop] ")

        // Cleared first so frames still arriving are dropped by the consumer's started check.
        started = false
        // With instructionAuto off the caller sends the talk instructions and grants this flag
        // (MediaCaptor), so it is left to that caller.
        if (instructionAuto) {
            deviceAllowed = false
        }

        // Only paused, never released, so the same recorder can be restarted.
        if (audioRecorder?.status == AudioRecorder.Status.STATUS_START) {
            audioRecorder?.pauseRecord()
        }

        facade.instruct.unObserveOnReceive(onReceiveInstruction)
        if (facade.customized()) {
            facade.customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_AUDIO_CHAT_END)
        } else {

            Statistics.create("client_talkback", "结束语音对讲")
                .deviceId(facade.deviceId)
                .enqueue()

            if (instructionAuto) {
                facade.cameraDoNotUseMe?.stopSpeaking()
                TGLog.i(TAG, "[stop] |__ instruction sent to device.")
            } else {
                TGLog.i(TAG, "[start] |__ instructionAuto FALSE.")
            }
        }
    }

    private var audioRecorder: AudioRecorder? = null
    private var initialAttempts = 0
    private fun startRecordWithRetry() {
        TGLog.i(TAG, "[startRecordWithRetry] attempts: $initialAttempts")
        if (initialAttempts < RECORDER_RETRY_COUNT) {
            // The first attempt runs with no delay and later ones wait RECORDER_RETRY_INTERVAL;
            // after RECORDER_RETRY_COUNT the recorder is left unstarted without any status
            // callback.
            val timeout = if (initialAttempts == 0) 0L else RECORDER_RETRY_INTERVAL
            TGLog.i(TAG, "[startRecordWithRetry] Try again in $timeout ms ...")

            // The status is checked on the main looper, not inline, so the recorder set up above
            // has time to reach READY.
            mainHandler.postDelayed({
                val status = audioRecorder?.status
                TGLog.i(TAG, "[startRecordWithRetry] current status: $status")
                // PAUSE is accepted because stop() only pauses the recorder, so a later start()
                // resumes it.
                if (status == AudioRecorder.Status.STATUS_READY ||
                    status == AudioRecorder.Status.STATUS_PAUSE
                ) {
                    audioRecorder?.startRecord(onRecordListener)
                    TGLog.i(TAG, "[startRecordWithRetry] Started.")
                } else {
                    startRecordWithRetry()
                }

                // The nested retry above reads the count before this increment, so the first retry
                // is also posted with no delay.
                initialAttempts++
            }, timeout)
        } else {
            TGLog.i(TAG, "[retryStartRecord] Maximum retry attempts reached.")
        }
    }

    @Deprecated("Would be delete in the feature.")
    fun enableAEC() {
    }

    private fun onReceiveResponse(instruction: Instruction) {
        // Only error responses to cmd 818 are handled; other ids, commands and error codes are
        // ignored.
        if (instruction.id == 1 && instruction.data != null) {
            val errorResp = AVIOCTRLDEFs.Tcis_ErrorResp(instruction.data)

            if (errorResp.cmd == 818) {
                when (errorResp.err) {
                    // allowed to chat
                    0 -> {
                        TGLog.i(TAG, "[onReceiveResponse] Ok, device support new instruction.")
                        deviceAllowed = true
                        onStatusUpdate?.accept(Ret(true))
                    }

                    // device does not support the new instruction
                    3 -> {
                        // Still allowed: the older start instruction is sent and frames flow as
                        // with err 0.
                        deviceAllowed = true
                        TGLog.i(TAG, "[onReceiveResponse] Device un-support, send old instruction.")
                        facade.cameraDoNotUseMe?.startSpeakingOld()
                        onStatusUpdate?.accept(Ret(true))
                    }

                    // talkback channel already in use
                    7 -> {
                        TGLog.i(TAG, "[onReceiveResponse] Talkback channel being used.")
                        // Posted, so stop() runs after this handler returns and after the failure
                        // status below is delivered.
                        mainHandler.post {
                            stop()
                        }
                        onStatusUpdate?.accept(Ret(false, ERROR_CHANNEL_BEING_USED, "talkback channel is already in use"))
                    }

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Raw PCM goes to the transform, which must call output() for it to reach the device.
     */
    private val onRecordListener = OnICameraRecordListener { pcmData -> transform.emit(pcmData) }
}
