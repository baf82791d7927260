package com.alnolix.android.device.sam.app;

import com.alnolix.android.device.sam.api.Sam;

/**
 * Stands in for the SAM service of the SAM application com.alnolix.android.device.sam.app; the
 * app only binds it, so it offers nothing beyond its binder.
 */
public class SamStandIn extends Sam.Stub {
}
