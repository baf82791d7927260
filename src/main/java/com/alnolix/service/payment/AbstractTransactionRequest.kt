/*
 * Holds the common fields of a parcelable transaction request: action, amount, currency and tid.
 * Their defaults are empty strings, zero and the US dollar (from Locale.US). Extras go in a Bundle
 * that subclasses can set through extraData or reach through extras.
 */
package com.alnolix.service.payment

import android.os.Bundle
import android.os.Parcelable
import java.math.BigDecimal
import java.util.Currency
import java.util.Locale

abstract class AbstractTransactionRequest : Parcelable {

    protected var extraData: Bundle? = null

    var action: String = ""
    var amount: BigDecimal = BigDecimal.ZERO
    var currency: Currency = Currency.getInstance(Locale.US)
    var tid: String = ""

    // Created lazily on first access, guarded by double-checked locking.
    val extras: Bundle
        get() {
            if (extraData == null) {
                synchronized(this) {
                    if (extraData == null) {
                        extraData = Bundle()
                    }
                }
            }
            // The elvis reads the protected field again, so it throws only if extraData is set
            // back to null between the check and the return.
            return extraData ?: throw NullPointerException("extraData must not null!")
        }
}
