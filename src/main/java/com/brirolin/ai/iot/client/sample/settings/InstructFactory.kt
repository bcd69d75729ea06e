/*
 * Builds the catalogue of device test commands for a sample settings screen, grouped under titled
 * headings. The single factory method creates a fresh list on every call, fills each
 * InstructGroup's child collection with instruct objects, and returns the list to the caller.
 * Every instruct object receives the same Activity and DeviceFacade, so they all act on one device
 * through one facade. Two inputs change the shape of the result: the channel count decides whether
 * a primary-view group exists and how many view targets it holds, and the attr string decides
 * whether an OSD group is appended at the end.
 */
package com.brirolin.ai.iot.client.sample.settings

import android.app.Activity
import com.brirolin.ai.iot.client.sample.settings.impl.InstructCallCancel
import com.brirolin.ai.iot.client.sample.settings.impl.InstructCallOff
import com.brirolin.ai.iot.client.sample.settings.impl.InstructCallVideoOn
import com.brirolin.ai.iot.client.sample.settings.impl.InstructCallVoiceOn
import com.brirolin.ai.iot.client.sample.settings.impl.InstructPrimaryViewCurrent
import com.brirolin.ai.iot.client.sample.settings.impl.InstructPrimaryViewUpdate1
import com.brirolin.ai.iot.client.sample.settings.impl.InstructPrimaryViewUpdate2
import com.brirolin.ai.iot.client.sample.settings.impl.InstructPrimaryViewUpdate3
import com.brirolin.ai.iot.client.sample.settings.impl.InstructPrimaryViewUpdate4
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardAbility
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardAlarmBuzzerOff
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardAlarmBuzzerOn
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardAlarmBuzzerPlay
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardAlarmBuzzerState
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardBatteryCurrent
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardLEDCurrent
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardLEDOff
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardLEDOn
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardIpConfig
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardLightModeAuto
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardLightModeCurrent
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardLightModeOff
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardLightModeOn
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardMicCurrentSwitch
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardMicSens0
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardMicSens100
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardMicSens50
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardMicSensCurrent
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardMicSwitchOFF
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardMicSwitchON
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardMotionTrackCurrent
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardMotionTrackOFF
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardMotionTrackON
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardNightVisionModeAuto
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardNightVisionModeCurrent
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardNightVisionModeOff
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardNightVisionModeOn
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardOsdCurrent
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardOsdOff
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardOsdOn
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPictureCurrentMode
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPictureModeFlip
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPictureModeNormal
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPowerCurrent
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPowerUpdate50Hz
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPowerUpdate60Hz
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPresetAbility
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPresetAll
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPtz4DirectionLongDown
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPtz4DirectionLongLeft
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPtz4DirectionLongRight
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPtz4DirectionLongUp
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPtz4DirectionShortDown
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPtz4DirectionShortLeft
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPtz4DirectionShortRight
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPtz4DirectionShortUp
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardPtz4DirectionStop
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardReboot
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardRecordCurrent
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardRecordModeAlarm
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardRecordModeAuto
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardRecordModeFull
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardRecordModeOff
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardRecordQualityHD
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardRecordQualitySD
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardSignalCurrent
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardSpeakerCurrentVolume
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardSpeakerUpdateVolume0
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardSpeakerUpdateVolume100
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardSpeakerUpdateVolume50
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardSpeakerUpdateVolumeDecrease
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardSpeakerUpdateVolumeIncrease
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardStorageFormat
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardStorageState
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardSwitchCurrent
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardSwitchOff
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardSwitchOn
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardWifiCurrent
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardWifiNearBy
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardWifiUpdate
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardZoomCurrent
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardZoomIn
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardZoomOut
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardZoomStop
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardZoomUpdate0
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardZoomUpdate0_5
import com.brirolin.ai.iot.client.sample.settings.impl.InstructStandardZoomUpdate1
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.data.helper.DeviceTypeHelper

/**
 * Stateless singleton: it keeps no cache, so separate calls never share group or instruct
 * instances, and each call pays the cost of constructing every instruct again.
 */
object InstructFactory {
    /**
     * Returns between 21 and 23 groups: 21 are always added, the primary-view group only when
     * channelNumber is above 1, and the OSD group only when attr passes the lamp-ctrl check. The
     * groups are not filtered against the device's reported abilities, so a device can get
     * commands it does not support. attr is read only by that lamp-ctrl check, and channelNumber
     * only by the primary-view block.
     */
    fun list(activity: Activity, deviceFacade: DeviceFacade, attr: String, channelNumber: Int): MutableList<InstructGroup> {
        // A new ArrayList per call, handed back as MutableList, so a caller may reorder or drop
        // groups without touching later results. The add order below is the order the caller
        // receives.
        val list = ArrayList<InstructGroup>()

        // Device capability group. Each block uses also so that the group is filled before the
        // enclosing add, which means no half-built group is ever in the list.
        list.add(InstructGroup("设备能力").also {
            it.child.add(InstructStandardAbility(activity, deviceFacade))
        })

        // Reboot group with a single entry.
        list.add(InstructGroup("重启").also {
            it.child.add(InstructStandardReboot(activity, deviceFacade))
        })

        // Storage card group: a state query first, then format.
        list.add(InstructGroup("存储卡").also {
            it.child.add(InstructStandardStorageState(activity, deviceFacade))
            it.child.add(InstructStandardStorageFormat(activity, deviceFacade))
        })

        // Picture group: the current-mode query comes first, followed by the flip and normal
        // setters.
        list.add(InstructGroup("画面").also {
            it.child.add(InstructStandardPictureCurrentMode(activity, deviceFacade))
            it.child.add(InstructStandardPictureModeFlip(activity, deviceFacade))
            it.child.add(InstructStandardPictureModeNormal(activity, deviceFacade))
        })

        // PTZ group: four short moves, then four long moves in the same up, down, left, right
        // order, with stop last, after every move that it would end.
        list.add(InstructGroup("云台").also {
            it.child.add(InstructStandardPtz4DirectionShortUp(activity, deviceFacade))
            it.child.add(InstructStandardPtz4DirectionShortDown(activity, deviceFacade))
            it.child.add(InstructStandardPtz4DirectionShortLeft(activity, deviceFacade))
            it.child.add(InstructStandardPtz4DirectionShortRight(activity, deviceFacade))
            it.child.add(InstructStandardPtz4DirectionLongUp(activity, deviceFacade))
            it.child.add(InstructStandardPtz4DirectionLongDown(activity, deviceFacade))
            it.child.add(InstructStandardPtz4DirectionLongLeft(activity, deviceFacade))
            it.child.add(InstructStandardPtz4DirectionLongRight(activity, deviceFacade))
            it.child.add(InstructStandardPtz4DirectionStop(activity, deviceFacade))
        })

        // Call group. The order is video on, cancel, voice on, off, so the entries are not in
        // on/off pairs. Any code that finds these by position must follow this order.
        list.add(InstructGroup("呼叫设备").also {
            it.child.add(InstructCallVideoOn(activity, deviceFacade))
            it.child.add(InstructCallCancel(activity, deviceFacade))
            it.child.add(InstructCallVoiceOn(activity, deviceFacade))
            it.child.add(InstructCallOff(activity, deviceFacade))
        })

        // Lighting group. Here and in most groups below, the query of the current value is added
        // first, followed by the setters.
        list.add(InstructGroup("灯光").also {
            it.child.add(InstructStandardLightModeCurrent(activity, deviceFacade))
            it.child.add(InstructStandardLightModeOn(activity, deviceFacade))
            it.child.add(InstructStandardLightModeOff(activity, deviceFacade))
            it.child.add(InstructStandardLightModeAuto(activity, deviceFacade))
        })

        // Night vision group, in the same query-then-on/off/auto layout as lighting.
        list.add(InstructGroup("夜视").also {
            it.child.add(InstructStandardNightVisionModeCurrent(activity, deviceFacade))
            it.child.add(InstructStandardNightVisionModeOn(activity, deviceFacade))
            it.child.add(InstructStandardNightVisionModeOff(activity, deviceFacade))
            it.child.add(InstructStandardNightVisionModeAuto(activity, deviceFacade))
        })

        // Zoom group: a current query, continuous in, out and stop, then three fixed zoom updates
        // named 0, 0_5 and 1.
        list.add(InstructGroup("变焦").also {
            it.child.add(InstructStandardZoomCurrent(activity, deviceFacade))
            it.child.add(InstructStandardZoomIn(activity, deviceFacade))
            it.child.add(InstructStandardZoomOut(activity, deviceFacade))
            it.child.add(InstructStandardZoomStop(activity, deviceFacade))
            it.child.add(InstructStandardZoomUpdate0(activity, deviceFacade))
            it.child.add(InstructStandardZoomUpdate0_5(activity, deviceFacade))
            it.child.add(InstructStandardZoomUpdate1(activity, deviceFacade))
        })

        // Recording group: one query, four mode setters, then two quality setters.
        list.add(InstructGroup("录像").also {
            it.child.add(InstructStandardRecordCurrent(activity, deviceFacade))
            it.child.add(InstructStandardRecordModeOff(activity, deviceFacade))
            it.child.add(InstructStandardRecordModeAuto(activity, deviceFacade))
            it.child.add(InstructStandardRecordModeAlarm(activity, deviceFacade))
            it.child.add(InstructStandardRecordModeFull(activity, deviceFacade))
            it.child.add(InstructStandardRecordQualityHD(activity, deviceFacade))
            it.child.add(InstructStandardRecordQualitySD(activity, deviceFacade))
        })

        // The primary-view group exists only for multi-channel devices, so a count of 1, 0 or a
        // negative value adds nothing here.
        if (channelNumber > 1) {
            // Worked example: with channelNumber 2 this group holds current, view 1 and view 2,
            // which is three entries. With 3 it adds view 3, giving four entries. With 4 or more
            // it adds view 4, giving five entries. The group never holds more than five entries,
            // whatever the count.
            list.add(InstructGroup("主画面").also {
                it.child.add(InstructPrimaryViewCurrent(activity, deviceFacade))
                it.child.add(InstructPrimaryViewUpdate1(activity, deviceFacade))
                it.child.add(InstructPrimaryViewUpdate2(activity, deviceFacade))
                // Each extra view target is added only when the device reports at least that many
                // channels.
                if (channelNumber > 2) {
                    it.child.add(InstructPrimaryViewUpdate3(activity, deviceFacade))
                }
                // The last step, so a value such as 8 ends here with views 1 to 4 only.
                if (channelNumber > 3) {
                    it.child.add(InstructPrimaryViewUpdate4(activity, deviceFacade))
                }
            })
        }

        // Video capture switch group: current state, then off before on.
        list.add(InstructGroup("视频采集开关").also {
            it.child.add(InstructStandardSwitchCurrent(activity, deviceFacade))
            it.child.add(InstructStandardSwitchOff(activity, deviceFacade))
            it.child.add(InstructStandardSwitchOn(activity, deviceFacade))
        })

        // Speaker group: a volume query, three fixed levels (0, 50, 100), then relative increase
        // and decrease.
        list.add(InstructGroup("喇叭（扬声器）").also {
            it.child.add(InstructStandardSpeakerCurrentVolume(activity, deviceFacade))
            it.child.add(InstructStandardSpeakerUpdateVolume0(activity, deviceFacade))
            it.child.add(InstructStandardSpeakerUpdateVolume50(activity, deviceFacade))
            it.child.add(InstructStandardSpeakerUpdateVolume100(activity, deviceFacade))
            it.child.add(InstructStandardSpeakerUpdateVolumeIncrease(activity, deviceFacade))
            it.child.add(InstructStandardSpeakerUpdateVolumeDecrease(activity, deviceFacade))
        })

        // Microphone group: the switch query and its on and off setters, then the sensitivity
        // query and its fixed levels 0, 50 and 100.
        list.add(InstructGroup("麦克风（拾音）").also {
            it.child.add(InstructStandardMicCurrentSwitch(activity, deviceFacade))
            it.child.add(InstructStandardMicSwitchON(activity, deviceFacade))
            it.child.add(InstructStandardMicSwitchOFF(activity, deviceFacade))
            it.child.add(InstructStandardMicSensCurrent(activity, deviceFacade))
            it.child.add(InstructStandardMicSens0(activity, deviceFacade))
            it.child.add(InstructStandardMicSens50(activity, deviceFacade))
            it.child.add(InstructStandardMicSens100(activity, deviceFacade))
        })

        // Wi-Fi group: current network, update, nearby scan, and IP configuration.
        list.add(InstructGroup("Wi-Fi").also {
            it.child.add(InstructStandardWifiCurrent(activity, deviceFacade))
            it.child.add(InstructStandardWifiUpdate(activity, deviceFacade))
            it.child.add(InstructStandardWifiNearBy(activity, deviceFacade))
            it.child.add(InstructStandardIpConfig(activity, deviceFacade))
        })

        // Power frequency group: a query, then the 50Hz and 60Hz setters.
        list.add(InstructGroup("电源频率").also {
            it.child.add(InstructStandardPowerCurrent(activity, deviceFacade))
            it.child.add(InstructStandardPowerUpdate50Hz(activity, deviceFacade))
            it.child.add(InstructStandardPowerUpdate60Hz(activity, deviceFacade))
        })

        // Battery group, query only. This group, the signal group and the reboot group each hold
        // one entry.
        list.add(InstructGroup("电量").also {
            it.child.add(InstructStandardBatteryCurrent(activity, deviceFacade))
        })

        // Signal and network-method group, query only.
        list.add(InstructGroup("信号、联网方式").also {
            it.child.add(InstructStandardSignalCurrent(activity, deviceFacade))
        })

        // Motion tracking group: query, then on and off.
        list.add(InstructGroup("移动追踪").also {
            it.child.add(InstructStandardMotionTrackCurrent(activity, deviceFacade))
            it.child.add(InstructStandardMotionTrackON(activity, deviceFacade))
            it.child.add(InstructStandardMotionTrackOFF(activity, deviceFacade))
        })

        // Status light group: query, then on and off.
        list.add(InstructGroup("状态灯").also {
            it.child.add(InstructStandardLEDCurrent(activity, deviceFacade))
            it.child.add(InstructStandardLEDOn(activity, deviceFacade))
            it.child.add(InstructStandardLEDOff(activity, deviceFacade))
        })

        // Alert broadcast group: state query, on and off, then play last.
        list.add(InstructGroup("警戒播报").also {
            it.child.add(InstructStandardAlarmBuzzerState(activity, deviceFacade))
            it.child.add(InstructStandardAlarmBuzzerOn(activity, deviceFacade))
            it.child.add(InstructStandardAlarmBuzzerOff(activity, deviceFacade))
            it.child.add(InstructStandardAlarmBuzzerPlay(activity, deviceFacade))
        })

        // Preset group: the ability query comes before the list of all presets.
        list.add(InstructGroup("预置位").also {
            it.child.add(InstructStandardPresetAbility(activity, deviceFacade))
            it.child.add(InstructStandardPresetAll(activity, deviceFacade))
        })

        // 判断 lamp-ctrl
        if (DeviceTypeHelper.isLampCtrl(attr)) {
            // Added only for lamp-ctrl attr values. Because this is the last add, the OSD group,
            // when present, is always the final element of the list.
            list.add(InstructGroup("OSD").also {
                it.child.add(InstructStandardOsdCurrent(activity, deviceFacade))
                it.child.add(InstructStandardOsdOn(activity, deviceFacade))
                it.child.add(InstructStandardOsdOff(activity, deviceFacade))
            })
        }

        // Returns the filled list. The caller owns it, and nothing in this object keeps a
        // reference to it.
        return list
    }
}
