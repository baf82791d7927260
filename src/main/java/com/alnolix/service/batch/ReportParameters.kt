package com.alnolix.service.batch

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * The data class specifies the parameters used for the display/print reports
 */
data class ReportParameters @JvmOverloads constructor(

    /**
     * The terminal identifier (TID) of the merchant
     */
    private var _tid: String = "",

    /**
     * The type of report, either [REPORT_TYPE_SHORT] or [REPORT_TYPE_FULL]
     */
    private var _type: String = REPORT_TYPE_SHORT
) : Parcelable {

    val tid: String
        get() = _tid

    val type: String
        get() = _type

    companion object {
        /**
         * Key identifier for the TID in the parameters Bundle
         *
         * @hide
         */
        private const val EXTRA_TID = "extra_tid"

        /**
         * Key identifier for report type in the parameters Bundle
         *
         * @hide
         */
        private const val EXTRA_REPORT_TYPE = "extra_report_type"

        /**
         * Specifies a short type for the display/printing report
         */
        const val REPORT_TYPE_SHORT = "SHORT"

        /**
         * Specifies a full type for the display/printing report
         */
        const val REPORT_TYPE_FULL = "FULL"

        @JvmField
        val CREATOR: Parcelable.Creator<ReportParameters> = object : Parcelable.Creator<ReportParameters> {
            override fun createFromParcel(parcel: Parcel): ReportParameters {
                return ReportParameters(parcel)
            }

            override fun newArray(size: Int): Array<ReportParameters?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    /**
     * Fields travel inside a Bundle keyed by name, so a missing key falls back to its default
     * rather than shifting later reads. A null Bundle acts as empty, which gives tid "" and type
     * REPORT_TYPE_SHORT.
     */
    private fun readFromParcel(parcel: Parcel) {
        (parcel.readBundle(Bundle::class.java.classLoader) ?: Bundle.EMPTY).let {
            _tid = it.getString(EXTRA_TID) ?: ""
            // The value is not checked against REPORT_TYPE_SHORT or REPORT_TYPE_FULL. Any string
            // passes through unchanged.
            _type = it.getString(EXTRA_REPORT_TYPE) ?: REPORT_TYPE_SHORT
        }
    }

    /**
     * The keys written here must match those read in readFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBundle(Bundle().apply {
            putString(EXTRA_TID, _tid)
            putString(EXTRA_REPORT_TYPE, _type)
        })
    }

    override fun describeContents(): Int = 0
}
