/*
 * Carries LAN connection parameters between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must keep the same field order, and mode travels as its enum name.
 */
package com.brirolin.core.device.facade

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

data class LANReq(
    var ip: String = "",
    var token: String = "",
    var p2pId: String = "",
    var uuid: String = "",
    var mode: ConnectionMode
) : Parcelable {
    /**
     * A missing string reads back as empty, and a missing mode falls back to INTERNET. A name that
     * is not in ConnectionMode makes valueOf throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        ConnectionMode.valueOf(parcel.readString() ?: ConnectionMode.INTERNET.name),
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ip)
        parcel.writeString(token)
        parcel.writeString(p2pId)
        parcel.writeString(uuid)
        parcel.writeString(mode.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only ip and p2pId decide emptiness; token, uuid and mode are ignored.
     */
    fun empty(): Boolean {
        return TextUtils.isEmpty(ip) && TextUtils.isEmpty(p2pId)
    }

    companion object CREATOR : Parcelable.Creator<LANReq> {
        override fun createFromParcel(parcel: Parcel): LANReq {
            return LANReq(parcel)
        }

        override fun newArray(size: Int): Array<LANReq?> {
            return arrayOfNulls(size)
        }
    }
}
