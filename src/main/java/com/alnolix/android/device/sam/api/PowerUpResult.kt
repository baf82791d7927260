/*
 * Holds the protocol and ATR bytes returned by a SAM power-up, parcelled as a Bundle keyed by
 * name; reading fills the fields from that Bundle.
 */
package com.alnolix.android.device.sam.api

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class PowerUpResult() : Parcelable {
    /**
     * Stays 0 until it is set or read from a parcel.
     */
    var protocol: Int = 0
    var atr: ByteArray = ByteArray(0)

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val bundle = Bundle()
        bundle.putByteArray(RESULT_ATR, this.atr)
        bundle.putInt(RESULT_PROTOCOL, this.protocol)
        parcel.writeBundle(bundle)
    }

    /**
     * This method is public, so it can refill an existing instance; a missing ATR becomes an empty
     * array and a missing protocol becomes 0, while a null Bundle leaves both fields unchanged.
     */
    fun readFromParcel(parcel: Parcel): Bundle? {
        return parcel.readBundle(this.javaClass.classLoader)?.let {
            this.atr = it.getByteArray(RESULT_ATR) ?: ByteArray(0)
            this.protocol = it.getInt(RESULT_PROTOCOL)
            it
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private const val RESULT_ATR = "atr"
        private const val RESULT_PROTOCOL = "protocol"

        @JvmField
        val CREATOR = object : Parcelable.Creator<PowerUpResult> {
            override fun createFromParcel(parcel: Parcel): PowerUpResult {
                return PowerUpResult(parcel)
            }

            override fun newArray(size: Int): Array<PowerUpResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
