/*
 * Defines the string names under which statistics events and their groups are reported. EVENT_
 * constants hold short Chinese labels and GROUP_ constants hold lowercase snake_case identifiers.
 * Two lists pick out the connection-to-first-frame events and the periodic frame-rate summaries.
 */
package com.brirolin.iot.core.data.statistics

object StatisticEvents {

    /**
     * SDK lifecycle labels: initialization called, and initialization finished.
     */
    const val EVENT_SDK_INITIATE_START = "调用库初始化"

    const val EVENT_SDK_INITIATED = "库完成初始化"

    const val EVENT_PLAYBACK_UTC_FRAME = "收到了时间帧"

    const val EVENT_START_LIVE_STREAM = "启动实时传输"

    const val EVENT_STOP_LIVE_STREAM = "停止实时传输"

    const val EVENT_SWITCH_RESOLUTION = "设置视频码流"

    const val EVENT_SEEK_CLOUD_STREAM = "云端录像跳转"

    const val EVENT_QUERY_LOCAL_REPLAY_LIST = "本地回放列表"

    const val EVENT_START_CARD_PLAYBACK_STREAM = "开始本地回放"

    const val EVENT_STOP_CARD_PLAYBACK_STREAM = "停止本地回放"

    /**
     * Media monitoring labels: video timing anomaly, dropped video frames, first video frame
     * received, key-frame interval, and first audio frame received.
     */
    const val EVENT_VIDEO_FRAME_INTERVAL_ERROR = "视频时间异常"

    const val EVENT_VIDEO_FRAME_SEQ_ERROR = "视频发生丢帧"

    const val EVENT_VIDEO_FIRST_FRAME_RECEIVED = "收到首帧视频"

    const val EVENT_VIDEO_KEY_FRAME_INTERVAL = "关键帧的间隔"

    const val EVENT_AUDIO_FIRST_FRAME_RECEIVED = "收到首帧音频"

    const val EVENT_CLOUD_RECORD_DOWNLOAD_FAILED = "云录下载失败"

    const val EVENT_AVERAGE_VIDEO_FRAME_RATE = "视频数据统计"

    const val EVENT_AVERAGE_AUDIO_FRAME_RATE = "音频数据统计"

    /**
     * Low-power wakeup labels: wakeup request sent, wakeup succeeded, and wakeup timed out.
     */
    const val EVENT_LOW_POWER_TRIGGER_REMOTE_WAKEUP = "发送唤醒请求"

    const val EVENT_LOW_POWER_REMOTE_WAKEUP_RESULT = "远程唤醒成功"

    const val EVENT_LOW_POWER_REMOTE_WAKEUP_TIMEOUT = "远程唤醒超时"

    const val EVENT_DEVICE_PASSWORD_SENT = "发送设备密码"

    const val EVENT_DEVICE_PASSWORD_CHECK_RESULT = "设备密码响应"

    const val EVENT_VIDEO_RENDER_INITIAL_FRAME = "首帧画面出现"

    const val EVENT_VIDEO_RENDER_START = "视频解码开始"

    const val EVENT_BUFFER_OCCURED = "发生视频缓冲"

    const val EVENT_GOT_BINDING_TOKEN = "获取绑定令牌"

    const val EVENT_COMMAND_SENT_FAILED = "指令发送异常"

    const val EVENT_COMMAND_SENT = "设备指令发送"

    const val EVENT_REPLY_RECEIVED = "设备指令响应"

    const val EVENT_START_AUDIO_INTERCOM = "开始语音对讲"

    const val EVENT_END_AUDIO_INTERCOM = "结束语音对讲"

    /**
     * Connection labels: status update, connection established, internal connection details,
     * connect started, disconnect triggered, and connection info queried.
     */
    const val EVENT_CONNECTION_STATUS_UPDATE = "连接状态更新"

    const val EVENT_CONNECTION_STATUS_SUCCESS = "连接成功建立"

    const val EVENT_CONNECTION_STATUS_INTERNAL_UPDATE = "设备连接细节"

    const val EVENT_DEVICE_CONNECT = "开始连接设备"

    const val EVENT_DEVICE_DISCONNECT = "触发断开连接"

    const val EVENT_DEVICE_CONNECT_INFO = "查询连接信息"

    const val EVENT_MESSAGE_CODE = "消息状态码"

    const val EVENT_CONNECTION_DATA_THREAD = "数据线程状态"

    const val EVENT_BLE_SCAN_START = "开始扫描蓝牙"

    const val EVENT_AP_SCAN_START = "开始扫描AP"

    const val EVENT_BLE_SCAN_STATE = "蓝牙扫描状态"

    const val EVENT_AP_SCAN_STATE = "AP扫描状态"

    /**
     * The group values do not follow the constant names: GROUP_BASIC is client_lifecycle and
     * GROUP_BASIC_2 is client_basic.
     */
    const val GROUP_BASIC = "client_lifecycle"

    const val GROUP_BASIC_2 = "client_basic"

    const val GROUP_CONNECTION = "client_device_connect"

    const val GROUP_BINDING = "client_device_binding"

    const val GROUP_COMMAND = "client_command"

    const val EVENT_HTTP_API_REQUEST = "请求平台接口"

    const val EVENT_PAGE_STATE = "页面状态切换"

    const val GROUP_DATASOURCE_MONITOR = "client_media_monitor"

    const val GROUP_DATASOURCE_CONTROL = "client_media_control"

    const val GROUP_MEDIA_PLAYER = "client_media_player"

    const val GROUP_INTERCOM = "client_talkback"

    /**
     * Unlike the other groups, this value uses a group_ prefix instead of client_.
     */
    const val GROUP_MESSAGE_CODE = "group_message_code"

    /**
     * Connection and playback milestones, listed from starting the connection and querying its
     * info, through the low-power wakeup request, result and timeout, the password exchange and
     * connection status, to starting the stream, receiving the first video frame, starting
     * decoding and showing the first frame.
     */
    val playKeyEvents = listOf(
        EVENT_DEVICE_CONNECT,
        EVENT_DEVICE_CONNECT_INFO,
        EVENT_LOW_POWER_TRIGGER_REMOTE_WAKEUP,
        EVENT_LOW_POWER_REMOTE_WAKEUP_RESULT,
        EVENT_LOW_POWER_REMOTE_WAKEUP_TIMEOUT,
        EVENT_DEVICE_PASSWORD_SENT,
        EVENT_DEVICE_PASSWORD_CHECK_RESULT,
        EVENT_CONNECTION_STATUS_UPDATE,
        EVENT_CONNECTION_STATUS_SUCCESS,
        EVENT_START_LIVE_STREAM,
        EVENT_VIDEO_FIRST_FRAME_RECEIVED,
        EVENT_VIDEO_RENDER_START,
        EVENT_VIDEO_RENDER_INITIAL_FRAME,
    )

    /**
     * Labels for the averaged video and audio frame-rate reports.
     */
    val statsKeyEvents = listOf(
        EVENT_AVERAGE_VIDEO_FRAME_RATE,
        EVENT_AVERAGE_AUDIO_FRAME_RATE,
    )

}
