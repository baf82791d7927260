/*
 * Power-up mode codes; EMV and DEFAULT share the value 1, so they can't be told apart.
 */
package com.alnolix.android.device.sam.api

object PowerMode {
    const val EMV = 1
    const val DEFAULT = 1
    const val BPS_192 = 4
    const val BPS_384 = 3
    const val BPS_576 = 2
    const val SHB = 5
    const val ISO = 6
    const val TCR = 7
}
