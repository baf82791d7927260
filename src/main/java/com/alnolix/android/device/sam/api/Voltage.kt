/*
 * Power-up voltage codes; VOL_DEFAULT shares the value 3 with VOL_5.
 */
package com.alnolix.android.device.sam.api

object Voltage {
    const val VOL_DEFAULT = 3
    const val VOL_1_8 = 1
    const val VOL_3 = 2
    const val VOL_5 = 3
}
