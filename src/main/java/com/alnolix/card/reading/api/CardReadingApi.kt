package com.alnolix.card.reading.api

import android.content.Intent
import android.content.pm.PackageManager

object CardReadingApi {

  const val INTENT_ACTION = "com.alnolix.card.reading.api.CARD_READING_SERVICE"

  /**
   * Builds the intent addressing the Card Reading Service of the given package.
   */
  @JvmStatic
  fun getIntent(packageName: String) = Intent().apply {
    action = CardReadingApi.INTENT_ACTION
    // Naming one package makes the intent explicit, which Android requires for binding to a
    // service.
    setPackage(packageName)
  }

  /**
   * Resolves package names of all Card Reading Service providers
   */
  @JvmStatic
  fun resolvePackageNames(pm: PackageManager): Collection<String> =
    pm.queryIntentServices(Intent(INTENT_ACTION), 0)
      .map { it.serviceInfo.packageName }

}
