package com.alnolix.service.maintenance

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * Base container class for the data associating to a Maintenance result
 */
data class MaintenanceActionResult(

    /**
     * The terminal ID from which the maintenance action should have been applied to
     */
    var tid: String = ""
) : Parcelable {

    /**
     * Extra information returned as part of the result
     */
    var extras: Bundle = Bundle()

    /**
     * Same single-Bundle layout as MaintenanceActionRequest, minus the action key.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val bundle = Bundle().apply {
            putString(KEY_TID, tid)
            putBundle(KEY_EXTRAS, extras)
        }

        parcel.writeBundle(bundle)
    }

    /**
     * A missing bundle throws IllegalStateException; a missing tid becomes "" and missing extras
     * become Bundle.EMPTY.
     */
    private fun readFromParcel(parcel: Parcel): Bundle {
        return parcel.readBundle(javaClass.classLoader)?.apply {
            tid = getString(KEY_TID) ?: ""
            extras = getBundle(KEY_EXTRAS) ?: Bundle.EMPTY
        } ?: throw IllegalStateException()
    }

    override fun describeContents() = 0

    /**
     * Defaults are set first, then replaced from the parcel.
     */
    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    companion object {

        @JvmField
        val CREATOR = object: Parcelable.Creator<MaintenanceActionResult> {
            override fun createFromParcel(parcel: Parcel) = MaintenanceActionResult(parcel)
            override fun newArray(size: Int) = arrayOfNulls<MaintenanceActionResult?>(size)
        }

        /**
         * Constants for parcel keys
         */
        private const val KEY_TID = "tid"
        private const val KEY_EXTRAS = "extras"
    }
}
