package com.alnolix.service.payment

import android.os.Parcel
import android.os.Parcelable

/**
 * A terminal identifier that the payment application can pay with.
 */
data class TidInfo @JvmOverloads constructor(

        /**
         * The terminal identifier, empty string by default.
         */
        var tid: String = ""

) : Parcelable {

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tid)
    }

    private fun readFromParcel(parcel: Parcel) {
        // A null string reads back as "", so tid is never null.
        tid = parcel.readString() ?: ""
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TidInfo> = object : Parcelable.Creator<TidInfo> {
            override fun createFromParcel(parcel: Parcel): TidInfo {
                return TidInfo(parcel)
            }

            override fun newArray(size: Int): Array<TidInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
