/*
 * Carries the outcome of a card read as a collection of CardReadData items and moves it between
 * processes as a Parcelable. The collection is copied into a single Bundle, and each item is
 * written through its own Parcelable implementation. On the receiving side, CREATOR calls the
 * Parcel constructor, which reads that Bundle back into a list.
 */
package com.alnolix.card.reading.api

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

/**
 * Holds request result
 * @param cardData contains the read card data
 */
class CardReadResult() : Parcelable {

  private val KEY_CARD_DATA = "content"

  var cardData: Collection<CardReadData> = listOf()



  constructor(parcel: Parcel) : this() {
    readFromParcel(parcel)
  }

  override fun writeToParcel(dest: Parcel?, flags: Int) {
    val bundle = Bundle().apply {
      // putParcelableArrayList takes an ArrayList, so any collection is copied into one here.
      putParcelableArrayList(KEY_CARD_DATA, ArrayList(cardData))
    }
    dest?.writeBundle(bundle)
  }

  private fun readFromParcel(parcel: Parcel) {
    // This class's loader is passed so the Bundle can create the CardReadData items it holds.
    val bundle = parcel.readBundle(javaClass.classLoader) ?: throw IllegalStateException("Wrong parcel")
    cardData = bundle.getParcelableArrayList<CardReadData>(KEY_CARD_DATA) ?: listOf()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as CardReadResult

    // Collection equality depends on the collection kind: two lists match element by element
    // through CardReadData.equals, but a list never equals a set.
    if (other.cardData == cardData) {
      return true
    }

    return false
  }

  override fun hashCode() = Objects.hash(cardData)

  override fun describeContents() = 0

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<CardReadResult> {

      override fun createFromParcel(parcel: Parcel) = CardReadResult(parcel)

      override fun newArray(size: Int) = arrayOfNulls<CardReadResult>(size)
    }

  }
}
