package com.alnolix.service.customaction

import android.os.Parcel
import android.os.Parcelable

/**
 * One named piece of custom data that the application hands to the ECR with a payment or a batch
 * closing.
 */
data class CustomDataContentEcr @JvmOverloads constructor(

        /**
         * Name the receiver knows this data by.
         */
        var name: String = "",

        /**
         * The data itself, as text.
         */
        var value: String = ""

) : Parcelable {

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    /**
     * Write order must match readFromParcel: name, then value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(value)
    }

    private fun readFromParcel(parcel: Parcel) {
        // Null strings read back as "", so neither field is ever null.
        name = parcel.readString() ?: ""
        value = parcel.readString() ?: ""
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomDataContentEcr> = object : Parcelable.Creator<CustomDataContentEcr> {
            override fun createFromParcel(parcel: Parcel): CustomDataContentEcr {
                return CustomDataContentEcr(parcel)
            }

            override fun newArray(size: Int): Array<CustomDataContentEcr?> {
                return arrayOfNulls(size)
            }
        }
    }
}
