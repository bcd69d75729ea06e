package com.brirolin.core.device.facade

/**
 * 设备指令封装
 *
 * @property id Int 指令 id
 * @property data ByteArray? 指令关联数据，可以没有关联数据，该值为空
 */
data class Instruction(val id: Int, val data: ByteArray? = null) {

    override fun toString(): String {
        return "Instruction -- id: $id , data.size = ${data?.size ?: 0}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Instruction) return false

        if (id != other.id) return false
        // ByteArray contents are compared, so equal bytes held in separate arrays compare
        // equal.
        if (data != null) {
            if (other.data == null) return false
            if (!data.contentEquals(other.data)) return false
        } else if (other.data != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        // Consistent with equals. For example, id 5 with null data gives 155.
        result = 31 * result + (data?.contentHashCode() ?: 0)
        return result
    }
}
