package com.alnolix.aecr;

import com.alnolix.service.transactions.TransactionLogService;

/**
 * Stands in for the transaction log service of the payment application com.alnolix.aecr; the app only binds
 * it, so it offers nothing beyond its binder.
 */
public class TransactionLogStandIn extends TransactionLogService.Stub {
}
