/*
 * Records a troubleshooting session and then packages and uploads it. One call to startOrFinish
 * creates a timestamped directory under the app's files dir and starts MediaCaptureAssistant
 * there. The next call stops capture, gathers logs and a debugging QR image into that directory,
 * zips it beside itself and submits the zip to CloudFileUpload. The mediaCapturing flag picks the
 * branch, so calls must alternate start and stop, while captureRoot and startAtTime carry state
 * from the start call to the stop call; progress reaches the listener through the main-thread
 * handler.
 */
package com.brirolin.core.trouble.shooting.entry

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.FileUtil
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.base.toolkit.size
import com.brirolin.core.camera.base.tookit.MediaCaptureAssistant
import com.brirolin.core.trouble.shooting.logging.RuntimeLogging
import com.brirolin.core.trouble.shooting.qrcode.DebuggingQrcode
import com.brirolin.core.trouble.shooting.upload.CloudFileUpload
import com.brirolin.module.log.XLogProxy
import com.tg.appcommon.android.TGLog
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds one capture session at a time; the context supplies filesDir for the session directory and
 * is passed to log flush, log export and upload.
 */
class MediaCaptureExporter(private val context: Context) {

    companion object{
        private const val TAG = "MediaCaptureExporter_"
    }

    /**
     * Every callback is posted through uiHandler, so it runs on the main thread. Progress moves
     * through 10, 20, 30, 40 and 50 during export, then upload progress is mapped into 50 to 100.
     */
    public interface ProgressListener{
        fun onStart()
        fun onUpdate(progress:Int,message:String)
        fun onFinish(success:Boolean,message:String)
    }

    /**
     * Set by the start branch and read by the stop branch; stop does not clear it, so it keeps
     * pointing at the last session until the next start replaces it.
     */
    private var captureRoot: File? = null

    public var progressListener: ProgressListener? = null

    /**
     * A start that cannot create the directory returns before the toggle and leaves this false, so
     * the next call tries to start again.
     */
    var mediaCapturing = false

    private val uiHandler:Handler = Handler(Looper.getMainLooper())

    /**
     * Minute-resolution stamp from the start call, written together with the stop time into the
     * timestamp text file.
     */
    private var startAtTime:String = ""

    /**
     * With no capture running it starts one; otherwise it stops the current one and launches the
     * asynchronous export. The flag flips before that export finishes, so a new start can begin
     * while the previous export is still running.
     */
    public fun startOrFinish(){
        if (!mediaCapturing){
            // Switches the log level for the capture; the stop branch sets level 3 again unless
            // RuntimeLogging.debugMode is set.
            TGLog.setLogLevel(GlobalApplicationContext.application(),1)
            val sdf = SimpleDateFormat("MMdd_HHmm", Locale.getDefault())
            var currentTime = sdf.format(Date())
            startAtTime = currentTime
            // Named to the minute, so two starts within the same minute land in the same
            // directory; mkdirs leaves an existing one in place and the check below still passes.
            captureRoot = File(File(context.filesDir, "tg-assistant"), currentTime).apply {
                mkdirs()
            }
            TGLog.i(TAG, "[export] start media capture at ${captureRoot?.absolutePath}")
            if (captureRoot != null && captureRoot!!.exists() && captureRoot!!.isDirectory){
                TGLog.i(TAG, "[export] captureRoot exists, ready to start media capture")
                captureRoot?.let { MediaCaptureAssistant.start(it) }
            }else{
                TGLog.i(TAG, "[export] captureRoot not exists, create failed !")
                uiHandler.post {
                    progressListener?.onFinish(false,"Failed to create capture directory.")
                }
                return
            }
        }else{
            // ~~ stop recording
            if (!RuntimeLogging.debugMode){
                TGLog.setLogLevel(GlobalApplicationContext.application(),3)
                TGLog.i(TAG, "[export] not logging debug mode, recover to TYPE_INFO")
            }else{
                TGLog.i(TAG, "[export] NOW under logging debug mode, keep use TYPE_VERBOSE")
            }
            TGLog.i(TAG, "[export] ...")
            uiHandler.post {
                progressListener?.onStart()
                progressListener?.onUpdate(10,"logging export...")
            }
            // Moves today's ppcs log from the external cache into the session directory by copying
            // and then deleting it. If the copy throws, the delete is skipped and the original
            // stays where it was.
            var ppcslogFile = File(FileUtil.getExternalCacheFilePath("ppcs_${DateUtil.getTodayDate()}.log"))
            if (ppcslogFile.exists()){
                val targetFile = File(captureRoot, ppcslogFile.name)
                try {
                    FileUtil.copyFile(ppcslogFile,targetFile)
                    ppcslogFile.delete()
                    TGLog.i(TAG, "[export] ppcs log File moved to captureRoot: ${targetFile.absolutePath}")
                } catch (e: Exception) {
                    TGLog.e(TAG, "[export] Failed to move  ppcs log File: ${e.message}")
                }
            }else{
                TGLog.i(TAG, "[export]  ppcs log File does not exist.")
            }

            // Stops capture, then writes the timestamp file holding the session start stamp and
            // the stop time to the second.
            captureRoot?.let { MediaCaptureAssistant.stop() }
            captureRoot?.let {
                val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                var currentTime = sdf.format(Date())
                File(it,"采集时间点.txt").writeText("$startAtTime 至 $currentTime")
            }
            TGLog.i(TAG, "[export]   ${captureRoot?.absolutePath}")
            captureRoot?.listFiles()?.forEach {
                TGLog.i(TAG, "[export]      |__ ${it.name} (${it.length()/1024} KB)")
            }
            // Flushing, exporting and zipping run off the main thread. The main-thread handler
            // below is only used for timing, and the export is handed back to the pool.
            // The export below works on this session's directory, even if a new session starts
            // before it runs.
            val captureRoot = this.captureRoot
            TGThreadPool.execute {
                TGLog.i(TAG, "[export]   wait for logging export finish ...")
                XLogProxy.notifyFlush(context)
                // Both delays count from this post on the main looper: the 20 update shows after
                // about one second and the export starts after two, keeping notifyFlush and
                // XLogProxy.export two seconds apart.
                Handler(Looper.getMainLooper()).apply {
                    postDelayed({
                        uiHandler.post {
                            progressListener?.onUpdate(20,"logging export...")
                        }
                    },1000)
                    postDelayed({
                        TGThreadPool.execute {
                            try{
                                uiHandler.post {
                                    progressListener?.onUpdate(30,"logging export...")
                                }
                                val zipFile = XLogProxy.export(context)
                                TGLog.i(TAG, "[export]   logging export done: $zipFile")
                                val targetLoggingFile = File(captureRoot, "runtime-logging.zip")
                                // Called on the pool thread; only a successful response has its
                                // bitmap written as a quality-100 JPEG into the session directory.
                                val resp = DebuggingQrcode.createBitmapAsync()
                                if (resp != null && resp.success){
                                    val debuggingQrcodeFile = File(captureRoot, "debugging-qrcode.jpg")
                                    FileOutputStream(debuggingQrcodeFile).use {
                                        resp.data?.compress(Bitmap.CompressFormat.JPEG, 100, it)
                                        it.flush()
                                        TGLog.i(TAG, "[export]   debugging qrcode create done: $debuggingQrcodeFile")
                                    }
                                }

                                val srcDeviceLogsFile = File(context.filesDir, "device_log.log")
                                // The device log is copied only when present and non-empty, and
                                // runCatching swallows any copy failure, so it never stops the
                                // export.
                                if(srcDeviceLogsFile.exists() && srcDeviceLogsFile.length() > 0){
                                    val targetDeviceLogsFile = File(captureRoot, "device_log.log")
                                    runCatching {
                                        FileUtil.copyFile(srcDeviceLogsFile,targetDeviceLogsFile)
                                    }
                                    TGLog.i(TAG, "[export]   targetDeviceLogsFile = ${targetDeviceLogsFile.absolutePath}")
                                }

                                // A failed copy reports failure to the listener, and execution
                                // then reaches the size check below, which logs and goes no
                                // further when the file is missing or empty.
                                runCatching {
                                    FileUtil.copyFile(zipFile,targetLoggingFile)
                                }.onFailure {
                                    uiHandler.post {
                                        progressListener?.onFinish(false,"Logging export failed: ${it.message}")
                                    }
                                }
                                TGLog.i(TAG, "[export]   targetLoggingFile = ${targetLoggingFile.absolutePath}")
                                if (targetLoggingFile.exists() && targetLoggingFile.length() > 0){
                                    uiHandler.post {
                                        progressListener?.onUpdate(40,"Export logging...")
                                    }
                                    TGLog.i(TAG, "[export]   file to zip under ${captureRoot?.absolutePath}")
                                    captureRoot?.listFiles()?.forEach {
                                        TGLog.i(TAG, "[export]      |__ ${it.name} (${it.size()})")
                                    }
                                    // The zip sits next to the session directory and takes its
                                    // name, giving tg-assistant/<stamp>.zip, so deleting the
                                    // directory afterwards leaves the zip untouched.
                                    val finalZipFile =
                                        File(captureRoot?.parent!!, "${captureRoot?.name}.zip")
                                    FileUtil.zip(captureRoot?.absolutePath!!, finalZipFile.absolutePath)
                                    if (finalZipFile.exists() && finalZipFile.length() > 0){
                                        TGLog.i(TAG, "[export]   final zip file Ready: ${finalZipFile.length()/1024} KB")
                                        uiHandler.post {
                                            progressListener?.onUpdate(50,"Export logging...")
                                        }
                                        // The directory is removed once the zip is confirmed
                                        // non-empty and before upload starts. The zip is deleted
                                        // only after a successful upload, so a failed upload
                                        // leaves it on disk.
                                        FileUtil.deleteDirectory(captureRoot?.absolutePath!!)
                                        TGLog.i(TAG, "[export]  captureRoot delete = ${captureRoot?.exists() == false}")
                                        CloudFileUpload.submit(
                                            context,
                                            finalZipFile,
                                            finalZipFile.name,
                                            object : CloudFileUpload.Observer {
                                                override fun onStart() {
                                                    TGLog.i(TAG, "[export]   Uploading start ...")
                                                }

                                                override fun onUpdate(progress: Int, message: String) {
                                                    uiHandler.post {
                                                        // Maps upload progress into the upper half of the
                                                        // bar: 0 becomes 50, 40 becomes 70 and 100 becomes
                                                        // 100.
                                                        progressListener?.onUpdate((progress*0.5 + 50).toInt(),message)
                                                    }
                                                }

                                                override fun onFinish(
                                                    success: Boolean,
                                                    message: String
                                                ) {
                                                    TGLog.i(TAG, "[export]   Uploading onFinish $success, $message")
                                                    if (success){
                                                        finalZipFile.delete()
                                                    }
                                                    TGLog.i(TAG, "[export]  finalZipFile delete = ${!finalZipFile.exists()}")
                                                    // The result reaches the listener after a one-second
                                                    // delay, with ".zip" removed from the upload
                                                    // message.
                                                    uiHandler.postDelayed({
                                                        progressListener?.onFinish(success,message.replace(".zip",""))
                                                    },1000)
                                                }

                                            })
                                        TGLog.i(TAG, "[export]   Uploading ...")
                                    }else{
                                        uiHandler.post {
                                            progressListener?.onFinish(false,"packaging failed.")
                                        }
                                        TGLog.i(TAG, "[export]   final zip file Create failed")
                                    }
                                }else{
                                    TGLog.i(TAG, "[export]   target logging file copy failed")
                                }
                            }catch (e:Throwable){
                                TGLog.i(TAG, "[export]   target logging file copy failed: ${e}")
                                uiHandler.post {
                                    progressListener?.onFinish(false,"Error: ${e.message}")
                                }
                            }
                        }
                    },2000)
                }
            }


        }
        // Reached after a successful start and after every stop; the early return above is the
        // only path that skips it.
        mediaCapturing = !mediaCapturing
    }

}
