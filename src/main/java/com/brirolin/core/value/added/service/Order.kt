/*
 * Gson model of one order record, each property mapped to the snake_case field named in its
 * annotation.
 */
package com.brirolin.core.value.added.service

import com.google.gson.annotations.SerializedName

/**
 * status starts at -1 unless set, and every other field starts null, so callers must handle
 * missing values.
 */
data class Order(
    @SerializedName("merchant_number")
    var merchantNumber: String? = null,
    @SerializedName("payment_method")
    var paymentMethod: String? = null,
    @SerializedName("status")
    var status: Int? = -1,
    @SerializedName("create_at")
    var createAt: Long? = null,
    @SerializedName("device_id")
    var deviceId: String? = null,
    @SerializedName("iccid")
    var iccId: String? = null,
    @SerializedName("user_id")
    var userId: Int? = null,
    @SerializedName("amount")
    var amount: Double? = null,
    @SerializedName("fee_amount")
    var feeAmount: Double? = null,
    @SerializedName("currency_code")
    var currencyCode: String? = null
)
