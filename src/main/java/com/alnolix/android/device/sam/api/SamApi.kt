/*
 * Finds and targets services that handle the SAM action: resolveServices lists the package names
 * of installed handlers, and getIntent builds an intent aimed at one such package.
 */
package com.alnolix.android.device.sam.api

import android.content.Intent
import android.content.pm.PackageManager

object SamApi {
    const val INTENT_ACTION = "com.alnolix.android.device.sam.SAM_SERVICE"

    @JvmStatic
    fun getIntent(packageName: String): Intent {
        val intent = Intent()
        intent.action = INTENT_ACTION
        intent.setPackage(packageName)
        return intent
    }

    @JvmStatic
    fun resolveServices(pm: PackageManager): Collection<String> {
        val intent = Intent(INTENT_ACTION)
        val samServices = pm.queryIntentServices(intent, 0)
        return samServices.map { r -> r.serviceInfo.packageName }
    }
}
