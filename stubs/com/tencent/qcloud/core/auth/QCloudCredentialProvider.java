// Stand-in for Tencent QCloud foundation: QCloudCredentialProvider.
package com.tencent.qcloud.core.auth;

public interface QCloudCredentialProvider {
    QCloudLifecycleCredentials getCredentials();
}
