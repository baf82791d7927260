/*
 * Describes a closed batch by its type, an optional number and an integer state, and moves them
 * through a Parcel in that order. The parcel constructor applies the defaults first and then
 * replaces them with what was read. A null type string therefore falls back to the default type,
 * while number stays nullable.
 */
package com.alnolix.service.batch

import android.os.Parcel
import android.os.Parcelable

/**
 * Data relative to the batch closured.
 */
data class BatchInfo @JvmOverloads constructor(

        /**
         * Type of closings set.
         */
        private var _type: String = "com.alnolix.payment.batch.type.BATCH",

        /**
         * The field contains the number of the closed batch.
         */
        private var _number: String? = null,

        /**
         * The field contains the limit state of the batch.
         */
        private var _state: Int = 2) : Parcelable {

    val type: String
        get() = _type

    val number: String?
        get() = _number

    val state: Int
        get() = _state

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The public getters return the private backing fields, so the write order here lines up
        // with the read order.
        parcel.writeString(type)
        parcel.writeString(number)
        parcel.writeInt(state)
    }

    private fun readFromParcel(parcel: Parcel) {
        _type = parcel.readString() ?: "com.alnolix.payment.batch.type.BATCH"
        _number = parcel.readString()
        // The written state is restored as is; the default of 2 applies only when constructing
        // without a parcel.
        _state = parcel.readInt()
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BatchInfo> = object : Parcelable.Creator<BatchInfo> {
            override fun createFromParcel(parcel: Parcel): BatchInfo {
                return BatchInfo(parcel)
            }

            override fun newArray(size: Int): Array<BatchInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
