/*
 * Gson model for a SIM lookup, where format() derives operator from carrier and leaves it null
 * when nothing matches.
 */
package com.brirolin.core.sim

import com.google.gson.annotations.SerializedName

data class SimData(
    @SerializedName("iccid")
    var iccId: String? = null,
    @SerializedName("carrier")
    var carrier: String? = null,
    var operator: Operator? = null
) {

    fun format() {
        operator = carrier?.let {
            getOperatorByValue(it)
        }
    }

}
