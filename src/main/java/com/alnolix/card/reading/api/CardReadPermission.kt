package com.alnolix.card.reading.api

/**
 * Permission strings, one per form of card data: clear PAN, its SHA-256 or SHA-512 hash, a PAN
 * token, and each of the three magnetic tracks in full.
 */
object CardReadPermission {

  /**
   * Grants an access to read card's PAN in clear form.
   */
  const val READ_PAN_CLEAR = "com.alnolix.card.reading.permission.READ_PAN_CLEAR"

  /**
   * Grants an access to read card's PAN SHA256 hashsum.
   */
  const val READ_PAN_SHA256 = "com.alnolix.card.reading.permission.READ_PAN_SHA256"

  /**
   * Grants an access to read card's PAN SHA512 hashsum.
   */
  const val READ_PAN_SHA512 = "com.alnolix.card.reading.permission.READ_PAN_SHA512"

  /**
   * Grants an access to read card's tokenised PAN.
   */
  const val READ_TOKEN = "com.alnolix.card.reading.permission.READ_TOKEN"

  /**
   * Grants an access to read card's first magnetic stripe in its full content form.
   */
  const val READ_TRACK1 = "com.alnolix.card.reading.permission.READ_TRACK1"

  /**
   * Grants an access to read card's second magnetic stripe in its full content form.
   */
  const val READ_TRACK2 = "com.alnolix.card.reading.permission.READ_TRACK2"

  /**
   * Grants an access to read card's third magnetic stripe in its full content form.
   */
  const val READ_TRACK3 = "com.alnolix.card.reading.permission.READ_TRACK3"

}
