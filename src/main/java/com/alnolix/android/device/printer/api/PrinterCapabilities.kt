package com.alnolix.android.device.printer.api

import android.os.Parcel
import android.os.Parcelable

/**
 * This class wraps a few printer capabilities.
 *
 * @property noPaperDetection:
 *           - true if detection of missing paper is supported,
 *           - false otherwise.
 * @property openedDetection: true if detection of opened cover is supported.
 * @property paperCutter:
 *           - true if a paper cutter is present,
 *           - false otherwise.
 * @property pixelWidth: printer width in pixels.
 */
data class PrinterCapabilities(
        val noPaperDetection: Boolean,
        val openedDetection: Boolean,
        val paperCutter: Boolean,
        val pixelWidth: Int
): Parcelable {

    /**
     * Must read in writeToParcel's order: three flag bytes, then the pixel width as an Int.
     */
    constructor(parcel: Parcel) : this(
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // Each Boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        writeByte(if (noPaperDetection) 1 else 0)
        writeByte(if (openedDetection) 1 else 0)
        writeByte(if (paperCutter) 1 else 0)
        writeInt(pixelWidth)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrinterCapabilities> = object : Parcelable.Creator<PrinterCapabilities> {
            override fun createFromParcel(parcel: Parcel): PrinterCapabilities {
                return PrinterCapabilities(parcel)
            }

            override fun newArray(size: Int): Array<PrinterCapabilities?> {
                return arrayOfNulls(size)
            }
        }
    }
}
