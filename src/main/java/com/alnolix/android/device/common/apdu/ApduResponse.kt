/*
 * Models an APDU response as an optional data block plus the two status bytes SW1 and SW2, and
 * moves it through a Parcel. Both status bytes live in one two-byte array. sw1 and sw2 read and
 * write its slots in place, so replacing sw1sw2 changes what they return. Parceling writes the
 * status array before the data, and readFromParcel reads them back in the same order.
 */
package com.alnolix.android.device.common.apdu

import android.os.Parcel
import android.os.Parcelable

class ApduResponse() : Parcelable {

    /** The response data block. Note that this may be null. */
    var data: ByteArray? = null

    /** The APDU trailer; must be exactly 2 bytes long. */
    var sw1sw2: ByteArray = ByteArray(SW1SW2_SIZE)
        set(value) {
            // This check also runs when readFromParcel assigns the parceled array, so a parcel
            // holding a status array of any other length throws here.
            require(value.size == SW1SW2_SIZE) { "sw1sw2 value must be exactly 2 bytes long" }
            field = value
        }

    /**
     * APDU status byte.
     */
    var sw1: Byte
        get() {
            return sw1sw2[0]
        }
        set(sw1) {
            sw1sw2[0] = sw1
        }

    /**
     * APDU status byte.
     */
    var sw2: Byte
        get() {
            return sw1sw2[1]
        }
        set(sw2) {
            sw1sw2[1] = sw2
        }

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByteArray(sw1sw2)
        parcel.writeByteArray(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun readFromParcel(parcel: Parcel) {
        // writeToParcel always writes the non-null status array, so this non-null assertion holds
        // for parcels made by this class.
        sw1sw2 = parcel.createByteArray()!!
        data = parcel.createByteArray()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ApduResponse

        if (!sw1sw2.contentEquals(other.sw1sw2)) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sw1sw2.contentHashCode()
        result = 31 * result + (data?.contentHashCode() ?: 0)
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApduResponse> = object : Parcelable.Creator<ApduResponse> {
            override fun createFromParcel(parcel: Parcel): ApduResponse {
                return ApduResponse(parcel)
            }

            override fun newArray(size: Int): Array<ApduResponse?> {
                return arrayOfNulls(size)
            }
        }

        private const val SW1SW2_SIZE = 2
    }
}
