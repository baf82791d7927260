package com.alnolix.service.maintenance

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/**
 * Base container class for the data associating to a Maintenance request
 */
data class MaintenanceActionRequest @JvmOverloads constructor(

    /**
     * Maintenance action to be performed
     */
    var action: String = "com.alnolix.maintenance.KEYS_EXCHANGE",

    /**
     * The terminal ID for which the maintenance action should be applied to
     */
    var tid: String = ""
) : Parcelable {

    /**
     * Extra information to be sent as part of the request
     */
    var extras: Bundle = Bundle()

    /**
     * Fields are packed into one Bundle by key, so reading looks them up by name rather than by
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val bundle = Bundle().apply {
            putString(KEY_ACTION, action)
            putString(KEY_TID, tid)
            putBundle(KEY_EXTRAS, extras)
        }

        parcel.writeBundle(bundle)
    }

    /**
     * A missing bundle throws IllegalStateException; a missing action or tid becomes "", and
     * missing extras become Bundle.EMPTY.
     */
    private fun readFromParcel(parcel: Parcel): Bundle {
        return parcel.readBundle(javaClass.classLoader)?.apply {
            action = getString(KEY_ACTION) ?: ""
            tid = getString(KEY_TID) ?: ""
            extras = getBundle(KEY_EXTRAS) ?: Bundle.EMPTY
        } ?: throw IllegalStateException()
    }

    override fun describeContents() = 0

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    companion object {

        @JvmField
        val CREATOR = object: Parcelable.Creator<MaintenanceActionRequest> {
            override fun createFromParcel(parcel: Parcel) = MaintenanceActionRequest(parcel)
            override fun newArray(size: Int) = arrayOfNulls<MaintenanceActionRequest?>(size)
        }

        /**
         * Constants for parcel keys
         */
        private const val KEY_ACTION = "action"
        private const val KEY_TID = "tid"
        private const val KEY_EXTRAS = "extras"
    }
}
