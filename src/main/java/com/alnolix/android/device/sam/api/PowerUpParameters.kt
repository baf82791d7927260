/*
 * Carries the voltage and mode for a SAM power-up, parcelled inside a Bundle keyed by name, so the
 * reader and writer match on key strings rather than on field order. Unparcelling fills the fields
 * from that Bundle and keeps the defaults for any missing key.
 */
package com.alnolix.android.device.sam.api

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class PowerUpParameters() : Parcelable {
    /**
     * The defaults are the same fallbacks used when a key is missing on read.
     */
    var voltage: Int = Voltage.VOL_DEFAULT
    var mode: Int = PowerMode.EMV

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val bundle = Bundle()
        bundle.putInt(PARAMETER_VOLTAGE, this.voltage)
        bundle.putInt(PARAMETER_MODE, this.mode)
        parcel.writeBundle(bundle)
    }

    /**
     * If the parcel holds no Bundle, nothing is assigned and null is returned; the constructor
     * ignores the result, so both fields keep their initial values.
     */
    private fun readFromParcel(parcel: Parcel): Bundle? {
        return parcel.readBundle(this.javaClass.classLoader)?.let {
            this.voltage = it.getInt(PARAMETER_VOLTAGE, Voltage.VOL_DEFAULT)
            this.mode = it.getInt(PARAMETER_MODE, PowerMode.EMV)
            it
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private const val PARAMETER_VOLTAGE = "voltage"
        private const val PARAMETER_MODE = "power_mode"

        @JvmField
        val CREATOR = object : Parcelable.Creator<PowerUpParameters> {
            override fun createFromParcel(parcel: Parcel): PowerUpParameters {
                return PowerUpParameters(parcel)
            }

            override fun newArray(size: Int): Array<PowerUpParameters?> {
                return arrayOfNulls(size)
            }
        }
    }
}
