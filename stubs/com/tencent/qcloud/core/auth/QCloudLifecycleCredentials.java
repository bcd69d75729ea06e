// Stand-in for Tencent QCloud foundation: QCloudLifecycleCredentials.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
    String getSecretId();

    boolean isValid();
}
