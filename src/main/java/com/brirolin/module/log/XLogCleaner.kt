/*
 * Deletes expired .xlog files from a list of directories, judging age by a yyyyMMdd date taken
 * from the part of the file name after a "__" separator. For each existing directory it lists the
 * .xlog files, splits each name and parses the date. It deletes a file whose age exceeds
 * EXPIRED_MS and then lists the remaining files to the log. The EXPIRED_DAY setter keeps
 * EXPIRED_MS in sync, so a change applies to later execute calls.
 */
package com.brirolin.module.log

import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.asTime
import com.tg.appcommon.android.TGLog
import java.io.File
import java.io.FileFilter
import java.util.concurrent.TimeUnit

/**
 * description: xlog 清理
 *
 */
object XLogCleaner {

    @JvmStatic
    fun execute(dirList: List<File>) {
        val now = System.currentTimeMillis()
        TGLog.i(TAG, "[execute] currentMillis  = $now (${now.asTime()})")
        TGLog.i(TAG, "[execute]     EXPIRED_DAY  = $EXPIRED_DAY")

        for (dir in dirList) {
            TGLog.i(TAG, "[execute] handle dir = ${dir.name}")

            if (!dir.exists()) {
                TGLog.i(TAG, "[execute]     not exist.")
                continue
            }

            // listFiles returns null when the path is not a readable directory; the check below
            // skips both null and empty results.
            val xLogList: Array<File>? = dir.listFiles(FileFilter {
                var result = false
                if (it != null && it.name.endsWith(FILE_SUFFIX)) {
                    result = true
                }
                result
            })

            if (xLogList.isNullOrEmpty()) {
                TGLog.i(TAG, "[execute]     no log.")
                continue
            }

            xLogList.forEach {
                TGLog.i(TAG, "[execute]         handle file: ${it.name}")
                // A name must contain exactly one "__"; for example "a__b__c.xlog" splits into
                // three parts and is kept.
                val nameSplitList = it.name.split(NAME_SPLIT)

                if (nameSplitList.size != 2) {
                    TGLog.i(TAG, "[execute]             split not match")
                } else {
                    val timeStamp = DateUtil.string2Millis(nameSplitList[1], "yyyyMMdd")
                    var delta = 0L
                    // When the date does not parse to a positive value, delta stays 0 and never
                    // exceeds EXPIRED_MS, so such files are kept.
                    if (timeStamp > 0) {
                        delta = now - timeStamp
                    }
                    // Used only for logging; for example a delta of 259,200,000 ms gives 3.0 days.
                    val delta_d_ = (delta * 1.0) / ONE_DAY_MS
                    // The comparison is strict: with the default 2 days, a delta of exactly
                    // 172,800,000 ms keeps the file.
                    if (delta > EXPIRED_MS) {
                        TGLog.i(TAG, "[execute]             EXPIRED for $delta_d_ days")
                        // runCatching stops an exception from one file from ending the loop; a
                        // delete that fails without throwing logs as Success(false).
                        val result = runCatching {
                            it.delete()
                        }
                        TGLog.i(TAG, "[execute]                 deleteRet = $result")
                    } else {
                        TGLog.i(TAG, "[execute]             not expired, keep.")
                    }
                }
            }

            TGLog.i(TAG, "[execute]    sub of dir (after clean) -> ${dir.name}")
            val xLogListAfterClean = dir.listFiles(FileFilter {
                var ret = false
                if (it != null && it.name.endsWith(FILE_SUFFIX)) {
                    ret = true
                }
                ret
            })

            xLogListAfterClean.forEach {
                TGLog.i(TAG, "[execute]     |_______ ${it.name}")
            }
        }
    }

    /** 文件后缀 */
    private const val FILE_SUFFIX = ".xlog"

    /** 文件名分隔符 */
    private const val NAME_SPLIT = "__"

    /**
     * 86,400,000 ms.
     */
    private val ONE_DAY_MS = TimeUnit.DAYS.toMillis(1)

    /** 过期时长 单位：天 */
    var EXPIRED_DAY: Int = 2
        set(value) {
            EXPIRED_MS = ONE_DAY_MS * value
            field = value
        }
    /**
     * The setter does not run for the initializer, so this line supplies the default of
     * 172,800,000 ms.
     */
    private var EXPIRED_MS = ONE_DAY_MS * EXPIRED_DAY

    private const val TAG = "XLogCleaner_"
}
