/*
 * Sends a GET to the transactions resource under the configured base URL and reads the whole
 * answer as one PagedContent of TransactionDto through the shared execute. A non-2xx answer
 * therefore throws ApiException, and a transport failure throws UncheckedIOException.
 */
package com.drabevo.vsuite.android.core.api;

import com.drabevo.vsuite.android.core.api.dto.PagedContent;
import com.drabevo.vsuite.android.core.api.dto.TransactionDto;
import com.fasterxml.jackson.core.type.TypeReference;

import okhttp3.Request;

/**
 * Fetches the backend's page of transactions from GET &lt;api_base_url&gt;transactions.
 */
public class TransactionApiImpl extends GenericApiImpl implements TransactionApi {

    @Override
    public PagedContent<TransactionDto> getTransactions() {
        Request request = new Request.Builder().url(getBaseUrl() + "transactions").get().build();
        return execute(request, new TypeReference<PagedContent<TransactionDto>>() {
        });
    }
}
