package com.alnolix.aecr;

import android.os.IBinder;
import android.os.RemoteException;

import com.alnolix.service.batch.BatchCloseRequest;
import com.alnolix.service.batch.BatchCloseResult;
import com.alnolix.service.batch.BatchInfo;
import com.alnolix.service.batch.BatchService;
import com.alnolix.service.batch.OnBatchCloseResultListener;
import com.alnolix.service.batch.ReportParameters;
import com.alnolix.service.batch.TerminalBatchInfo;
import com.alnolix.service.totals.TotalsResult;
import com.alnolix.terminal.RemoteBinder;
import com.alnolix.terminal.Terminal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the batch service of the payment application com.alnolix.aecr: each TID of the
 * terminal has one open batch, numbered from 1, that collects the amounts paid with it until it
 * is closed.
 */
public class BatchStandIn extends BatchService.Stub {

    /**
     * Code of a request that was carried out.
     */
    public static final int OK = 0;

    /**
     * Code of a request for a TID the terminal doesn't have.
     */
    public static final int UNKNOWN_TID = 1;

    /**
     * The source reported to listeners for a closing asked through this service.
     */
    public static final int SOURCE_SERVICE = 0;

    /**
     * The type of the one closings set each TID has.
     */
    public static final String BATCH_TYPE = "com.alnolix.payment.batch.type.BATCH";

    private final Terminal terminal;
    private final List<IBinder> listeners = new ArrayList<>();
    private final Map<String, Integer> numbers = new HashMap<>();
    private final Map<String, List<BigDecimal>> amounts = new HashMap<>();

    public BatchStandIn(Terminal terminal) {
        this.terminal = terminal;
    }

    /**
     * Adds a paid amount to the open batch of tid and answers its receipt number in that batch.
     */
    int record(String tid, BigDecimal amount) {
        List<BigDecimal> batch = amounts.computeIfAbsent(tid, key -> new ArrayList<>());
        batch.add(amount);
        return batch.size();
    }

    /**
     * Closes the open batch of the request's TID: every listener gets one BatchCloseResult with
     * each type asked marked OK and its totals (count and sum of the batch), then the next batch
     * opens.
     */
    @Override
    public int closeBatch(BatchCloseRequest request) throws RemoteException {
        String tid = request.getTid();
        if (!terminal.getTids().contains(tid)) {
            return UNKNOWN_TID;
        }
        List<BigDecimal> batch = amounts.getOrDefault(tid, Collections.emptyList());
        BigDecimal sum = batch.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        Map<String, Integer> results = new HashMap<>();
        List<TotalsResult> totals = new ArrayList<>();
        for (String type : request.getTypes()) {
            results.put(type, OK);
            totals.add(new TotalsResult(type, batch.size(), sum));
        }
        BatchCloseResult result = new BatchCloseResult(tid, results);
        result.setTotals(totals);
        amounts.remove(tid);
        numbers.put(tid, number(tid) + 1);
        for (IBinder listener : new ArrayList<>(listeners)) {
            OnBatchCloseResultListener.Stub.asInterface(new RemoteBinder(listener))
                    .onCompleted(SOURCE_SERVICE, Collections.singletonList(result));
        }
        return OK;
    }

    /**
     * A listener that reached the service as null (its asBinder() answered null) is never called.
     */
    @Override
    public void addBatchCloseListener(OnBatchCloseResultListener listener) {
        if (listener != null) {
            listeners.add(listener.asBinder());
        }
    }

    /**
     * Removes the listener whose binder is the one given, as the interface requires.
     */
    @Override
    public void removeBatchCloseListener(OnBatchCloseResultListener listener) {
        if (listener != null) {
            listeners.remove(listener.asBinder());
        }
    }

    /**
     * One TerminalBatchInfo per TID, holding its open batch with its number.
     */
    @Override
    public List<TerminalBatchInfo> getBatchData() {
        List<TerminalBatchInfo> data = new ArrayList<>();
        for (String tid : terminal.getTids()) {
            data.add(new TerminalBatchInfo(tid,
                    Collections.singletonList(new BatchInfo(BATCH_TYPE, String.valueOf(number(tid))))));
        }
        return data;
    }

    /**
     * UNKNOWN_TID for a TID the terminal doesn't have; otherwise the printer's status, which is
     * OK when the report was printed.
     */
    @Override
    public int printReport(ReportParameters parameters) {
        if (!terminal.getTids().contains(parameters.getTid())) {
            return UNKNOWN_TID;
        }
        return terminal.getPrinterStatus();
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    private int number(String tid) {
        return numbers.getOrDefault(tid, 1);
    }
}
