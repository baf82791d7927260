/*
 * Describes a card-reading request: a timeout in milliseconds and the set of data type names the
 * caller wants back. The object travels between processes as a Parcelable whose two fields are
 * packed into a single Bundle. On the receiving side, CREATOR calls the Parcel constructor, which
 * restores both fields through readFromParcel. Equality and hashing cover both fields.
 */
package com.alnolix.card.reading.api

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

/**
 * Holds request parameters
 * @param timeout timeout to read Card, [DEFAULT_TIMEOUT] unless set.
 * @param cardDataTypes desired data types.
 */
class CardReadParameters() : Parcelable {

  private val KEY_TIMEOUT = "timeout"
  private val KEY_CARD_DATA_TYPES = "card_data_types"

  var timeout: Long = DEFAULT_TIMEOUT
  var cardDataTypes: Set<String> = setOf()


  constructor(parcel: Parcel) : this() {
    readFromParcel(parcel)
  }

  override fun writeToParcel(dest: Parcel?, flags: Int) {
    val bundle = Bundle().apply {
      putLong(KEY_TIMEOUT, timeout)
      // The set is stored as an ArrayList of strings, built in the set's iteration order.
      putStringArrayList(KEY_CARD_DATA_TYPES, ArrayList(cardDataTypes))
    }
    dest?.writeBundle(bundle)
  }

  private fun readFromParcel(parcel: Parcel) {
    val bundle = parcel.readBundle(javaClass.classLoader) ?: throw IllegalStateException("Wrong parcel")
    // Missing entries fall back to DEFAULT_TIMEOUT and an empty set.
    timeout = bundle.getLong(KEY_TIMEOUT, DEFAULT_TIMEOUT)
    // toMutableSet drops repeated names, so a list of "a", "a", "b" becomes the set {"a", "b"}.
    cardDataTypes = bundle.getStringArrayList(KEY_CARD_DATA_TYPES)?.toMutableSet() ?: setOf()
  }

  override fun describeContents() = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as CardReadParameters

    // Set equality ignores order, so {"a", "b"} matches {"b", "a"}.
    if (other.timeout == timeout &&
      other.cardDataTypes == cardDataTypes) {
      return true
    }

    return false
  }

  override fun hashCode() = Objects.hash(timeout, cardDataTypes)

  override fun toString() = "CardReadParameters(timeout=[$timeout], cardDataTypes=[{${cardDataTypes.joinToString(", ")}}])"


  companion object {

    /**
     * Works out to 30000 milliseconds, computed in Long.
     */
    const val DEFAULT_TIMEOUT = 30 * 1000L

    @JvmField
    val CREATOR = object : Parcelable.Creator<CardReadParameters> {

      override fun createFromParcel(parcel: Parcel) = CardReadParameters(parcel)

      override fun newArray(size: Int) = arrayOfNulls<CardReadParameters>(size)
    }

  }

}
