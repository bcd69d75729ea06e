package com.tg.app.camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Payloads of the device commands (IOCtrl). Every structure is little-endian, laid out as the
 * device answers the matching query; unused fields are zero.
 */
public class AVIOCTRLDEFs {

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Copies the text into a zero-padded field of the given width, cut at the width. */
    private static ByteBuffer putText(ByteBuffer buf, String text, int width) {
        byte[] field = new byte[width];
        if (text != null) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, width));
        }
        return buf.put(field);
    }

    /** Wi-Fi provisioning (32774): the binding QR code's text, token/ssid/password/account one per line. */
    public static class EcpQrcodeContent {
        public static byte[] parseContent(String ssid, String password, int userId, String bindToken) {
            String content = String.format("%s\n%s\n%s\n%s", bindToken, ssid,
                    password == null || password.isEmpty() ? "null" : password, userId);
            return content.getBytes(StandardCharsets.UTF_8);
        }
    }

    /** 16-byte AV frame header: codec(2) flags(1) camIndex(1) onlineNum(1) reserved(3) size(4) timestamp(4). */
    public static class SFrameInfo {
        public static byte[] parseContent(short codecId, byte flags, byte camIndex, byte onlineNum, int size, int timestamp) {
            return buffer(16).putShort(codecId).put(flags).put(camIndex).put(onlineNum)
                    .put(new byte[3]).putInt(size).putInt(timestamp).array();
        }
    }

    /** Start/stop of a stream: channel(4) cameraIndex(4). */
    public static class SMsgAVIoctrlAVStream {
        public static byte[] parseContent(int channel, int cameraIndex) {
            return buffer(8).putInt(channel).putInt(cameraIndex).array();
        }
    }

    /** Storage info query (32816): reserved(4). */
    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** Record list (32768): start STimeDay(8) end STimeDay(8) event(4) status(1) reserved(3). */
    public static class SMsgAVIoctrlExListEventReq {
        public static byte[] parseContent(long startTime, long endTime, int event, byte status) {
            return buffer(24).put(STimeDay.parseContent(startTime)).put(STimeDay.parseContent(endTime))
                    .putInt(event).put(status).array();
        }
    }

    /** Password check (32770): password(64, zero-padded) lanSearch(4). */
    public static class SMsgAVIoctrlExPassWordReq {
        public static byte[] parseContent(byte[] password, int enableLanSearch) {
            byte[] field = new byte[64];
            System.arraycopy(password, 0, field, 0, Math.min(password.length, field.length));
            return buffer(68).put(field).putInt(enableLanSearch).array();
        }
    }

    /** Format storage (896): storage(4) reserved(4). */
    public static class SMsgAVIoctrlFormatExtStorageReq {
        public static byte[] parseContent(int storage) {
            return buffer(8).putInt(storage).array();
        }
    }

    /** Awake time (1066): seconds(4). */
    public static class SMsgAVIoctrlGetMaxAwakeTimeReq {
        public static byte[] parseContent(int seconds) {
            return buffer(4).putInt(seconds).array();
        }
    }

    /** channel(4) reserved(4). */
    public static class SMsgAVIoctrlGetRecordReq {
        public static byte[] parseContent(int channel) {
            return buffer(8).putInt(channel).array();
        }
    }

    /** channel(4) reserved(4). */
    public static class SMsgAVIoctrlGetVideoModeReq {
        public static byte[] parseContent(int channel) {
            return buffer(8).putInt(channel).array();
        }
    }

    /** IP settings (1120), as the 1122 reply: name(16) dhcp(4) ip netmask gateway dns1 dns2 (16 each) mac(20). */
    public static class SMsgAVIoctrlIPCONFIGReq {
        public static byte[] parseContent(String name, int dhcpEnabled, String ip, String netmask, String gateway,
                                          String dns, String dns2, String mac) {
            ByteBuffer buf = putText(buffer(120), name, 16).putInt(dhcpEnabled);
            putText(buf, ip, 16);
            putText(buf, netmask, 16);
            putText(buf, gateway, 16);
            putText(buf, dns, 16);
            putText(buf, dns2, 16);
            return putText(buf, mac, 20).array();
        }
    }

    /** Playback control (794): channel(4) command(4) param(4) STimeDay(8) chIndex(1) reserved(3). */
    public static class SMsgAVIoctrlPlayRecord {
        public static byte[] parseContent(int channel, int command, int param, long time, int chIndex) {
            return buffer(24).putInt(channel).putInt(command).putInt(param)
                    .put(STimeDay.parseContent(time)).put((byte) chIndex).array();
        }
    }

    /** PTZ (4097): control speed point limit aux channel (1 each) reserved(2). */
    public static class SMsgAVIoctrlPtzCmd {
        public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
            return new byte[]{control, speed, point, limit, aux, channel, 0, 0};
        }
    }

    /** PTZ step (4096): x(4) y(4) z(4) channel(4). */
    public static class SMsgAVIoctrlPtzShortCmd {
        public static byte[] parseContent(int x, int y, int z, int channel) {
            return buffer(16).putInt(x).putInt(y).putInt(z).putInt(channel).array();
        }
    }

    /** Motion area visibility (826), as the 828 reply: channel(4) visible(1) reserved(3). */
    public static class SMsgAVIoctrlSetAreaStateReq {
        public static byte[] parseContent(boolean visible) {
            return buffer(8).putInt(0).put((byte) (visible ? 1 : 0)).array();
        }
    }

    /** Light mode (32788 / 32792), as the query reply: channel(4) reserved(4) mode(1) reserved(3). */
    public static class SMsgAVIoctrlSetDoubleLightReq {
        public static byte[] parseContent(int mode) {
            return buffer(12).putInt(0).putInt(0).put((byte) mode).array();
        }
    }

    /** Power frequency (864): channel(4) mode(1) reserved(3). */
    public static class SMsgAVIoctrlSetEnvironmentReq {
        public static byte[] parseContent(int channel, byte mode) {
            return buffer(8).putInt(channel).put(mode).array();
        }
    }

    /** Motion tracking (32802), as the 32800 reply: channel(4) reserved(4) status(1) reserved(3). */
    public static class SMsgAVIoctrlSetMotionTrackerReq {
        public static byte[] parseContent(int status) {
            return buffer(12).putInt(0).putInt(0).put((byte) status).array();
        }
    }

    /** Stream quality (800): channel(4) quality(1) reserved(3). */
    public static class SMsgAVIoctrlSetStreamCtrlReq {
        public static byte[] parseContent(int channel, byte quality) {
            return buffer(8).putInt(channel).put(quality).array();
        }
    }

    /** Picture / record mode (880 / 784), as the 786 reply: channel(4) mode(4) quality(1) reserved(3). */
    public static class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] parseContent(int channel, int mode, byte quality) {
            return buffer(12).putInt(channel).putInt(mode).put(quality).array();
        }
    }

    /** Local date and time: year(2) month day wday hour minute second (1 each). */
    public static class STimeDay {
        public int year;
        public int month;
        public int day;
        public int wday;
        public int hour;
        public int minute;
        public int second;

        public STimeDay(byte[] data) {
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            year = buf.getShort();
            month = buf.get();
            day = buf.get();
            wday = buf.get();
            hour = buf.get();
            minute = buf.get();
            second = buf.get();
        }

        /** The local time of the epoch millis; wday counts from 0 = Sunday. */
        public static byte[] parseContent(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            return buffer(8).putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
                    .put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) (c.get(Calendar.DAY_OF_WEEK) - 1))
                    .put((byte) c.get(Calendar.HOUR_OF_DAY)).put((byte) c.get(Calendar.MINUTE))
                    .put((byte) c.get(Calendar.SECOND)).array();
        }
    }

    /** AI detection (812), as the 814 reply: mask(4) flags(4). */
    public static class Tcis_AiStatus {
        public static byte[] parseContent(int mask, int flags) {
            return buffer(8).putInt(mask).putInt(flags).array();
        }
    }

    /** Alarm light (1090): status(4). */
    public static class Tcis_AlarmLightState {
        public static byte[] parseContent(int status) {
            return buffer(4).putInt(status).array();
        }
    }

    /** Answer to a device call (1104): state(4). */
    public static class Tcis_AnswerToCall {
        public static byte[] parseContent(int callState) {
            return buffer(4).putInt(callState).array();
        }
    }

    /** Call the device (770): call(4) flavor(4) name(32, zero-padded). */
    public static class Tcis_CallReq {
        public static byte[] parseContent(boolean call, int flavor, String name) {
            return putText(buffer(40).putInt(call ? 1 : 0).putInt(flavor), name, 32).array();
        }
    }

    /** Universal reply (type 1): the request's command(4) and its result(4), 0 meaning success. */
    public static class Tcis_ErrorResp {
        public int cmd;
        public int err;

        public Tcis_ErrorResp(byte[] data) {
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            cmd = buf.getInt();
            err = buf.getInt();
        }

        public String asMessage() {
            return "device error " + err + " for command " + cmd;
        }
    }

    /** OSD query (886): channel(4) reserved(4). */
    public static class Tcis_GetOsdReq {
        public static byte[] parseContent(int channel) {
            return buffer(8).putInt(channel).array();
        }
    }

    /** Volume (1078), as the 1080 reply: enabled(4) = 1, volume(4). */
    public static class Tcis_GetVolumeResp {
        public static byte[] parseContent(int volume) {
            return buffer(8).putInt(1).putInt(volume).array();
        }
    }

    /** PIR sensitivity (1094), as the 1096 reply: channel(4) sensitivity(4). */
    public static class Tcis_PirSens {
        public static byte[] parseContent(int sensitivity) {
            return buffer(8).putInt(0).putInt(sensitivity).array();
        }
    }

    /** Screen display time (898), as the 900 reply: time(4). */
    public static class Tcis_ScreenDisplay {
        public static byte[] parseContent(int time) {
            return buffer(4).putInt(time).array();
        }
    }

    /** Alarm tone (1054): id(4) type(2) reserved(2) fileFormat(4) audioCodec(4) length(4) content. */
    public static class Tcis_SetAlarmTone_Req {
        public static byte[] parseContent(int id, short type, int fileFormat, int audioCodec, byte[] content) {
            int length = content == null ? 0 : content.length;
            ByteBuffer buf = buffer(20 + length).putInt(id).putShort(type).putShort((short) 0)
                    .putInt(fileFormat).putInt(audioCodec).putInt(length);
            if (content != null) {
                buf.put(content);
            }
            return buf.array();
        }
    }

    /** Buzzer (32824), as the 32822 reply: channel(4) on(1) reserved(3). */
    public static class Tcis_SetBuzzerReq {
        public static byte[] parseContent(int on) {
            return buffer(8).putInt(0).put((byte) on).array();
        }
    }

    /** Camera / LED switch (1044 / 1058), as the query reply: status(4). */
    public static class Tcis_SetCameraStatus {
        public static byte[] parseContent(int status) {
            return buffer(4).putInt(status).array();
        }
    }

    /** Microphone switch (32820), as the 32818 reply: channel(4) on(1) reserved(3). */
    public static class Tcis_SetMicroPhoneReq {
        public static byte[] parseContent(int on) {
            return buffer(8).putInt(0).put((byte) on).array();
        }
    }

    /** Primary view (1086), as the 1088 reply: id(4) channel(4). */
    public static class Tcis_SetPrimaryView {
        public static byte[] parseContent(int channel) {
            return buffer(8).putInt(0).putInt(channel).array();
        }
    }

    /** PTZ position (1032), as the 1034 reply: x y z (float, 4 each) channel(4) preset(4). */
    public static class Tcis_SetPtzPosReq {
        public static byte[] parseContent(float x, float y, float z) {
            return buffer(12).putFloat(x).putFloat(y).putFloat(z).array();
        }

        public static byte[] parseContent(float x, float y, float z, int channel, int preset) {
            return buffer(20).putFloat(x).putFloat(y).putFloat(z).putInt(channel).putInt(preset).array();
        }
    }
}
