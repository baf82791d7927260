/*
 * Holds the transaction history screen's state as Rx streams: a raw list, a date cutoff and a
 * search text combine into the filtered list the view observes. The raw list comes either from
 * locally cached rows (load) or from the remote API (refresh), which also rewrites the cache. Both
 * update the list through runOnUiThread. Static helpers label a transaction and decide whether it
 * counts as a debit.
 */
package com.drabevo.vsuite.android.agency.vas.view_model;

import com.drabevo.vsuite.android.agency.vas.model.dao.TransactionDao;
import com.drabevo.vsuite.android.agency.vas.model.entity.Transaction;
import com.drabevo.vsuite.android.core.api.TransactionApi;
import com.drabevo.vsuite.android.core.api.dto.PagedContent;
import com.drabevo.vsuite.android.core.api.dto.ResponseCode;
import com.drabevo.vsuite.android.core.api.dto.TransactionDto;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.viewmodel.CoreViewModel;
import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.util.Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

import rx.Observable;
import rx.functions.Func3;
import rx.subjects.BehaviorSubject;

public class TransactionLogViewModel extends CoreViewModel {

    public static Flow createResultFormFlow(TransactionDto response) {
        return new ResultFormFlow(response).create();
    }

    /**
     * Maps type and extended type, compared case-insensitively, to a label. Type "payment" with
     * extended type "PREPAID" and payee X gives "Airtime Payment: X". A PAYMENT with neither
     * extended type and an empty payee gives "Payment". An unmatched or null type gives "Unknown".
     */
    public static String getTransactionDescription(TransactionDto transaction) {
        return "DEPOSIT".equalsIgnoreCase(transaction.getType())
                ? "Deposit"
                : "PAYMENT".equalsIgnoreCase(transaction.getType())
                ? "BILL".equalsIgnoreCase(transaction.getExtendedType())
                ? "Bill Payment: " + transaction.getPayee()
                : "PREPAID".equalsIgnoreCase(transaction.getExtendedType())
                ? "Airtime Payment: " + transaction.getPayee()
                : !StringUtils.isEmpty(transaction.getPayee())
                ? "Payment: " + transaction.getPayee()
                : "Payment"
                : "PURCHASE".equalsIgnoreCase(transaction.getType())
                ? "Purchase"
                : "WITHDRAWAL".equalsIgnoreCase(transaction.getType())
                ? "Withdrawal"
                : "Unknown";
    }

    /**
     * Keeps a transaction when the search is empty or appears, ignoring case, in its description
     * or its response-code name. It must also pass the date check: the date is null or the
     * transaction was created no later than it. Input order is preserved.
     */
    private final Func3<List<TransactionDto>, Date, String, List<TransactionDto>> filterTransactions =
            new Func3<List<TransactionDto>, Date, String, List<TransactionDto>>() {

                @Override
                public List<TransactionDto> call(List<TransactionDto> transactions, Date date, String search) {
                    List<TransactionDto> result = new LinkedList<>();
                    for (TransactionDto transaction : transactions) {
                        if (StringUtils.isNotEmpty(search)) {
                            if (!TransactionLogViewModel.getTransactionDescription(transaction).toUpperCase().contains(search.toUpperCase())
                                    && !ResponseCode.getName(transaction.getResponseCode().toUpperCase()).contains(search.toUpperCase())) {
                                continue;
                            }
                        }
                        if (date == null || !transaction.getCreated().after(date)) {
                            result.add(transaction);
                        }
                    }
                    return result;
                }
            };

    /**
     * The type check is case-sensitive. A REVERSAL message, in any case, counts as debit only for
     * DEPOSIT. Any other message counts as debit for ENQUIRY, PAYMENT, WITHDRAWAL or PURCHASE.
     */
    public static boolean isDebitTransaction(TransactionDto transaction) {

        List<String> debitTypes = Arrays.asList("ENQUIRY", "PAYMENT", "WITHDRAWAL", "PURCHASE");
        List<String> reversalDebitTypes = Collections.singletonList("DEPOSIT");
        if ("REVERSAL".equalsIgnoreCase(transaction.getMessageType())) {
            return reversalDebitTypes.contains(transaction.getType());
        }
        return debitTypes.contains(transaction.getType());
    }

    /**
     * Starts at construction time, so until setDate is called only transactions created up to that
     * moment pass the filter.
     */
    private final BehaviorSubject<Date> dateSubject = BehaviorSubject.create(new Date());

    public Observable<Date> getDate() {
        return dateSubject;
    }

    public void setDate(Date date) {
        dateSubject.onNext(date);
    }

    /**
     * Seeded empty so the combined stream can emit before any search is typed.
     */
    private final BehaviorSubject<String> searchSubject = BehaviorSubject.create("");

    public void setSearch(String search) {
        searchSubject.onNext(search);
    }

    private final TransactionApi transactionApi = IocUtil.inject(TransactionApi.class);

    private final TransactionDao transactionDao = IocUtil.inject(TransactionDao.class);

    private final BehaviorSubject<List<TransactionDto>> transactionSubject = BehaviorSubject.create(new LinkedList<TransactionDto>());

    /**
     * Re-runs the filter whenever the list, date or search changes, but only once each has
     * emitted. The 500 ms debounce holds back every search value, including the initial empty one,
     * until 500 ms pass with no newer text.
     */
    private final Observable<List<TransactionDto>> transactions = Observable.combineLatest(
            transactionSubject,
            dateSubject,
            searchSubject.debounce(500, TimeUnit.MILLISECONDS),
            filterTransactions
    );

    public Observable<List<TransactionDto>> getTransactions() {
        return transactions;
    }

    private void setTransactions(List<TransactionDto> transactionDtos) {
        transactionSubject.onNext(transactionDtos);
    }

    public void load() {
        // Reads every cached row and parses its stored JSON back into a DTO.
        List<Transaction> transactions = transactionDao.get();

        List<TransactionDto> result = new LinkedList<>();
        for (Transaction transaction : transactions) {
            result.add(Util.fromJson(transaction.getData(), TransactionDto.class));
        }
        runOnUiThread(() -> {
            setTransactions(result);
        });
    }

    public void refresh() {
        PagedContent<TransactionDto> pagedContent = transactionApi.getTransactions();

        List<Transaction> transactions = new LinkedList<>();
        for (TransactionDto transactionDto : pagedContent.getContent()) {
            Transaction transaction = new Transaction();
            // The participant id becomes the cache key, and the full DTO is kept as JSON for load
            // to parse back.
            transaction.setId(transactionDto.getParticipantId());
            transaction.setCreated(transactionDto.getCreated());
            transaction.setData(Util.toJson(transactionDto));
            transactions.add(transaction);
        }
        // Clearing first leaves the cache holding exactly this response's content and drops rows
        // absent from it.
        transactionDao.clear();
        transactionDao.replace(transactions);

        runOnUiThread(() -> setTransactions(pagedContent.getContent()));
    }
}
