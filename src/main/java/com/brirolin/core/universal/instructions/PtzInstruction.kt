/*
 * Drives the camera's pan-tilt head through the device facade's request builder. It can read the
 * current position, turn to a preset or a coordinate, step or move continuously in a direction,
 * reset, and send raw PTZ commands. Each operation builds a request with a numeric command id and
 * a payload from AVIOCTRLDEFs, sends it, and turns the response into Resp or Ret for the caller's
 * consumer. move() picks a short step or a continuous move by the sign of the Direction value.
 * current() and turnTo() check the connection first and report error -1 at once when it is down.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

class PtzInstruction(
    private val deviceFacade: DeviceFacade
) {

    companion object {
        private const val TAG = "PtzInstruction_"
        /**
         * These are the step sizes for short moves. Horizontal steps use ±5 on x and vertical
         * steps use ±10 on y, and moveShort combines them for diagonals.
         */
        private const val SHORT_LEFT_VALUE = -5
        private const val SHORT_RIGHT_VALUE = 5
        private const val SHORT_UP_VALUE = 10
        private const val SHORT_DOWN_VALUE = -10
        private const val DEFAULT_CAMERA_INDEX = 0

        private const val RESET_VALUE = 35 // 0x23
        /**
         * This is the default timeout for reset(), passed unchanged to the request's timeout().
         */
        private const val RESET_TIMEOUT = 60000L
    }

    /**
     * presetIndex is 0 when current()'s reply is too short to carry one. coordinate holds the
     * three decoded floats.
     */
    data class PtzPosition(
        val presetIndex: Int?,
        val coordinate: Coordinate?
    )

    /**
     * Non-negative values are sent as the control byte of a continuous move. Negative values only
     * mark short steps and select moveShort, and they are never sent themselves.
     */
    enum class Direction(
        private val value: Int
    ) {
        STOP(0),
        UP(1),
        DOWN(2),
        LEFT(3),
        LEFT_UP(4),
        LEFT_DOWN(5),
        RIGHT(6),
        RIGHT_UP(7),
        RIGHT_DOWN(8),

        SHORT_LEFT(-100),
        SHORT_RIGHT(-200),
        SHORT_UP(-300),
        SHORT_DOWN(-400),
        SHORT_LEFT_UP(-500),
        SHORT_LEFT_DOWN(-600),
        SHORT_RIGHT_UP(-700),
        SHORT_RIGHT_DOWN(-800),
        ;

        fun instructValue(): Int {
            return value
        }
    }

    fun current(consumer: Consumer<Resp<PtzPosition>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(1034)
                .data(Packet.intToByteArray_Little(0))
                .send { response ->
                    TGLog.i(TAG, "[current][response] resp = $response")
                    if (response.success) {
                        val size = response.data?.size ?: 0
                        if (size >= 12) {
                            var presetPoint = 0
                            // Each axis is an int read at offset 0, 4 or 8 and reinterpreted
                            // bit-for-bit as a Float, not converted numerically. The 12-byte
                            // minimum covers exactly these three values.
                            val xPos = Float.fromBits(Packet.byteArrayToInt_Little(response.data, 0))
                            val yPos = Float.fromBits(Packet.byteArrayToInt_Little(response.data, 4))
                            val zPos = Float.fromBits(Packet.byteArrayToInt_Little(response.data, 8))
                            // The preset index sits at offset 16, so bytes 12 to 15 are never
                            // read. A 16-byte reply therefore gives coordinates with preset 0.
                            if (size >= 20) {
                                presetPoint = Packet.byteArrayToInt_Little(response.data, 16)
                                TGLog.i(TAG, "[current][response] presetPoint = $presetPoint")
                            }
                            TGLog.i(TAG, "[current][response] xPos = $xPos")
                            TGLog.i(TAG, "[current][response] yPos = $yPos")
                            TGLog.i(TAG, "[current][response] zPos = $zPos")
                            consumer.accept(
                                Resp.success(PtzPosition(presetPoint, Coordinate(xPos, yPos, zPos)))
                            )
                        } else {
                            TGLog.i(TAG, "[current][response] size not legal: $size")
                            consumer.accept(Resp.error(-1, "data size not legal: $size"))
                        }
                    } else {
                        consumer.accept(
                            Resp.error(response.code ?: -1, response.message ?: "unknown error")
                        )
                    }
                }
            TGLog.i(TAG, "[current] sent")
        } else {
            val msg = "device not connected"
            consumer.accept(Resp.error(-1, msg))
            TGLog.i(TAG, "[current] $msg")
        }
    }

    /**
     * 转动至指定预置位
     */
    fun turnTo(presetIndex: Int, consumer: Consumer<Ret>) {
        // A null coordinate becomes 0f on all three axes in the request.
        turnTo(presetIndex, null, consumer)
    }

    /**
     * 转动至坐标位置
     */
    fun turnTo(coordinate: Coordinate, consumer: Consumer<Ret>) {
        // Preset index 0 is sent along with the coordinate.
        turnTo(0, coordinate, consumer)
    }

    /**
     * Both values go into one Tcis_SetPtzPosReq payload, with nulls turned into 0 or 0f, so a call
     * with both null sends all zeros. When connected, the consumer is called from the send
     * callback; otherwise it is called at once with error -1.
     */
    fun turnTo(
        presetIndex: Int?, coordinate: Coordinate?, consumer: Consumer<Ret>
    ) {
        TGLog.i(TAG, "[turnTo] ...")
        TGLog.i(TAG, "[turnTo] presetIndex = $presetIndex")
        TGLog.i(TAG, "[turnTo] coordinate = $coordinate")
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(1032)
                .ignoreResponse()
                .data(
                    AVIOCTRLDEFs.Tcis_SetPtzPosReq.parseContent(
                        coordinate?.x ?: 0f,
                        coordinate?.y ?: 0f,
                        coordinate?.z ?: 0f,
                        0,
                        presetIndex ?: 0
                    )
                )
                .send { resp ->
                    TGLog.i(TAG, "[turnTo][response] resp = $resp")
                    if (resp.success) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
                    }
                }
            TGLog.i(TAG, "[turnTo] Sent.")
        } else {
            val msg = "device not connected"
            TGLog.i(TAG, "[turnTo] $msg")
            consumer.accept(Ret.error(-1, msg))
        }
    }

    fun move(cmd: Direction, cameraIndex: Int = DEFAULT_CAMERA_INDEX, consumer: Consumer<Ret>) {
        // For example, SHORT_RIGHT (-200) goes to moveShort and RIGHT (6) to moveContinuous. STOP
        // (0) also goes to moveContinuous, because only negative values take the short path.
        if (cmd.instructValue() < 0) {
            moveShort(cmd, cameraIndex, consumer)
        } else {
            moveContinuous(cmd, cameraIndex, consumer)
        }
    }

    /**
     * 镜头复位
     */
    fun reset(cameraIndex: Int = 0, timeout: Long = RESET_TIMEOUT, consumer: Consumer<Ret>) {
        // The reset code is sent as the control byte of a PTZ command with speed, point, limit and
        // aux all 0. Unlike current() and turnTo(), this method does no connection check. Unlike
        // the move methods, it does not call ignoreResponse() and it sets a timeout.
        val control = RESET_VALUE.toByte()
        TGLog.i(TAG, "[reset] ...")
        deviceFacade.instruct
            .create(4097)
            .data(
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
                    control, 0, 0, 0, 0, cameraIndex.toByte()
                )
            )
            .timeout(timeout)
            .send { resp ->
                TGLog.i(TAG, "[reset] resp = $resp")
                if (resp.success) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
                }
            }
    }

    private fun moveShort(cmd: Direction, cameraIndex: Int, consumer: Consumer<Ret>) {
        var xValue = 0
        var yValue = 0
        val zValue = 0
        // Only x and y change, and z stays 0. Diagonals set both axes, for example
        // SHORT_RIGHT_DOWN gives x = 5 and y = -10. Non-short directions would leave both at 0,
        // but move() never sends them here.
        when (cmd) {
            Direction.SHORT_LEFT -> {
                xValue = SHORT_LEFT_VALUE
            }
            Direction.SHORT_RIGHT -> {
                xValue = SHORT_RIGHT_VALUE
            }
            Direction.SHORT_UP -> {
                yValue = SHORT_UP_VALUE
            }
            Direction.SHORT_DOWN -> {
                yValue = SHORT_DOWN_VALUE
            }
            Direction.SHORT_LEFT_UP -> {
                xValue = SHORT_LEFT_VALUE
                yValue = SHORT_UP_VALUE
            }
            Direction.SHORT_LEFT_DOWN -> {
                xValue = SHORT_LEFT_VALUE
                yValue = SHORT_DOWN_VALUE
            }
            Direction.SHORT_RIGHT_UP -> {
                xValue = SHORT_RIGHT_VALUE
                yValue = SHORT_UP_VALUE
            }
            Direction.SHORT_RIGHT_DOWN -> {
                xValue = SHORT_RIGHT_VALUE
                yValue = SHORT_DOWN_VALUE
            }
            else -> {
                // nothing
            }
        }
        TGLog.i(TAG, "[moveShort] cmd = $cmd")
        // This sends command 4096 with a short-move payload of x, y, z and the camera index. The
        // callback maps success to Ret.success() and failure to Ret.error, falling back to -1 and
        // "unknown error".
        deviceFacade.instruct
            .create(4096)
            .ignoreResponse()
            .data(AVIOCTRLDEFs.SMsgAVIoctrlPtzShortCmd.parseContent(
                xValue, yValue, zValue, cameraIndex
            ))
            .send { resp ->
                TGLog.i(TAG, "[moveShort] resp = $resp")
                if (resp.success) {
                    consumer.accept(Ret.success());
                } else {
                    consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"));
                }
            }
    }

    private fun moveContinuous(cmd: Direction, cameraIndex: Int, consumer: Consumer<Ret>) {
        // Every Direction value from 0 to 8 fits in a byte directly, so LEFT_UP, for example,
        // sends control 4. Speed, point, limit and aux are all 0, and the camera index becomes the
        // channel byte.
        val control: Byte = cmd.instructValue().toByte()
        val speed: Byte = 0
        val point: Byte = 0
        val limit: Byte = 0
        val aux: Byte = 0
        // toByte() keeps only the low 8 bits, so an index above 127 becomes negative.
        val channel: Byte = cameraIndex.toByte()
        val request = deviceFacade.instruct
            .create(4097)
        TGLog.i(TAG, "[moveContinuous] cmd = $cmd");
        request
            .ignoreResponse()
            .data(
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
                    control, speed, point, limit, aux, channel
                )
            )
            .send { resp ->
                TGLog.i(TAG, "[moveContinuous] resp = $resp")
                if (resp.success) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
                }
            }
    }

    /**
     * 发送 PTZ 长按指令
     */
    fun sendPtzLongCmd(
        control: Int,
        speed: Int = 0,
        point: Int = 0,
        limit: Int = 0,
        aux: Int = 0,
        channel: Int = 0,
        consumer: Consumer<Ret>
    ) {
        // This uses the same command id and payload layout as moveContinuous, but every field
        // comes from the caller. Each Int is cut to its low 8 bits, so a control of 300 is sent as
        // 44.
        deviceFacade.instruct
            .create(4097)
            .ignoreResponse()
            .data(
                AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
                    control.toByte(),
                    speed.toByte(),
                    point.toByte(),
                    limit.toByte(),
                    aux.toByte(),
                    channel.toByte()
                )
            )
            .send { resp ->
                if (resp.success) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
                }
            }
    }

}
