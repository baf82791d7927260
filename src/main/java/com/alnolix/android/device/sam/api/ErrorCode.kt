/*
 * Integer result codes for the SAM service: SUCCESS is 0, UNKNOWN_ERROR is -1, and the specific
 * errors are positive values in the 100, 200 and 300 ranges.
 */
package com.alnolix.android.device.sam.api

object ErrorCode {
    const val SUCCESS = 0
    const val UNKNOWN_ERROR = -1
    const val ERROR_DEVICE_DISABLE = 100
    const val ERROR_DEVICE_USED = 101
    const val ERROR_GET_READER = 102
    const val ERROR_ERRPARAM = 200
    const val ERROR_IC_ATRERR = 201
    const val ERROR_IC_DATAERR = 202
    const val ERROR_IC_ERRTYPE = 203
    const val ERROR_SAM_NULL_APDU_HEADER = 204
    const val ERROR_IC_NEEDRESET = 300
    const val ERROR_IC_NOPOWER = 301
    const val ERROR_IC_TIMEOUT = 302
    const val ERROR_INSERT = 303
    const val ERROR_POWERUP = 304
}
