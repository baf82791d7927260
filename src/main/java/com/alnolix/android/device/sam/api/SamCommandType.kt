/*
 * Command type codes for the SAM service, valued 1 and 2.
 */
package com.alnolix.android.device.sam.api

object SamCommandType {
    const val SAMCARD_SET_PTL1_CASE1_LEN = 1
    const val SAMCARD_SET_PTL_TYPE = 2
}
