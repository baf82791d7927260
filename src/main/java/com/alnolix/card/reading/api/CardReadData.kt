/*
 * Holds one piece of card data as a type name and a raw byte array, and moves it between processes
 * as a Parcelable. Both fields are packed into a single Bundle under the keys "type" and
 * "content". On the receiving side, CREATOR calls the Parcel constructor, which unpacks that
 * Bundle through readFromParcel.
 */
package com.alnolix.card.reading.api

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import java.util.Arrays
import java.util.Objects

/**
 * Data object representing single Card data.
 * @param type type of data
 * @param content full content of data, NOTE: may be empty!
 */
class CardReadData() : Parcelable {

  private val KEY_TYPE = "type"
  private val KEY_CONTENT = "content"

  var type = ""
  var content = byteArrayOf()


  constructor(parcel: Parcel) : this() {
    readFromParcel(parcel)
  }

  override fun writeToParcel(dest: Parcel?, flags: Int) {
    val bundle = Bundle().apply {
      putString(KEY_TYPE, type)
      putByteArray(KEY_CONTENT, content)
    }
    // With a null destination nothing is written.
    dest?.writeBundle(bundle)
  }

  private fun readFromParcel(parcel: Parcel) {
    // A parcel without a Bundle fails with IllegalStateException; missing keys fall back to an
    // empty string and an empty array, so neither field ends up null.
    val bundle = parcel.readBundle(Bundle::class.java.classLoader) ?: throw IllegalStateException("Wrong parcel")
    type = bundle.getString(KEY_TYPE, "")
    content = bundle.getByteArray(KEY_CONTENT) ?: byteArrayOf()
  }

  override fun describeContents() = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as CardReadData

    // Arrays.equals compares the bytes, since == on arrays would only match the same instance;
    // hashCode uses Arrays.hashCode to stay consistent with this.
    if (other.type == type &&
      Arrays.equals(other.content, content)) {
      return true
    }

    return false
  }

  override fun hashCode() = Objects.hash(type, Arrays.hashCode(content))

  override fun toString(): String {
    // The content bytes are left out of the text.
    return "CardReadData(type=[$type])"
  }

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<CardReadData> {

      override fun createFromParcel(parcel: Parcel) = CardReadData(parcel)

      override fun newArray(size: Int) = arrayOfNulls<CardReadData>(size)
    }

  }
}
