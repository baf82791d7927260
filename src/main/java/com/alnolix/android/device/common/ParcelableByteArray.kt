/*
 * Wraps a nullable byte array so it can pass through a Parcel. The Parcel constructor and CREATOR
 * both rebuild it through readFromParcel, which reads back the single array that writeToParcel
 * wrote.
 */
package com.alnolix.android.device.common

import android.os.Parcel
import android.os.Parcelable

class ParcelableByteArray() : Parcelable {
    var data: ByteArray? = null
    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByteArray(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun readFromParcel(parcel: Parcel) {
        // A null array written by writeToParcel comes back here as null.
        data = parcel.createByteArray()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ParcelableByteArray> {
            override fun createFromParcel(parcel: Parcel): ParcelableByteArray {
                return ParcelableByteArray(parcel)
            }

            override fun newArray(size: Int): Array<ParcelableByteArray?> {
                return arrayOfNulls(size)
            }
        }
    }
}
