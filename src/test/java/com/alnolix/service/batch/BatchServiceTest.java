/*
 * Tests the batch service the app binds from the Terminal fixture. Closing a batch reports
 * per-type codes and totals to registered listeners, and removing a listener stops delivery. An
 * unknown TID gives code 1. The batch data lists each TID's open batch number, and printReport
 * mirrors the printer status. Before each test, installTerminal sets up TIDs T1 and T2 and idles
 * the looper so the service is bound.
 */
package com.alnolix.service.batch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;
import android.os.Looper;

import com.alnolix.service.payment.TransactionRequest;
import com.alnolix.service.totals.TotalsResult;
import com.alnolix.terminal.Terminal;
import com.drabevo.vsuite.android.core.CoreApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BatchServiceTest {

    /**
     * The batch type key, used alike in close requests, result maps, totals and batch info.
     */
    private static final String BATCH = "com.alnolix.payment.batch.type.BATCH";

    private Terminal terminal;
    private BatchService batchService;

    @Before
    public void installTerminal() {
        terminal = Terminal.install(CoreApplication.getInstance());
        // Only T1 and T2 are known, so the T9 used in later calls counts as unknown.
        terminal.setTids("T1", "T2");
        shadowOf(Looper.getMainLooper()).idle();
        batchService = CoreApplication.getInstance().getBatchService();
    }

    /** A listener adding each result it gets to results. */
    private static OnBatchCloseResultListener listener(List<BatchCloseResult> results) {
        // Each call appends to the given list, so repeated closes build up results in delivery
        // order.
        return new OnBatchCloseResultListener.Stub() {
            @Override
            public void onCompleted(int source, List<BatchCloseResult> batchCloseResults) {
                results.addAll(batchCloseResults);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
    }

    @Test
    public void closeBatchReportsTotalsToListenersUntilRemoved() throws Exception {
        // A card is set before paying so that the payment goes through and is counted in T1's
        // batch, as the totals at 380 show.
        terminal.setCard("4111111111111111");
        TransactionRequest payment = new TransactionRequest();
        payment.setTid("T1");
        payment.setAmount(new BigDecimal("12.50"));
        CoreApplication.getInstance().getPaymentService().pay(payment);
        List<BatchCloseResult> first = new ArrayList<>();
        List<BatchCloseResult> second = new ArrayList<>();
        OnBatchCloseResultListener removed = listener(second);
        batchService.addBatchCloseListener(listener(first));
        batchService.addBatchCloseListener(removed);

        // first.get(0) is read straight after the call, so listeners must be notified before
        // closeBatch returns.
        assertEquals(0, batchService.closeBatch(new BatchCloseRequest("T1", Collections.singleton(BATCH))));
        BatchCloseResult result = first.get(0);
        assertEquals("T1", result.getTid());
        // Each requested batch type maps to its own result code, 0 here.
        assertEquals(Map.of(BATCH, 0), result.getResults());
        // The one 12.50 payment gives a count of 1 and an amount of 12.50.
        assertEquals(List.of(new TotalsResult(BATCH, 1, new BigDecimal("12.50"))), result.getTotals());
        assertEquals(first, second);

        batchService.removeBatchCloseListener(removed);
        assertEquals(0, batchService.closeBatch(new BatchCloseRequest("T1", Collections.singleton(BATCH))));
        // The second close finds the batch empty, which shows the first close reset it. BigDecimal
        // equals also compares scale, so the zero amount must be reported at scale 0, not 0.00.
        assertEquals(List.of(new TotalsResult(BATCH, 0, BigDecimal.ZERO)), first.get(1).getTotals());
        // The removed listener received only the first close.
        assertEquals(1, second.size());

        // The unknown TID gives 1, and no listener is told: first still holds only the two earlier
        // results.
        assertEquals(1, batchService.closeBatch(new BatchCloseRequest("T9", Collections.singleton(BATCH))));
        assertEquals(2, first.size());
    }

    @Test
    public void batchDataGivesEachTidItsOpenBatch() throws Exception {
        // One close on T1 moves its open batch number from 1 to 2, while T2, never closed, stays
        // at 1.
        batchService.closeBatch(new BatchCloseRequest("T1", Collections.singleton(BATCH)));

        assertEquals(List.of(new TerminalBatchInfo("T1", List.of(new BatchInfo(BATCH, "2"))),
                new TerminalBatchInfo("T2", List.of(new BatchInfo(BATCH, "1")))), batchService.getBatchData());
    }

    @Test
    public void printReportAnswersPrinterStatusForKnownTid() throws Exception {
        // For a known TID the result is the printer status, 0 before any status is set. The
        // one-argument ReportParameters constructor is accepted too.
        assertEquals(0, batchService.printReport(new ReportParameters("T2", ReportParameters.REPORT_TYPE_FULL)));
        terminal.setPrinterStatus(4);
        assertEquals(4, batchService.printReport(new ReportParameters("T2")));
        // The unknown TID gives 1 even though the printer status is now 4, so the TID is checked
        // before the printer.
        assertEquals(1, batchService.printReport(new ReportParameters("T9")));
    }
}
