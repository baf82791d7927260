package com.alnolix.aecr;

import com.alnolix.service.customaction.CustomActionService;

/**
 * Stands in for the custom action service of the payment application com.alnolix.aecr; the app only binds
 * it, so it offers nothing beyond its binder.
 */
public class CustomActionStandIn extends CustomActionService.Stub {
}
