/*
 * Carries point-of-sale app details and acquirer names across Parcel boundaries. writeToParcel
 * writes the four fields in a fixed order and readFromParcel reads them back in that same order,
 * so both must change together.
 */
package com.alnolix.service.maintenance

import android.os.Parcel
import android.os.Parcelable

data class PosInfo @JvmOverloads constructor(
        var appName: String = "",
        var appVersion: String = "",
        var serialNumber: String = "",
        var acquirers: List<String> = emptyList()
) : Parcelable {

    /**
     * Starts from the all-default values, then overwrites every field from the parcel.
     */
    constructor(`in`: Parcel) : this() {
        readFromParcel(`in`)
    }

    private fun readFromParcel(`in`: Parcel) {
        appName = `in`.readString() ?: ""
        appVersion = `in`.readString() ?: ""
        serialNumber = `in`.readString() ?: ""
        // Pairs with writeStringList; a null list read back becomes an empty list.
        acquirers = `in`.createStringArrayList() ?: emptyList()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(appName)
        dest.writeString(appVersion)
        dest.writeString(serialNumber)
        dest.writeStringList(acquirers)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PosInfo> {
            override fun createFromParcel(`in`: Parcel): PosInfo {
                return PosInfo(`in`)
            }

            override fun newArray(size: Int): Array<PosInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
