/*
 * Reads and writes a camera's motion detection area as little-endian binary requests through
 * DeviceFacade, and converts between those bytes and the nested MotionDetectArea data classes.
 * current sends a request, checks the reply's size and hands the bytes to getZones for rectangles
 * and then to getPolygons for polygons, which starts at an offset computed from the rectangle
 * section. update goes the other way: packageMotionAreaDetectZones writes the header and
 * rectangles, and packageMotionAreaDetectPolygons appends getPolygonsData's polygon section after
 * it. currentVisible and updateVisible read and set a single visibility flag.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer

import com.brirolin.base.toolkit.readable
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet

import java.nio.ByteBuffer

/**
 * Holds no state besides the facade. Each public request first checks connected(), and every
 * branch of the reply handler passes exactly one Resp or Ret to the consumer.
 */
class MotionDetectAreaInstruction(private val deviceFacade: DeviceFacade) {

    companion object {
        private const val TAG = "MotionDetectAreaInstruction_"
    }

    /**
     * value is the code packageMotionAreaDetectZones writes into the area type field. current maps
     * only the low two bits of the received type to these constants, so a received 3 keeps the
     * POLYCON default.
     */
    enum class MotionaDetectAreaType(val value: Int) {
        RECTS(0x00),          //区域以矩形形式返回
        POLYCON(0x01),        //区域以多边形形式返回
        RECTSWITHPOLYGON(0x02)//既有多边形返回又有矩形形式返回

    }

    /**
     * 运动侦测区域坐标
     */
    data class Point(var x: Int = 0,
                     var y: Int = 0)

    /**
     *  运动侦测区域多边形
     */
    data class Polygon(var count: Int = 0,
                       var points: MutableList<Point>? = arrayListOf())


    /**
     * On the wire each Rect is four little-endian ints in field order, 16 bytes per rect, both in
     * getZones and in packageMotionAreaDetectZones.
     */
    data class Rect(var left: Int = 0, var top: Int = 0, var width: Int = 0, var height: Int = 0)

    /**
     * 运动侦测区域
     */
    data class MotionDetectArea(var enabled: Boolean = false,  // 运动侦测是否打开
                                var sensitivity: Int = 0,      //运动侦测灵敏度
                                var areaType: MotionaDetectAreaType = MotionaDetectAreaType.POLYCON, //运动侦测区域类型
                                var hasZone: Boolean = false,  //有遮挡区域
                                var excludeZone: Boolean = false, //是否启用黑屏遮盖(遮盖：true)
                                var rects: MutableList<Rect>? = arrayListOf(),    //矩形区域
                                var polygons: MutableList<Polygon>? = arrayListOf()) //多边形区域

    /**
     * 读取设备当前运动侦测区域
     */
    fun current(consumer: Consumer<Resp<MotionDetectArea>>) {
        /**
         * Reply layout read here: bytes 4-5 enable short, 6-7 type short, 8-11 sensitivity int, 12
         * hasZone byte, 13 excludeZone byte, then the rect count short at 14 and the rect and
         * polygon sections.
         */
        if (deviceFacade.connected()) {
            // The request body is eight zero bytes. enabled becomes true only when the short
            // equals exactly 1.
            deviceFacade.instruct.create(806).data(ByteArray(8)).send {
                if (it.success) {
                    it.data?.let {
                        if (it.size >= 12) {
                            val enable = Packet.byteArrayToShort_Little(it, 4).toInt()
                            val type = Packet.byteArrayToShort_Little(it, 6).toInt()
                            val sensitivity = Packet.byteArrayToInt_Little(it, 8)
                            val area = MotionDetectArea(enabled = (enable==1), sensitivity = sensitivity)
                            // A reply of 12 or 13 bytes carries enable, type and sensitivity, but
                            // it is still reported as an error, because the two flag bytes are
                            // required.
                            if (it.size >= 14){
                                //运动侦测新数据结构
                                area.hasZone = (Packet.byteArrayToByte_Little(it, 12).toInt() == 1)
                                area.excludeZone = (Packet.byteArrayToByte_Little(it, 13).toInt() == 1)
                                // Example: a received type of 6 gives 6 and 3 = 2, so
                                // RECTSWITHPOLYGON; 3 matches no branch and stays POLYCON.
                                val ttype = type and 0x00000003
                                var currentType: MotionaDetectAreaType = MotionaDetectAreaType.POLYCON
                                if (ttype == 0){
                                    currentType =MotionaDetectAreaType.RECTS
                                } else if (ttype == 1){
                                    currentType =MotionaDetectAreaType.POLYCON
                                } else if (ttype == 2){
                                    currentType =MotionaDetectAreaType.RECTSWITHPOLYGON
                                }

                                area.areaType = currentType
                                // 14 is where the rect count short begins, right after the fixed
                                // header.
                                var startPos = 14
                                if (currentType == MotionaDetectAreaType.RECTS || currentType == MotionaDetectAreaType.RECTSWITHPOLYGON){
                                   getZones(it,area.hasZone)?.let{
                                       area.rects = it
                                   }
                                    if (currentType == MotionaDetectAreaType.RECTSWITHPOLYGON){
                                        // The polygon section starts after the 2-byte rect count
                                        // and 16 bytes per parsed rect, e.g. 2 rects give 14 + 2 +
                                        // 32 = 48. For a POLYCON reply the polygon count is read
                                        // at 14 instead.
                                        startPos += 2 + area.rects!!.size*16
                                    }
                                }
                                if (currentType == MotionaDetectAreaType.POLYCON || currentType ==MotionaDetectAreaType.RECTSWITHPOLYGON){
                                    // A null result from getPolygons leaves the default empty list
                                    // in place.
                                    getPolygons(it,area.hasZone,startPos)?.let{
                                        area.polygons = it
                                    }
                                }
                                consumer.accept(Resp.success(area))
                            } else {
                                consumer.accept(Resp.error(-1, "device response with illegal size: ${it.readable()}"))
                            }

                        } else {
                            consumer.accept(Resp.error(-1, "device response with illegal size: ${it.readable()}"))
                        }
                    } ?: run {
                        consumer.accept(Resp.error(-1, "data null"))
                    }
                } else {
                    consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                }
            }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    /**
     * Returns an empty list when hasZone is false or the reply is shorter than 16 bytes, since the
     * count is then taken as 0.
     */
    private fun getZones(byteArray: ByteArray, hasZone: Boolean): ArrayList<Rect>? {
        val zones: Short = if (hasZone && byteArray.size >= 16) Packet.byteArrayToShort_Little(byteArray, 14) else 0
        //区域起始坐标字节数组
        val rectArray = arrayListOf<Rect>()
        for (i in 0 until zones) {
            // Rect i occupies bytes (i+1)*16 up to (i+2)*16. For example, i = 0 needs at least 32
            // bytes. A truncated reply stops the loop and returns the rects already read.
            if (byteArray.size < (i + 2) * 16) {
                break
            }
            val startX = Packet.byteArrayToInt_Little(byteArray, (i + 1) * 16)
            val startY = Packet.byteArrayToInt_Little(byteArray, (i + 1) * 16 + 4)
            val rectWidth = Packet.byteArrayToInt_Little(byteArray, (i + 1) * 16 + 8)
            val rectHeight = Packet.byteArrayToInt_Little(byteArray, (i + 1) * 16 + 12)
            val rect = Rect()
            rect.left = startX
            rect.top = startY
            rect.width = rectWidth
            rect.height = rectHeight
            rectArray.add(rect)
        }
        return rectArray
    }

    /**
     * Section layout from startOffset: a 2-byte polygon count, then for each polygon a 4-byte
     * point count followed by 8 bytes (x, y ints) per point.
     */
    private fun getPolygons(data: ByteArray, hasZone: Boolean, startOffset: Int): ArrayList<Polygon>? {
        var startPos = startOffset
        // Null means the caller keeps its existing polygon list.
        if (data.size <= startPos) {
            return null
        }
        if (hasZone && data.size < startPos + 2) {
            return null
        }
        // Without hasZone the count is 0, so the result is an empty list, or null when exactly one
        // byte remains after startOffset.
        val caps: Int = if (hasZone) Packet.byteArrayToShort_Little(data, startPos).toInt() else 0
        startPos += 2
        val i = data.size - startPos
        // Each declared polygon must have at least 12 bytes left (a 4-byte count plus one point).
        // For example, caps = 3 needs 36 bytes after the count short.
        if (i < caps * 12) {
            return null
        }

        val polygons = arrayListOf<Polygon>()
        for (index in 0 until caps) {
            val points = arrayListOf<Point>()
            val polygon = Polygon()
            if (data.size < startPos + 4) {
                break
            }
            val count =  Packet.byteArrayToInt_Little(data, startPos)
            polygon.count = count
            startPos +=4
            // A negative count, or one that does not fit the remaining bytes, ends parsing and
            // returns the polygons read so far. For example, 20 remaining bytes allow at most 2
            // points.
            if (count < 0 || count > (data.size - startPos) / 8) {
                break
            }
            for (c in 0 until count) {
                val x = Packet.byteArrayToInt_Little(data, c * 8 + startPos)
                val y = Packet.byteArrayToInt_Little(data, c * 8 + startPos + 4)
                var point = Point()
                point.x = x
                point.y = y
                points.add(point)
            }
            polygon.points = points
            polygons.add(polygon)
            // Moves startPos past this polygon's points to the next polygon's count field.
            startPos += count * 8
        }
        return polygons
    }


    /**
     * 设置运动侦测区域
     *
     * @param detect 目标区域设置
     */
    fun update(detect: MotionDetectArea, consumer: Consumer<Ret>) {
        // RECTS sends only the header and rect section. Both polygon types go through
        // packageMotionAreaDetectPolygons. Any other type would leave an empty body.
        if (deviceFacade.connected()) {
            var areaData = kotlin.ByteArray(0)
            if (detect.areaType == MotionaDetectAreaType.RECTS) {
                areaData = packageMotionAreaDetectZones(detect)
            } else if (detect.areaType == MotionaDetectAreaType.POLYCON || detect.areaType == MotionaDetectAreaType.RECTSWITHPOLYGON) {
                areaData = packageMotionAreaDetectPolygons(detect)
            }
            deviceFacade.instruct.create(804).data(areaData).send {
                if (it.success) {
                    it.data?.let {
                        // The reply's first int is a result code: 0 maps to success, any other
                        // value to an error.
                        if (it.size >= 4) {
                            val result = Packet.byteArrayToInt_Little(it, 0)
                            if (result == 0) {
                                consumer.accept(Ret.success())
                            } else {
                                consumer.accept(Ret.error(-1, "device setting failed."))
                            }
                        } else {
                            consumer.accept(Ret.error(-1, "device response with illegal size"))
                        }
                    } ?: run {
                        consumer.accept(Ret.error(-1, "data null"))
                    }
                } else {
                    consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                }
            }
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }

    /**
     * 获取多边形区域数据
     */
    fun getPolygonsData(detect: MotionDetectArea): ByteArray? {
        // Writes the polygon section in the layout getPolygons reads. The detect.polygons list
        // must be non-null, and each polygon non-null with a non-null points list.
        val pointsCount = getPointsCount(detect)
        val polygonsCount: Short = detect.polygons?.size?.toShort()!!
        // The size is 2 + 4 per polygon + 8 per declared point. For example, polygons with 3 and 4
        // points take 2 + 8 + 56 = 66 bytes. Each count is expected to equal its points list size,
        // since the buffer is sized from count.
        val byteBuffer = ByteBuffer.allocate(4 * polygonsCount + 2 + 8 * pointsCount)
        val byteCount = Packet.shortToByteArray_Little(polygonsCount)
        byteBuffer.put(byteCount)
        detect.polygons?.let {
            for (polygon: Polygon? in it) {
                val points: MutableList<Point>? = polygon?.points
                val count: Int = polygon?.count!!
                val byteCount = Packet.intToByteArray_Little(count)
                byteBuffer.put(byteCount)
                if (points != null) {
                    for (point in points) {
                        val bx: ByteArray = Packet.intToByteArray_Little(point?.x!!)
                        val by: ByteArray = Packet.intToByteArray_Little(point.y!!)
                        byteBuffer.put(bx)
                        byteBuffer.put(by)
                    }
                }
            }
        }
        return byteBuffer.array()
    }

    /**
     * 计算所有多边形点数量
     *
     * @return Int
     */
    private fun getPointsCount(detect: MotionDetectArea): Int {
        var i = 0
        // Sums each polygon's count field, not the size of its points list. A null polygons list
        // throws at the !! below.
        if (detect.polygons != null && detect.polygons?.size == 0) {
            return 0
        }
        detect.polygons?.indices!!.let {
            for (it1 in it) {
                val polygon = detect.polygons?.get(it1)
                if (polygon != null) {
                    i += polygon.count
                }
            }
        }
        return i
    }

    /**
     * 获取AVIOCTRL运动侦测新数据结构
     */
    fun packageMotionAreaDetectPolygons(detect: MotionDetectArea): ByteArray {
        var dataSize = 0
        // zoneType is 2 whenever rects is non-null, even if it is empty (the default), and 1
        // otherwise.
        var zoneType: Short = 1
        if (detect.rects != null) {
            zoneType = 2
            dataSize = 2 + detect.rects?.size!! * (4 * 4)
        }
        val polygonAreaData: ByteArray? = getPolygonsData(detect)
        if (polygonAreaData != null) {
            dataSize += polygonAreaData.size
        }
        // Example: empty rects plus one 3-point polygon give a 16-byte header and rect section
        // (count 0) followed by 2 + 4 + 24 = 30 polygon bytes.
        val result = ByteArray(16+dataSize)
        val areaData = packageMotionAreaDetectZones(detect)
        if (areaData.isNotEmpty()) {
            System.arraycopy(areaData, 0, result, 0, areaData.size)
            //用区域类型覆盖flags字段
            System.arraycopy(Packet.shortToByteArray_Little(zoneType), 0, result, 6, 2)
            // The polygons follow directly after the rect section, which matches the offset that
            // current computes for RECTSWITHPOLYGON replies.
            System.arraycopy(polygonAreaData, 0, result, areaData.size, polygonAreaData!!.size)
        }
        return result
    }

    /**
     * 打包运动侦测矩形区域数据
     */
    private fun packageMotionAreaDetectZones(detect: MotionDetectArea): ByteArray {
        // Writes the same layout that current parses: channel int 0 at bytes 0-3, enable short,
        // area type short, sensitivity int, then the two flag bytes, followed by an optional rect
        // count and rects.
        var dataSize = 0
        if (detect.rects != null) {
            dataSize = 2 + detect.rects?.size!! * (4 * 4)
        }
        // The buffer's default byte order does not matter here, because only prebuilt
        // little-endian byte arrays and single bytes are put into it.
        val byteBuffer = ByteBuffer.allocate(14+dataSize)
        //通道号
        val channel = Packet.intToByteArray_Little(0)
        val enable: Short = if (detect.enabled){1} else {0}
        val enableByteArray = Packet.shortToByteArray_Little(enable)
        val areaType = Packet.shortToByteArray_Little(detect.areaType.value.toShort())

        // 侦测灵敏度
        val sensitivity = Packet.intToByteArray_Little(detect.sensitivity)

        //是否有黑屏遮盖(有黑屏遮盖 1， 无黑屏遮盖 0)
        var hasZone = if(detect.hasZone){1} else {0}
        // 是否启用黑屏遮盖(黑屏遮盖, 1, 没有黑屏遮盖 0
        var excludeZone = if (detect.excludeZone){1} else {0}
        byteBuffer.put(channel)
        byteBuffer.put(enableByteArray)
        byteBuffer.put(areaType)
        byteBuffer.put(sensitivity)
        byteBuffer.put(hasZone.toByte())
        byteBuffer.put(excludeZone.toByte())
        // The rect section is written whenever rects is non-null, so an empty list still adds a
        // count of 0.
        if (dataSize > 0) {
            val size: Short = (detect.rects?.size!!).toShort()
            val byteSize = Packet.shortToByteArray_Little(size)
            byteBuffer.put(byteSize)
            detect.rects?.let {
                for (rect: Rect? in it) {
                    val x: ByteArray = Packet.intToByteArray_Little(rect?.left!!)
                    val y: ByteArray = Packet.intToByteArray_Little(rect.top!!)
                    val width: ByteArray = Packet.intToByteArray_Little(rect.width!!)
                    val height: ByteArray = Packet.intToByteArray_Little(rect.height!!)
                    byteBuffer.put(x)
                    byteBuffer.put(y)
                    byteBuffer.put(width)
                    byteBuffer.put(height)
                }
            }
        }
        return  byteBuffer.array()
    }

    /**
     * 查询设备侦测区域可见状态
     *
     */
    fun currentVisible(consumer: Consumer<Resp<Boolean>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(828).data(ByteArray(1)).send {
                if (it.success) {
                    it.data?.let {
                        // Only a reply of exactly 8 bytes is accepted. Visibility is taken from
                        // the single byte at index 4, and only 1 means visible.
                        if (it.size == 8) {
                            val status = Packet.byteArrayToInt_Little(byteArrayOf(it[4]))
                            consumer.accept(Resp.success(status == 1))
                        } else {
                            consumer.accept(Resp.error(-1, "device response with illegal size"))
                        }
                    } ?: run {
                        consumer.accept(Resp.error(-1, "data null"))
                    }
                } else {
                    consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                }
            }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    /**
     * 设备侦测区域可见状态
     *
     * * [visible] 可见状态
     * * [consumer] 结果包装
     *
     */
    fun updateVisible(visible: Boolean, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(826)
                .data(AVIOCTRLDEFs.SMsgAVIoctrlSetAreaStateReq.parseContent(visible)).send {
                if (it.success) {
                    it.data?.let {
                        consumer.accept(Ret.success())
                    } ?: run {
                        consumer.accept(Ret.error(-1, "data null"))
                    }
                } else {
                    consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                }
            }
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }

}
