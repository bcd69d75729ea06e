/*
 * Wraps four feeder commands sent through the device facade's instruct builder: reading the feeder
 * limits (0x0500), triggering a feed (0x0506), reading the timed plans (0x0504) and replacing them
 * (0x0502). Each public method first checks deviceFacade.connected() and, if that fails, reports
 * an error to the consumer without sending anything. Reply bytes are parsed inside the send
 * callback and mapped to Resp or Ret. Plan lists share one byte layout, a 4-byte count followed by
 * 8 bytes per plan, which currentPlans decodes and packetFeederPlans encodes.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer

import com.brirolin.base.toolkit.readable
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.appcommon.android.Packet

import java.nio.ByteBuffer

class FeederInstruction(private val deviceFacade: DeviceFacade) {

	companion object {
		private const val TAG = "FeederInstruction_"
	}

	fun current(consumer: Consumer<Resp<FeederConfig>>) {
		if (deviceFacade.connected()) {
			// The reply holds two 4-byte fields at offsets 0 and 4. A reply of 4 to 7 bytes yields
			// only maxTimers, and maxServings falls back to 0.
			deviceFacade.instruct.create(0x0500)
				.data(ByteArray(8)) //Max_Timers | Max_Servings
				.send {
					if (it.success) {
						it.data?.let { data ->
							if (data.size >= 4) {
								val maxTimers = Packet.byteArrayToInt_Little(data, 0)
								val maxServings = if (data.size >= 8) Packet.byteArrayToInt_Little(data, 4) else 0
								consumer.accept(Resp.success(FeederConfig(maxTimers, maxServings)))
							} else {
								consumer.accept(Resp.error(-1, "device response with illegal size: ${data.readable()}"))
							}
						} ?: run {
							consumer.accept(Resp.error(-1, "data null"))
						}
					} else {
						// On a transport failure the device's code is passed through, or -1 when
						// it is null. The message is empty when none is given.
						consumer.accept(Resp.error(it.code?.toInt() ?: -1, it.message ?: ""))
					}
				}
		} else {
			val msg = "device not connected"
			consumer.accept(Resp.error(-1, msg))
		}
	}

	fun feed(servings: Int, consumer: Consumer<Ret>) {

		if (deviceFacade.connected()) {
			// Servings fill the start of the 8-byte payload; the remaining bytes stay zero because
			// ByteBuffer.allocate zero-fills.
			val buffer = ByteBuffer.allocate(8)
			val result = Packet.intToByteArray_Little(servings)
			buffer.put(result)

			deviceFacade.instruct.create(0x0506).data(buffer.array())
				.send {
					if (it.success) {
						it.data?.let { data ->
							// the result byte sits at offset 4
							if (data.size > 4) {
								val result = it.data?.get(4) ?: 1.toByte()
								if (result == 0.toByte()) {
									consumer.accept(Ret.success())
								} else {
									// Any nonzero result byte is reported as -2, which keeps
									// device refusals apart from the -1 used for local and format
									// errors.
									consumer.accept(Ret.error(-2, "device told error"))
								}
							} else {
								consumer.accept(Ret.error(-1, "device response with illegal size"))
							}
						} ?: run {
							consumer.accept(Ret.error(-1, "data null"))
						}
					} else {
						consumer.accept(Ret.error(it.code?.toInt() ?: -1, it.message ?: ""))
					}
				}
		} else {
			consumer.accept(Ret.error(-1, "device not connected"))
		}
	}

	fun currentPlans(consumer: Consumer<Resp<List<FeederPlan>>>) {
		if (deviceFacade.connected()) {
			// Response: plan count (4 bytes), then 8 bytes per plan
			deviceFacade.instruct.create(0x0504).data(ByteArray(8)).send {
				if (it.success) {
					it.data?.let { data ->
						if (data.size >= 4) {
							val size = Packet.byteArrayToInt_Little(data, 0)
							// The bound is computed in Long so that a huge count from the device
							// cannot overflow Int and pass the check. For example, a count of 2
							// needs at least 4 + 2*8 = 20 bytes.
							if (size < 0 || 4L + size.toLong() * 8L > data.size.toLong()) {
								consumer.accept(Resp.error(-1, "device response with illegal size: ${data.readable()}"))
							} else {
								val plans = mutableListOf<FeederPlan>()
								for (i in 0 until size) {
									// Plan i starts at byte 4 + 8*i, with four time bytes first.
									// State, repeat and the 2-byte serving follow at +4, +5 and +6
									// from that start.
									val hour = data[i * 8 + 4]
									val minute = data[i * 8 + 5]
									val second = data[i * 8 + 6]
									val reserved = data[i * 8 + 7]
									val time = Time(hour, minute, second, reserved)
									// Only the byte value 1 counts as enabled; every other value
									// reads as false.
									val state = data[i * 8 + 8] == 1.toByte()
									val repeat = data[i * 8 + 9].toInt()
									val serving = Packet.byteArrayToShort_Little2(data, i * 8 + 10).toInt()
									val plan = FeederPlan(time, state, repeat, serving)
									plans.add(plan)
								}

								consumer.accept(Resp.success(plans))
							}
						} else {
							consumer.accept(Resp.error(-1, "device response with illegal size: ${data.readable()}"))
						}
					} ?: run {
						consumer.accept(Resp.error(-1, "data null"))
					}
				} else {
					consumer.accept(Resp.error(it.code?.toInt() ?: -1, it.message ?: ""))
				}
			}
		} else {
			consumer.accept(Resp.error(-1, "device not connected"))
		}
	}

	fun updatePlans(plans: List<FeederPlan>, consumer: Consumer<Ret>) {
		if (deviceFacade.connected()) {
			val result = plans.packetFeederPlans()
			deviceFacade.instruct.create(0x0502).data(result)
				.send {
					if (it.success) {
						it.data?.let { data ->
							if (data.size >= 4) {
								consumer.accept(Ret.success())
							} else {
								consumer.accept(Ret.error(-1, "device response with illegal size"))
							}
						} ?: run {
							consumer.accept(Ret.error(-1, "data null"))
						}
					} else {
						consumer.accept(Ret.error(it.code?.toInt() ?: -1, it.message ?: ""))
					}
				}
		} else {
			consumer.accept(Ret.error(-1, "device not connected"))
		}
	}

	private fun List<FeederPlan>.packetFeederPlans(): ByteArray {
		val planSize = size //Plan_Num
		// The buffer is sized exactly for the count plus 8 bytes per plan, so 3 plans give 28
		// bytes.
		val buffer = ByteBuffer.allocate(4 + 8 * planSize)
		val size = Packet.intToByteArray_Little(planSize)
		buffer.put(size) //Plan_Num
		forEach { plan ->
			buffer.put(plan.time.hour) //hour
			buffer.put(plan.time.minute) //minute
			buffer.put(plan.time.second) //second
			buffer.put(plan.time.reserved) //reserved

			buffer.put(if (plan.state) 1.toByte() else 0.toByte()) //state
			// repeat and serving are narrowed to Byte and Short, so values outside those ranges
			// wrap instead of being rejected.
			buffer.put(plan.repeat.toByte()) //repeat
			buffer.put(Packet.shortToByteArray_Little(plan.serving.toShort())) //serving
		}

		return buffer.array()
	}

	/**
	 * One timed feeding entry, carried in the 8-byte slot that currentPlans reads and
	 * packetFeederPlans writes.
	 */
	data class FeederPlan(
		var time: Time,
		var state: Boolean = false,
		var repeat: Int,
		var serving: Int
	)

	/**
	 * Device limits as decoded by current.
	 */
	data class FeederConfig(
		var maxTimers: Int,
		var maxServings: Int
	)
}
