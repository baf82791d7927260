/*
 * Holds the outcome of a batch close: a terminal identifier, a status code per key, custom data
 * entries and totals, all carried through a Parcel. Writing and reading follow the same fixed
 * order: tid, the map, the data array, then the totals array. Changing one side without the other
 * would misalign the parcel stream. The private backing fields are exposed read-only, while data
 * and totals stay mutable and sit outside the primary constructor.
 */
package com.alnolix.service.batch

import android.os.Parcel
import android.os.Parcelable
import com.alnolix.service.customaction.CustomDataContentEcr
import com.alnolix.service.totals.TotalsResult
import java.util.Objects

/**
 * Data returned from application.
 */
data class BatchCloseResult @JvmOverloads constructor(

        /**
         * The terminal identifier of the application that closed the batch.
         */
        private var _tid: String = EMPTY_STR,

        /**
         * Status of the batch closing operation for each key.
         */
        private var _results: Map<String, Int> = emptyMap()

) : Parcelable {

    val tid: String
        get() = _tid

    val results: Map<String, Int>
        get() = _results

    /**
     * Custom data from application.
     */
    var data: List<CustomDataContentEcr> = emptyList()

    /**
     * Informations relative to closings set accumulators and counters.
     */
    var totals: List<TotalsResult> = emptyList()

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(_tid)
            writeMap(_results)
            writeParcelableArray(data.toTypedArray(), 0)
            writeParcelableArray(totals.toTypedArray(), 0)
        }
    }

    private fun readFromParcel(parcel: Parcel) {
        _tid = parcel.readString() ?: EMPTY_STR
        // readMap fills an untyped map, and each entry is then cast to a String key and an Int
        // value. A parcel holding other types would throw ClassCastException here.
        _results = mutableMapOf<Any?, Any?>().apply {
            parcel.readMap(this, BatchCloseResult::class.java.classLoader)
        }.map { it.key as String to it.value as Int }.toMap()
        // A null array from the parcel becomes an empty list, and each element is cast to the
        // expected Parcelable type.
        data = parcel.readParcelableArray(CustomDataContentEcr::class.java.classLoader)?.map { it as CustomDataContentEcr }
                ?: emptyList()
        totals = parcel.readParcelableArray(TotalsResult::class.java.classLoader)?.map { it as TotalsResult }
                ?: emptyList()
    }

    override fun describeContents(): Int = 0

    /**
     * The data-class equality only covers constructor properties, so this override also compares
     * data and totals. hashCode hashes the same four values, which keeps equal objects hashing
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other is BatchCloseResult) {
            return other._tid == _tid && other._results == _results
                    && other.data == data && other.totals == totals
        }
        return false
    }

    override fun hashCode(): Int {
        return Objects.hash(_tid, _results, data, totals)
    }

    override fun toString(): String {
        // The output starts from the default Object identity string instead of the data-class
        // form, then puts each value on a new line. Entries of data and totals are printed without
        // a field name.
        val sb = StringBuilder("objRef=[${super.toString()}]")

        // Appends a named value on its own line
        fun toStringLine(value: Any?, name: String) {
            sb.append("\n").append(name).append("=").append(value)
        }

        toStringLine(_tid, "tid")
        toStringLine(_results, "results")
        data.forEach { sb.append("\n").append(it) }
        totals.forEach { sb.append("\n").append(it) }
        return sb.toString()
    }

    companion object {

        private const val EMPTY_STR = ""

        @JvmField
        val CREATOR: Parcelable.Creator<BatchCloseResult> = object : Parcelable.Creator<BatchCloseResult> {
            override fun createFromParcel(parcel: Parcel): BatchCloseResult {
                return BatchCloseResult(parcel)
            }

            override fun newArray(size: Int): Array<BatchCloseResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
