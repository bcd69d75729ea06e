/*
 * Builds key-value statistics reports and hands them to Statistics.enqueue. Builder seeds a map
 * with reserved TG_ keys and lets its setters overwrite them. It accepts custom params only under
 * other keys. On enqueue it may drop the report according to its SampleStrategy, or else stamps it
 * with the current time.
 */
package com.brirolin.iot.core.data.statistics

import com.brirolin.base.toolkit.asTimeWithMs

/**
 * params is the builder's map itself, so Builder calls made after enqueue also change this
 * request's params.
 */
data class Request(
    val params: MutableMap<String, Any>,
    val time: Long,
) {

    override fun toString(): String {
        return "Request: ${time.asTimeWithMs()} -> $params"
    }

    class Builder(type: String, id: String) {

        private var sampleStrategy: SampleStrategy? = null

        /**
         * Device ID and both extension fields start as empty strings, so every report carries all
         * five reserved keys.
         */
        private val map: MutableMap<String, Any> = HashMap<String, Any>().apply {
            put(UNIQUE_REPORT_TYPE_NAME, type)
            put(UNIQUE_REPORT_ID_NAME, id)
            put(PARAM_DEVICE_ID, "")
            put(PARAM_EXT, "")
            put(PARAM_EXT_SUB, "")
        }

        fun sample(strategy: SampleStrategy): Builder {
            sampleStrategy = strategy
            return this
        }

        /**
         * 设置设备ID。
         */
        fun deviceId(deviceId: String): Builder {
            map[PARAM_DEVICE_ID] = deviceId
            return this
        }

        /**
         * 可上报扩展字段到平台，可作维度使用。
         */
        fun ext(ext: String): Builder {
            map[PARAM_EXT] = ext
            return this
        }

        /**
         * 可上报扩展字段到平台，可作维度使用。
         */
        fun extSub(extSub: String): Builder {
            map[PARAM_EXT_SUB] = extSub
            return this
        }

        /**
         * 可上报扩展字段到平台，可作维度/指标使用。
         */
        fun param(key: String, value: Any): Builder {
            // Reserved keys can only be set through the constructor and the dedicated setters; a
            // custom param named TG_id would otherwise overwrite the report id.
            if (key.startsWith("TG_")) {
                throw IllegalArgumentException("Can not use \"TG_\" as key.")
            }
            map[key] = value
            return this
        }

        fun enqueue() {
            // Without a strategy the report is always sent; when sample() returns false it is
            // dropped with no signal to the caller.
            val shouldReport = sampleStrategy?.sample() ?: true
            if (shouldReport) {
                val request = Request(map, System.currentTimeMillis())
                Statistics.enqueue(request)
            }
        }
    }


    companion object {
        const val UNIQUE_REPORT_TYPE_NAME = "TG_type"

        const val UNIQUE_REPORT_ID_NAME = "TG_id"

        const val PARAM_DEVICE_ID = "TG_device_id"

        const val PARAM_EXT = "TG_ext"

        const val PARAM_EXT_SUB = "TG_ext_sub"
    }

}
