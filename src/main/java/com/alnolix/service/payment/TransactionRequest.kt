package com.alnolix.service.payment

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.util.Currency

/**
 * A transaction request for PaymentService.pay: parcels the action, amount, currency, tid and
 * extras of [AbstractTransactionRequest].
 */
class TransactionRequest() : AbstractTransactionRequest() {

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    /**
     * Write order must match readFromParcel: action, amount, currency code, tid, extras.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(action)
        // toPlainString avoids exponent form; the reader's BigDecimal constructor parses it back.
        dest.writeString(amount.toPlainString())
        // Only the code is written; Currency.getInstance turns it back into the Currency.
        dest.writeString(currency.currencyCode)
        dest.writeString(tid)
        // extraData, not extras, so a request that never touched extras writes a null Bundle
        // and reads back with extraData still null.
        dest.writeBundle(extraData)
    }

    private fun readFromParcel(parcel: Parcel) {
        action = parcel.readString() ?: ""
        amount = BigDecimal(parcel.readString())
        currency = Currency.getInstance(parcel.readString())
        tid = parcel.readString() ?: ""
        extraData = parcel.readBundle(TransactionRequest::class.java.classLoader)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionRequest> = object : Parcelable.Creator<TransactionRequest> {
            override fun createFromParcel(parcel: Parcel): TransactionRequest {
                return TransactionRequest(parcel)
            }

            override fun newArray(size: Int): Array<TransactionRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
