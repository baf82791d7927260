package com.alnolix.service.totals

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/**
 * Counter and accumulator of one closings set: how many transactions it held and their total
 * amount.
 */
data class TotalsResult @JvmOverloads constructor(

        /**
         * Type of the closings set.
         * @see com.alnolix.service.batch.BatchInfo.type
         */
        var type: String = "",

        /**
         * Number of transactions in the set.
         */
        var count: Int = 0,

        /**
         * Sum of the transaction amounts in the set.
         */
        var amount: BigDecimal = BigDecimal.ZERO

) : Parcelable {

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    /**
     * Write order must match readFromParcel: type, count, amount.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeInt(count)
        // toPlainString avoids exponent form; the reader's BigDecimal constructor parses it back
        // with its scale.
        dest.writeString(amount.toPlainString())
    }

    private fun readFromParcel(parcel: Parcel) {
        type = parcel.readString() ?: ""
        count = parcel.readInt()
        // A null amount reads as zero.
        amount = BigDecimal(parcel.readString() ?: "0")
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TotalsResult> = object : Parcelable.Creator<TotalsResult> {
            override fun createFromParcel(parcel: Parcel): TotalsResult {
                return TotalsResult(parcel)
            }

            override fun newArray(size: Int): Array<TotalsResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
