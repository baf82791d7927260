/*
 * Holds the four header bytes of an APDU command (CLA, INS, P1, P2) and moves them through a
 * Parcel. A Parcel stores no field names, so writeToParcel and readFromParcel must keep the same
 * byte order. CREATOR and the Parcel constructor both rebuild the header through readFromParcel.
 * Equality and hashing use the four bytes and nothing else.
 */
package com.alnolix.android.device.common.apdu

import android.os.Parcel
import android.os.Parcelable

class ApduHeader() : Parcelable {

    /** class byte */
    var cla: Byte = 0x00

    /** instruction byte */
    var ins: Byte = 0x00

    /** parameter 1 byte */
    var p1: Byte = 0x00

    /** parameter 2 byte */
    var p2: Byte = 0x00

    /**
     * Always four bytes. ApduRequest.toByteArray uses this value to size its buffer.
     */
    val length = HEADER_LENGTH

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(cla)
        parcel.writeByte(ins)
        parcel.writeByte(p1)
        parcel.writeByte(p2)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun readFromParcel(parcel: Parcel) {
        cla = parcel.readByte()
        ins = parcel.readByte()
        p1 = parcel.readByte()
        p2 = parcel.readByte()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ApduHeader

        if (cla != other.cla) return false
        if (ins != other.ins) return false
        if (p1 != other.p1) return false
        if (p2 != other.p2) return false

        return true
    }

    override fun hashCode(): Int {
        // Bytes are signed, so a byte such as 0xA4 adds -92 here, not 164. The hash still agrees
        // with equals.
        var result = cla.toInt()
        result = 31 * result + ins
        result = 31 * result + p1
        result = 31 * result + p2
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApduHeader> = object : Parcelable.Creator<ApduHeader> {
            override fun createFromParcel(parcel: Parcel): ApduHeader {
                return ApduHeader(parcel)
            }

            override fun newArray(size: Int): Array<ApduHeader?> {
                return arrayOfNulls(size)
            }
        }

        const val HEADER_LENGTH = 4
    }
}
