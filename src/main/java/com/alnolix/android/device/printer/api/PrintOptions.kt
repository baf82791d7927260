/*
 * Holds the alignment and scaling choices for a print job as plain integers and carries them
 * across processes as a Parcelable. Values are meant to come from Alignment and Scaling, but no
 * range check is made, so any Int passes through.
 */
package com.alnolix.android.device.printer.api

import android.os.Parcel
import android.os.Parcelable

/**
 * This class wraps the 2 printing options: alignment and scaling.
 */
data class PrintOptions(
        val alignment: Int,
        val scaling: Int
): Parcelable {

    object Alignment {
        const val LEFT = 0
        const val CENTER = 1
        const val RIGHT = 2
    }

    object Scaling {
        const val CROP = 0
        const val FIT = 1
        const val FILL = 2
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrintOptions> = object : Parcelable.Creator<PrintOptions> {
            override fun createFromParcel(parcel: Parcel): PrintOptions = PrintOptions(parcel)

            override fun newArray(size: Int): Array<PrintOptions?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads alignment first and scaling second, matching the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(alignment)
        writeInt(scaling)
    }

    override fun describeContents(): Int  = 0
}
