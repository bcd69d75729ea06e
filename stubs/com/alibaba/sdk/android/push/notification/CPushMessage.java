// Stand-in for Aliyun push (alicloud-android-push): CPushMessage, a received message.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
    public String messageId;
    public String title;
    public String content;
}
