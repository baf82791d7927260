package com.alnolix.card.reading.api

/**
 * Standard Api error codes.
 */
object CardReadErrorCodes {

  /**
   * Unknown error (unexpected behaviour, bug, etc).
   */
  const val ERROR_UNKNOWN             = -1

  /**
   * Request successful
   */
  const val SUCCESS                   = 0

  /**
   * Timeout elapsed.
   */
  const val ERROR_TIMEOUT             = 10

  /**
   *  Action cancelled on user's request.
   */
  const val ERROR_CANCELLED           = 11

  /**
   * Error while trying to read card
   */
  const val ERROR_CARD_READING_FAILED = 50

  /**
   * Service can't read suggested card
   */
  const val ERROR_CARD_NOT_SUPPORTED = 51

  /**
   * Service can't extract required card data from reading result ([CardReadResult])
   */
  const val ERROR_CARD_DATA_NOT_AVAILABLE = 100

  /**
   * Couldn't bind to service - client has no rights.
   */
  const val ERROR_PERMISSION_DENIED = 150

}
