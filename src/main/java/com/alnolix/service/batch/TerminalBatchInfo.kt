package com.alnolix.service.batch

import android.os.Parcel
import android.os.Parcelable

/**
 * Batch data of one terminal: its identifier and the state of each of its batches.
 */
data class TerminalBatchInfo @JvmOverloads constructor(

        /**
         * The terminal identifier, empty string by default.
         */
        var tid: String = "",

        /**
         * One entry for each closings set of the terminal.
         */
        var batches: List<BatchInfo> = emptyList()

) : Parcelable {

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    /**
     * Write order must match readFromParcel: tid, then batches.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tid)
        // Each BatchInfo is written through its own writeToParcel, after the list size.
        dest.writeTypedList(batches)
    }

    private fun readFromParcel(parcel: Parcel) {
        tid = parcel.readString() ?: ""
        // A null list becomes an empty one.
        batches = parcel.createTypedArrayList(BatchInfo.CREATOR) ?: emptyList()
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TerminalBatchInfo> = object : Parcelable.Creator<TerminalBatchInfo> {
            override fun createFromParcel(parcel: Parcel): TerminalBatchInfo {
                return TerminalBatchInfo(parcel)
            }

            override fun newArray(size: Int): Array<TerminalBatchInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
