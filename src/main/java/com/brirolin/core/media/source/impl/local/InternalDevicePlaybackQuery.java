/*
 * Decodes little-endian replies from a camera device: a list of recording dates, and packets of
 * one day's recording segments. Callers pass each packet to parse with the same list, which
 * gathers segments until a packet marks the end, then swaps in a copy sorted by sortTimePart.
 * TimePart times are seconds from midnight of the queried day.
 */
package com.brirolin.core.media.source.impl.local;

import android.os.Build;

import com.brirolin.base.toolkit.DateUtil;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Description: The query parses the playback records of the device, including the time of playback
 * and the flags, etc.
 */
public class InternalDevicePlaybackQuery {

    public static final String TAG = "InternalDevicePlaybackQuery_";

    @NotNull
    public static List<String> parseDays(@NotNull byte[] data) {
        ArrayList<String> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // A 4-byte count precedes 4-byte entries (2-byte year, month, day); the count is capped by
        // the bytes present, e.g. 12 bytes hold 2 entries whatever the count says.
        int len = data.length >= 4 ? Packet.byteArrayToInt_Little(data, 0) : 0;
        int available = data.length >= 4 ? (data.length - 4) / 4 : 0;
        if (len > available) {
            len = available;
        }
        for (int i = 0; i < len; i++) {
            short year = Packet.byteArrayToShort_Little(data, 4 + 4 * i);
            byte month = data[4 + 4 * i + 2];
            byte day = data[4 + 4 * i + 3];
            // Calendar months are zero-based, hence month - 1; only the date part is formatted, so
            // the leftover time of day does not matter.
            calendar.set(year, month - 1, day);
            Date date = calendar.getTime();
            list.add(formatter.format(date));
        }
        return list;
    }

    /**
     * Parses one packet of playback records into timeRuleList.
     * Returns false while more packets are expected, true once the list is complete and sorted.
     */
    public static boolean parse(
            String dayGmt0,
            byte[] data,
            List<TimePart> timeRuleList
    ) {

        // Header bytes 9 to 11 give the end flag, the unsigned record count (byte -1 means 255)
        // and the format, which picks 16- or 20-byte records from offset 12.
        byte isEnd = data[9];
        int count = (int) data[10];
        if (count < 0) {
            count += 256;
        }
        byte estype = data[11];
        int structLength = 16;
        if (estype == 1) {
            structLength = 20;
        }

        int day = DateUtil.getCalendarDayOfMonth(dayGmt0);

        TGLog.i(TAG, "[parse] count " + count);

        if (count > 0) {
            for (int i = 0; i < count; i++) {

                int currentPos = structLength * i + 12;
                // Stops at the first record whose read fields would run past the buffer, e.g.
                // format 1 with i=2 gives offset 52 and needs at least 71 bytes.
                if (data.length < currentPos + (estype == 1 ? 19 : 13)) {
                    break;
                }

                // STimeDay.
                byte[] timeDataArray = new byte[8];
                System.arraycopy(data, currentPos, timeDataArray, 0, 8);
                AVIOCTRLDEFs.STimeDay sTimeDays = new AVIOCTRLDEFs.STimeDay(timeDataArray);

                // file length, unit:seconds
                long lengthSum = Packet.byteArrayToInt_Little(data, currentPos + 8);

                // event type.
                byte evtype = data[currentPos + 12];

                TimePart part = new TimePart();
                part.startTime = sTimeDays.hour * 3600L + sTimeDays.minute * 60 + sTimeDays.second;

                // A segment starting in hour 23 on another day began before midnight; crossMonth
                // catches the month boundary, e.g. day 31 against query day 1. Start 23:50 (85800
                // s) with length 900 keeps 300 s from 0.
                if (sTimeDays.hour == 23 && sTimeDays.day != day) {

                    // e.g. day=1, sTimeDays.day=2
                    boolean crossMonth = (sTimeDays.day > day && day <= 7);

                    // e.g. day=9, sTimeDays.day=8
                    boolean crossDay = (sTimeDays.day < day);

                    if (crossMonth || crossDay) {
                        // keep only the part after midnight
                        lengthSum -= (24L * 3600 - part.startTime);
                        part.startTime = 0L;
                    }
                }

                if (part.startTime < 0L) {
                    part.startTime = 0L;
                }

                part.endTime = part.startTime + lengthSum;
                // event type and flags.
                if (evtype > 0) {
                    TGLog.i(TAG, "[parse] ");
                    part.eventType = evtype;
                }

                if (estype == 1) {
                    byte flags = data[currentPos + 13];
                    part.flags = flags;

                    long event_timestamp = Packet.byteArrayToInt_Little(data, currentPos + 15);
                    part.eventTime = event_timestamp;
                }

                timeRuleList.add(part);
            }

            // Returning false leaves the list unsorted for the next packet; a packet with zero
            // records falls through to sorting and completes even if its end flag is 0.
            if (isEnd == 0) {
                TGLog.i(TAG, "[parse] not end");
                return false;
            }
        }

        ArrayList<TimePart> list = sortTimePart(timeRuleList);
        timeRuleList.clear();
        timeRuleList.addAll(list);

        return true;
    }

    /**
     * 视频片段按开始时间升序排序
     */
    public static ArrayList<TimePart> sortTimePart(List<TimePart> list) {
        // 对副本排序，原list不变
        ArrayList<TimePart> tmpTimeList = new ArrayList<>(list);
        // An exception is swallowed, returning the copy in incoming order; both sorts are stable,
        // so equal starts keep arrival order.
        try {
            Comparator<TimePart> comparator = (o1, o2) -> {
                if (o2.startTime > o1.startTime) {
                    return -1;
                } else if (o2.startTime < o1.startTime) {
                    return 1;
                } else {
                    return 0;
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tmpTimeList.sort(comparator);
            } else {
                Collections.sort(tmpTimeList, comparator);
            }
        } catch (Exception e) {
        }
        return tmpTimeList;
    }

    public static class TimePart {
        public long startTime; //开始时间(刚到天的 00:00:00算起)
        public long endTime; //结束时间(刚到天的 00:00:00算起)
        public long eventTime;
        public int eventType; //事件类型
        public int flags;

        @Override
        public boolean equals(Object obj) {
            // Two parts are equal when start and end match, ignoring event fields; null gives
            // false, while an object of another type throws ClassCastException at the cast.
            TimePart part = (TimePart) obj;
            return (part != null)
                    && (this.startTime == part.startTime)
                    && (this.endTime == part.endTime);
        }
    }

}
