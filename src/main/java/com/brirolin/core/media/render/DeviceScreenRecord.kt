/*
 * Records incoming audio and video frames into a timestamped MP4 cache file through a
 * VideoFileBaseRecorder subtype, then can copy that file into the MediaStore. start() picks the
 * recorder from witdh, height, codec and isScale, opens it and resets the per-recording state.
 * appendVideo and appendAudio then feed frames under a shared lock: they drop frames until a video
 * key frame arrives and rewrite timestamps after gaps. finish() closes the writer and marks the
 * cache ready, and export() copies it out. setCodecId, witdh, height and isScale must be set
 * before start(), because start reads them.
 */
package com.brirolin.core.media.render

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.FileUtil
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.video.Mp4Core
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.VideoFileBaseRecorder
import com.tg.data.media.VideoFileMp4WriterRecorder
import com.tg.data.media.VideoFileScaleJpgRecorder
import com.tg.data.media.VideoFileScaleRecorder
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs

/**
 * Holds one recording at a time; the frame and finish state below is shared between the threads
 * that deliver frames and the pool thread that finishes.
 */
class DeviceScreenRecord(private val context: Context) {
    /**
     * Taken by appendVideo, appendAudio and finish(); each of these releases it by hand before
     * every return, so any new early return must unlock first.
     */
    private val lock: Lock = ReentrantLock()
    /**
     * Handle returned by the recorder's begin(); non-zero means a recording is open, and finish()
     * sets it back to 0 on every path.
     */
    private var recordIndex = 0L
    private var mp4CacheFile: File? = null
    /**
     * Sum of accepted video timestamp deltas, reported through onDurationUpdate; a delta judged to
     * be a gap counts as 0.
     */
    private var recordedDuration: Long = 0
    /**
     * Timestamp and sortNo of the last accepted video frame, used to detect discontinuities.
     */
    private var lastTimeStamp: Long = 0
    private var lastSortNo = 0
    /**
     * Until this is true both video and audio frames are dropped; a video gap clears it again.
     */
    private var meetKeyFrame = false
    /**
     * Internal codec id after the setCodecId mapping; passed to begin() and read by isJpgVideo.
     */
    private var codec = 0
    /**
     * Set by finish() only when the cache file exists and is non-empty; export() refuses to run
     * while it is false.
     */
    var isCacheReady = false
    /**
     * Wall-clock start time, cleared after the first accepted video frame logs the launch latency.
     */
    private var timeOfStart: Long = 0
    private var isVideoExporting = false

    //视频文件编码器
    private var videoFileRecorder: VideoFileBaseRecorder? = null

    var recordStatusObserver: RecordStatusObserver? = null

    var recordingLifecycleObserver: RecordingLifecycleObserver? = null

    //音视频录制操作是在子线程进行的 回调也跟着在子线程进行，此处变量使用主线程进行通知
    private val observerHandler = Handler(Looper.getMainLooper())
    /**
     * If either witdh or height is 0, start() uses the plain MP4 writer.
     */
    var witdh = 0 // 如果width 和 height 都 ！= 0，则走拼接逻辑，否则走非拼接逻辑
    var height = 0
    var isScale = false // 拼接状态默认值
    /**
     * Becomes true at the first video gap; from then on both streams are written with rebased
     * timestamps.
     */
    private var isMultiClipVideo = false

    /**
     * Rebased output clocks used once isMultiClipVideo is set, plus the last raw audio timestamp.
     */
    private var lastVideoRecordTimeStamp: Long = 0
    private var lastAudioRecordTimeStamp: Long = 0
    private var lastAudioTimeStamp: Long = 0

    companion object {
        const val TAG = "DeviceScreenRecord_"
    }

    val isStarted: Boolean
        get() = recordIndex != 0L

    /**
     * 开始录制
     *
     * @return Boolean
     */
    fun start(): Boolean {
        // Called synchronously on the caller's thread, unlike the other observer calls, which are
        // posted to the main looper.
        recordingLifecycleObserver?.onStart()
        // The millisecond-resolution stamp gives each start a new file name; a leftover file with
        // the same name is deleted below.
        val df = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")
        val targetNickName = df.format(Date())
        val MP4_CACHE_FILE_NAME = "video_record_$targetNickName.mp4"
        TGLog.i(TAG, "[start] MP4_CACHE_FILE_NAME: $MP4_CACHE_FILE_NAME")
        mp4CacheFile = File(FileUtil.getDiskFileDir(context, MP4_CACHE_FILE_NAME).absolutePath)
        if (mp4CacheFile!!.parentFile != null) {
            if (!mp4CacheFile!!.parentFile.exists()) {
                mp4CacheFile!!.parentFile.mkdirs()
            }
        }
        if (mp4CacheFile!!.exists()) {
            TGLog.i(TAG, "[start] remove exist cache.")
            mp4CacheFile!!.delete()
        }
        //根据宽高区分是否是拼接模式，设置编码器
        Mp4Core.init()
        // Example: witdh 0 gives the MP4 writer. With 640x360 and internal codec 12 it gives the
        // JPG scale recorder. With another codec and isScale true it gives the scale recorder;
        // otherwise it gives the base recorder.
        if (witdh == 0 || height == 0) {
            //非拼接模式
            videoFileRecorder = VideoFileMp4WriterRecorder().apply {
                setWidth(witdh)
                setHeight(height)
            }
        } else {
            //jpg编码
            videoFileRecorder = if (isJpgVideo) {
                VideoFileScaleJpgRecorder().apply {
                    setWidth(witdh)
                    setHeight(height)
                }
            } else {
                if (isScale) {
                    //拼接模式
                    VideoFileScaleRecorder().apply {
                        setWidth(witdh)
                        setHeight(height)
                    }
                } else VideoFileBaseRecorder().apply {
                    setHeight(height)
                    setWidth(witdh)
                }
            }
        }
        // A 0 handle means begin() failed, and start() then returns false; the state below is
        // reset in either case.
        recordIndex =
            videoFileRecorder!!.begin(
                mp4CacheFile!!.absolutePath, codec
            )
        meetKeyFrame = false
        isCacheReady = false
        recordedDuration = 0
        lastTimeStamp = 0
        lastSortNo = 0
        isMultiClipVideo = false

        lastAudioTimeStamp = 0
        lastAudioRecordTimeStamp = 0
        lastVideoRecordTimeStamp = 0

        timeOfStart = System.currentTimeMillis()
        TGLog.i(
            TAG,
            "[start] started, recordIndex = $recordIndex, codec = $codec RecorderName = ${videoFileRecorder!!.name}"
        )
        TGLog.i(TAG, "[start] width = $witdh, height = $height")
        return recordIndex != 0L;
    }

    /**
     * True for internal codec 10 or 12, that is setCodecId input 10 or 79.
     */
    private val isJpgVideo: Boolean
        get() = codec == 12 || codec == 10


    /**
     * 添加视频帧
     *
     * @param avFrames 视频帧数据
     */
    fun appendVideo(avFrames: AVFrames) {
        lock.lock()
        //相应帧中信息
        val fd = avFrames.mediaCodec
        val oldKeyFrameState = meetKeyFrame
        // flags == 1 marks a key frame, which ends the wait for a key frame.
        if (avFrames.flags == 1) {
            meetKeyFrame = true
        }
        // Posts onStart on each false-to-true change, so it fires again after every gap that
        // forced a new key-frame wait.
        if (!oldKeyFrameState && meetKeyFrame) {
            observerHandler.post { recordStatusObserver?.onStart() }
        }
        if (!meetKeyFrame) {
            TGLog.i(TAG, "wait for KeyFrame ,timestamp: " + avFrames.timestamp + " flag:" + avFrames.flags)
            lock.unlock()
            return
        }
        var durationVideo = 0L
        if (lastTimeStamp != 0L) {
            durationVideo = avFrames.timestamp - lastTimeStamp
            // A gap needs both a jump of more than 500 in timestamp and a non-consecutive sortNo.
            // Example: last 10000/#40, then 11000/#41 is kept with a delta of 1000, but 11000/#45
            // is a gap.
            if ((abs(durationVideo) - 500) > 0 && (avFrames.sortNo - lastSortNo) != 1) {
                durationVideo = 0
                meetKeyFrame = false
                // The first gap seeds the rebased clock 200 past the last written frame. Example:
                // last frame 10000, key frame after the gap at 60000, written as 10200. Later gaps
                // do not reseed the clock, so their first frame reuses the last rebased value.
                if (lastVideoRecordTimeStamp == 0L) {
                    lastVideoRecordTimeStamp = lastTimeStamp + 200
                }
                isMultiClipVideo = true
                TGLog.d(
                    TAG,
                    "[appendVideo] discontinuous video recording timestamp：${avFrames.timestamp} lastTimeStamp:${lastTimeStamp}  lastVideoRecordTimeStamp：${lastVideoRecordTimeStamp}"
                )
                // Writing resumes at once only if the frame after the gap is itself a key frame.
                // Otherwise lastTimeStamp stays unchanged, so later frames are compared against
                // the pre-gap time.
                if (avFrames.flags == 1) {
                    meetKeyFrame = true
                }
                if (!meetKeyFrame) {
                    lock.unlock()
                    return
                }
            }
            recordedDuration += durationVideo
            observerHandler.post { recordStatusObserver?.onDurationUpdate(recordedDuration) }
        }
        if (timeOfStart != 0L) {
            val report = System.currentTimeMillis() - timeOfStart
            TGLog.i(TAG, "[record-launch-time]  = $report")
            timeOfStart = 0
        }
        lastTimeStamp = avFrames.timestamp
        lastSortNo = avFrames.sortNo
        // A frame whose mediaCodec is 0 is not written, but it still advances lastTimeStamp and
        // the duration.
        if (recordIndex != 0L && fd != 0) {
            // The timestamp is rewritten on a new AVFrames object, so the caller's frame keeps its
            // original time.
            val child = AVFrames(avFrames.flags, avFrames.data, avFrames.timestamp)
            if (isMultiClipVideo) {
                // Example: rebased clock 10200, next raw delta 40, so the frame is written at
                // 10240.
                lastVideoRecordTimeStamp += durationVideo
                child.timestamp = lastVideoRecordTimeStamp
            }

            videoFileRecorder?.writeVideo(child)
        }
        TGLog.d(TAG, "[appendVideo] lastTimeStamp:" + lastTimeStamp + " flag:" + avFrames.flags + " lastVideoRecordTimeStamp:${lastVideoRecordTimeStamp}")
        lock.unlock()
    }


    /**
     * 添加音频帧
     *
     * @param avFrames 音频帧数据
     */
    fun appendAudio(avFrames: AVFrames) {
        lock.lock()
        var durationAudio = 0L
        // A jump of more than 300 drops this audio frame. lastAudioTimeStamp moves to it, so the
        // next delta is measured from it; the first audio gap seeds the audio clock at the last
        // timestamp plus 200.
        if (lastAudioTimeStamp != 0L) {
            durationAudio = avFrames.timestamp - lastAudioTimeStamp
            if ((abs(durationAudio) - 300) > 0) {
                if (lastAudioRecordTimeStamp == 0L) {
                    lastAudioRecordTimeStamp = lastAudioTimeStamp + 200
                }
                TGLog.d(TAG, "[appendAudio] [] lastAudioTimeStamp:${lastAudioTimeStamp}  $lastAudioRecordTimeStamp")
                lastAudioTimeStamp = avFrames.timestamp
                lock.unlock()
                return
            }
        }
        // Audio is written only after a video key frame has been accepted, so audio never leads
        // the first video frame.
        if (!meetKeyFrame) {
            lock.unlock()
            return
        }
        lastAudioTimeStamp = avFrames.timestamp
        val child = AVFrames(avFrames.flags, avFrames.data, avFrames.timestamp)
        if (isMultiClipVideo) {
            // Without an audio gap, the audio clock is aligned to the video clock. Example: video
            // clock 10200 and audio delta 20 seed 10180, and this frame is written at 10200.
            if (lastAudioRecordTimeStamp == 0L) {
                lastAudioRecordTimeStamp = lastVideoRecordTimeStamp - durationAudio
            }
            lastAudioRecordTimeStamp += durationAudio
            child.timestamp = lastAudioRecordTimeStamp
        }
        TGLog.d(TAG, "[appendAudio] lastAudioTimeStamp:${lastAudioTimeStamp} lastAudioRecordTimeStamp:${lastAudioRecordTimeStamp}")
        if (recordIndex != 0L) {
            videoFileRecorder?.writeAudio(child)
        }
        lock.unlock()
    }


    /**
     * 录制结束，数据保存至cache目录 供分享
     *
     * @param consumer 保存状态回调
     */
    fun finish(consumer: Consumer<Boolean>) {
        TGLog.i(TAG, "[finish] path = " + mp4CacheFile?.absolutePath)
        // Runs the blocking finish() on TGThreadPool. The consumer is called on that pool thread,
        // while onComplete is posted to the main looper.
        TGThreadPool.execute {
            if (finish()) {
                TGLog.i(TAG, "[finish]  success")
                consumer.accept(true)
                observerHandler.post {
                    recordStatusObserver?.onComplete(
                        true,
                        mp4CacheFile?.absolutePath ?: ""
                    )
                }
            } else {
                TGLog.i(TAG, "[finish] finish failed")
                consumer.accept(false)
                observerHandler.post {
                    recordStatusObserver?.onComplete(
                        false,
                        mp4CacheFile?.absolutePath ?: ""
                    )
                }
            }
        }
        // Posted right away from the caller's thread, without waiting for the pool task.
        observerHandler.post { recordingLifecycleObserver?.onStop() }
    }

    /**
     * Like finish(consumer), but on success also exports to path. onComplete still reports the
     * cache path, which export deletes when it succeeds.
     */
    fun finish(path: String, consumer: Consumer<Boolean>) {
        TGLog.i(TAG, "[finish] path = $path")
        TGThreadPool.execute {
            if (finish()) {
                if (export(path)) {
                    TGLog.i(TAG, "[finish] export success")
                    consumer.accept(true)
                    observerHandler.post {
                        recordStatusObserver?.onComplete(
                            true,
                            mp4CacheFile?.absolutePath ?: ""
                        )
                    }
                } else {
                    TGLog.i(TAG, "[finish] export failed")
                    consumer.accept(false)
                    observerHandler.post {
                        recordStatusObserver?.onComplete(
                            false,
                            mp4CacheFile?.absolutePath ?: ""
                        )
                    }
                }
            } else {
                TGLog.i(TAG, "[finish] finish failed")
                consumer.accept(false)
                observerHandler.post {
                    recordStatusObserver?.onComplete(false, mp4CacheFile?.absolutePath ?: "")
                }
            }
        }
        observerHandler.post { recordingLifecycleObserver?.onStop() }
    }

    /**
     * 录制结束，保存录制status
     *
     * @return Boolean
     */
    fun finish(): Boolean {
        TGLog.i(TAG, "[finish] ")
        lock.lock()
        if (recordIndex != 0L) {
            videoFileRecorder?.end()
            TGLog.i(TAG, "finishMp4Writer: mp4 writer end on file = " + mp4CacheFile)
            if (mp4CacheFile != null && mp4CacheFile!!.exists()) {
                if (mp4CacheFile!!.length() > 0L) {
                    TGLog.i(TAG, "finishMp4Writer: cache file ok, notify write success")
                    isCacheReady = true
                    // Asks the media scanner to index the finished cache file.
                    val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                    val uri = Uri.fromFile(mp4CacheFile)
                    intent.data = uri
                    context.sendBroadcast(intent)
                    recordIndex = 0
                    lock.unlock()
                    return true
                }
            }
            recordIndex = 0L
            TGLog.i(TAG, "finishMp4Writer: file not exist")
        }
        recordIndex = 0L
        lock.unlock()
        return false
    }

    /**
     * 保存视频到sd卡
     *
     * @param sdDirPath 保存路径
     * @return Boolean
     */
    fun export(sdDirPath: String): Boolean {
        if (!isCacheReady) {
            TGLog.i(TAG, "saveVideoToSdCard: cache not ready.")
            return false
        }
        if (isVideoExporting) {
            TGLog.i(TAG, "saveVideoToSdCard: already exporting.")
            return false
        }
        TGLog.i(TAG, "saveVideoToSdCard: exporting ...")
        if (mp4CacheFile?.exists() == false || mp4CacheFile!!.length().toInt() == 0) {
            TGLog.i(TAG, "saveVideoToSdCard: file not exist")
            return false
        }
        //标记正在保存视频
        isVideoExporting = true
        val sdCardVideoFile = File(sdDirPath)
        if (sdCardVideoFile.parentFile != null) {
            if (!sdCardVideoFile.parentFile.exists()) {
                sdCardVideoFile.parentFile.mkdirs()
            }
        }
        TGLog.i(TAG, "saveVideoToSdCard: getInstance ")
        val ret: Boolean = copyVideoFileToDCIM(mp4CacheFile, sdCardVideoFile)
        TGLog.i(TAG, "saveVideoToSdCard: ret = $ret")
        TGLog.i(TAG, "saveVideoToSdCard: sdCardVideoFile = $sdCardVideoFile")
        if (!ret) {
            isVideoExporting = false
            return false
        }
        val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
        val uri = Uri.fromFile(sdCardVideoFile)
        intent.data = uri
        context.sendBroadcast(intent)

        //清除标记
        isVideoExporting = false
        //视频复制完成后 删除视频缓存文件
        mp4CacheFile?.delete()
        return true
    }

    /**
     * Streams sourceFile into targetFile with a 5 KB buffer; any Throwable is logged and turned
     * into false.
     */
    fun copyFile(sourceFile: File?, targetFile: File?): Boolean {
        return try {
            BufferedInputStream(FileInputStream(sourceFile)).use { inBuff ->
                BufferedOutputStream(FileOutputStream(targetFile)).use { outBuff ->
                    inBuff.copyTo(
                        outBuff, 5 * 1024
                    )
                }
            }
            true
        } catch (e: Throwable) {
            TGLog.i(TAG, "copyFile: err $e")
            false
        }
    }


    /**
     * Inserts a MediaStore video row named after targetFile, or "video.mp4" when targetFile is
     * null, under targetRelativePath. It then copies the source bytes into that row through the
     * ContentResolver. The RELATIVE_PATH column exists only from API 29.
     */
    fun copyVideoFileToDCIM(
        sourceFile: File?,
        targetFile: File?,
        targetRelativePath: String = Environment.DIRECTORY_DCIM
    ): Boolean {
        return try {
            TGLog.i(TAG, "DeviceScreenRecord copyVideoFileToDCIM")
            TGLog.i(TAG, "DeviceScreenRecord copyVideoFileToDCIM == ")
            TGLog.i(TAG, "DeviceScreenRecord copyVideoFileToDCIM == ")
            val resolver: ContentResolver =
                GlobalApplicationContext.application().contentResolver
            val targetDisplayName = targetFile?.name ?: "video.mp4"
            TGLog.i(
                TAG,
                "DeviceScreenRecord copyVideoFileToDCIM: targetDisplayName = $targetDisplayName"
            )
            TGLog.i(
                TAG,
                "DeviceScreenRecord copyVideoFileToDCIM: targetRelativePath = $targetRelativePath"
            )
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, targetDisplayName)
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, targetRelativePath)
            val inputUri: Uri = Uri.fromFile(sourceFile)
            val outputUri: Uri? = resolver.insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )
            if (outputUri == null) {
                TGLog.e(TAG, "DeviceScreenRecord Failed to create new MediaStore record.")
                return false
            }
            resolver.openInputStream(inputUri).use { inputStream ->
                resolver.openOutputStream(outputUri).use { outputStream ->
                    if (inputStream == null || outputStream == null) {
                        throw IOException("DeviceScreenRecord Cannot open source or destination stream.")
                    }
                    inputStream.copyTo(outputStream)
                }
            }
            true
        } catch (e: Exception) {
            TGLog.e(TAG, "DeviceScreenRecord Error occurred while copying video file.", e)
            false
        }
    }

    /**
     * Maps incoming ids to the internal codec: 10 stays 10, 78 becomes 1, 79 becomes 12, 80
     * becomes 13, and any other id passes through. Example: 79 gives 12, which makes start() pick
     * a JPG recorder when a size is set.
     */
    fun setCodecId(codecId: Int) {
        codec = when (codecId) {
            10   -> 10
            78   -> 1
            79   -> 12
            80   -> 13
            else ->                            //其余编码不用转换
                codecId
        }
    }

    /**
     * This class posts every callback to the main looper. onComplete receives the cache file path
     * even on failure, and an empty string only when no cache file was ever set.
     */
    fun interface RecordStatusObserver {
        /**
         * 录制状态回调
         *
         * @param success 是否保存成功
         * @param path    保存路径 。保存失败时为空字符串
         */
        fun onComplete(success: Boolean, path: String)
        fun onStart() {}

        /**
         * 录制时长
         *
         * @param duration 当前录制总时长(ms)
         */
        fun onDurationUpdate(duration: Long) {}
    }

    /**
     * onStart is invoked synchronously by start(); onStop is posted by the two finish overloads
     * that take a consumer, but not by finish().
     */
    fun interface RecordingLifecycleObserver {
        fun onStart()
        fun onStop() {}
    }
}
