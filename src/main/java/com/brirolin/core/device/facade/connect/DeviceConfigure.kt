package com.brirolin.core.device.facade.connect

import androidx.annotation.CallSuper
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp

/**
 * 连接设备的前置操作，比如准备 Device 对象。
 *
 * 参考实现：
 *
 * @see InternetDeviceConfigure
 */
abstract class DeviceConfigure(
    val deviceId: String,
    val consumer: Consumer<Resp<Device>>
) {

    /**
     * Async callbacks in subclasses check this and return without reporting while it is set.
     */
    var canceled = false

    /*
        调用者请求连接设备时，调用。
        一般用于拉起连接前的步骤，比如：

        1. 获取公网连接信息（Token）。或者：
        2. 发起局域网搜索。

        注意：
        1. 该方法是对外API，应当实现为 public
        2. 初始调用或重试都会走该方法，需要确保该方法可重复调用，即：内部的设计能做到后者覆盖前者
           需要注意线程安全问题。
     */
    @CallSuper
    open fun require() {
        // Cancelling first stops work from an earlier call. The flag is then cleared so callbacks
        // from this call are not dropped.
        cancel()
        canceled = false
    }

    /*
        当收到 DeviceFacade.disconnect，或者 connect 被调用时，会调用该方法。
        一般用于取消正在执行中的所有操作，属于刹车行为，比如：

        1. 正在进行网络请求，则需要中断。或者：
        2. 正在进行局域网搜索，需要停止。
     */
    @CallSuper
    open fun cancel() {
        canceled = true
    }
}
