/*
 * Runs GifBuilder tasks one at a time on a single background thread. createGif appends to a shared
 * queue and starts a drain loop only when the queue goes from empty to one task. The loop polls
 * until the queue is empty and then exits, so the next addition starts a new loop.
 */
package com.brirolin.core.media.source.impl.cloud.gif

import android.content.Context
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class GifCreator {

    private val taskQueue: LinkedList<GifBuilder> = LinkedList()
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * 开始处理任务队列
     */
    fun startProcessing() {
        executor.execute {
            while (true) {
                // Polling under the lock createGif uses keeps its size check consistent with this
                // loop's exit.
                val task = synchronized(taskQueue) { taskQueue.pollFirst() } ?: break
                processTask(task)
            }
        }
    }

    /**
     * 生成GIF
     */
    fun createGif(task: GifBuilder) {
        val first = synchronized(taskQueue) {
            taskQueue.addLast(task)
            taskQueue.size == 1
        }
        if (first) {
            startProcessing()
        }
    }

    /**
     * 实际处理任务的方法
     */
    private fun processTask(task: GifBuilder) {
        task.build()
    }

    /**
     * 取消所有任务
     */
    fun cancel() {
        // Interrupts the running task and drops queued ones; the executor accepts no further work
        // afterwards.
        executor.shutdownNow()
        synchronized(taskQueue) { taskQueue.clear() }
    }

    companion object {
        fun create(context: Context): GifBuilderManager {
            return GifBuilderManager(context)
        }
    }
}
