/*
 * Chooses an ObjectStorage implementation from the platform string of a StorageAccessToken, and
 * ObjectStorageService calls create after each successful token fetch. Only the Ali, Tencent and
 * Oracle values map to their own classes. Every other value, including ctyun, the carrier names,
 * aws, an empty string or null, falls through to ObjectStorageAWS.
 */
package com.brirolin.iot.core.cloud.storage

import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageAWS
import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageAli
import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageOracle
import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageTencent

object ObjectStorageFactory {
    const val PLATFORM_CT = "ctyun"
    const val PLATFORM_ALI = "aliyun"
    const val PLATFORM_TELECOM = "chinatelecom"
    const val PLATFORM_TENCENT = "txyun"
    const val PLATFORM_UNICOM = "chinaunicom"
    const val PLATFORM_ORACLE = "oracle"
    const val PLATFORM_AWS = "aws"

    fun create(token: StorageAccessToken): ObjectStorage? {
        return when (token.platform) {
            PLATFORM_ALI -> ObjectStorageAli()
            PLATFORM_TENCENT -> ObjectStorageTencent()
            PLATFORM_ORACLE -> ObjectStorageOracle()
            else -> ObjectStorageAWS()
        }
    }
}
