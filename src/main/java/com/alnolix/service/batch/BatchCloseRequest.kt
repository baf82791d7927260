/*
 * Carries a terminal identifier and a set of closing types through a Parcel, so that a batch close
 * can be requested across a process boundary. The parcel constructor first builds an instance with
 * the defaults and then overwrites both fields in the same order they are written.
 */
package com.alnolix.service.batch

import android.os.Parcel
import android.os.Parcelable

/**
 * Data which need to close the batch.
 */
data class BatchCloseRequest @JvmOverloads constructor(

    /**
     * The terminal identifier, empty string by default.
     */
    var tid: String = "",

    /**
     * Type of the closing set.
     * @see BatchInfo.type
     */
    var types: Set<String> = emptySet()

) : Parcelable {

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(tid)
            // The set is written as a list in the set's iteration order, and reading it back with
            // toSet restores set semantics.
            writeStringList(types.toList())
        }
    }

    private fun readFromParcel(parcel: Parcel) {
        // A null string from the parcel falls back to empty, so tid is never null after reading.
        tid = parcel.readString() ?: ""
        types = parcel.createStringArrayList()?.toSet() ?: emptySet()
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BatchCloseRequest> = object : Parcelable.Creator<BatchCloseRequest> {
            override fun createFromParcel(parcel: Parcel): BatchCloseRequest {
                return BatchCloseRequest(parcel)
            }

            override fun newArray(size: Int): Array<BatchCloseRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
