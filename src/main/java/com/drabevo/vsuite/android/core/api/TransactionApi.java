package com.drabevo.vsuite.android.core.api;

import com.drabevo.vsuite.android.core.api.dto.PagedContent;
import com.drabevo.vsuite.android.core.api.dto.TransactionDto;

/**
 * Reads the transaction log from the backend.
 */
public interface TransactionApi {

    PagedContent<TransactionDto> getTransactions();
}
