/*
 * Sends calls to AIDL-style service interfaces through RemoteBinder wrapped around Stub instances
 * and checks two proxy rules. First, null arguments and null results cross the binder as null.
 * Second, when the binder does not handle a call, the proxy falls back to the Stub's default
 * implementation. Only the first non-null setDefaultImpl is accepted. Each service stub adds what
 * it receives to the received list, which is checked once at the end of the first test.
 */
package com.alnolix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;

import com.alnolix.android.device.printer.api.Printer;
import com.alnolix.service.batch.BatchCloseRequest;
import com.alnolix.service.batch.BatchService;
import com.alnolix.service.batch.OnBatchCloseResultListener;
import com.alnolix.service.batch.ReportParameters;
import com.alnolix.service.batch.TerminalBatchInfo;
import com.alnolix.service.payment.OnTransactionResultListener;
import com.alnolix.service.payment.PaymentData;
import com.alnolix.service.payment.PaymentService;
import com.alnolix.service.payment.TidInfo;
import com.alnolix.service.payment.TransactionRequest;
import com.alnolix.terminal.RemoteBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyRulesTest {

    /** What the remote side received, in call order. */
    private final List<Object> received = new ArrayList<>();
    /**
     * getBatchData reads this field at call time, so changing it between proxy calls changes what
     * the proxy returns.
     */
    private List<TerminalBatchInfo> batchData;

    @Test
    public void nullArgumentsAndResultsCrossAsNull() throws Exception {
        PaymentService payment = PaymentService.Stub.asInterface(new RemoteBinder(new PaymentService.Stub() {
            @Override
            public List<TidInfo> getTids() {
                return null;
            }

            @Override
            public void addOnTransactionResultListener(OnTransactionResultListener listener) {
                // A Default listener object is passed in, yet the final assertion expects null to
                // be recorded here.
                received.add(listener);
            }

            @Override
            public int pay(TransactionRequest request) {
                received.add(request);
                return 5;
            }
        }));
        assertNull(payment.getTids());
        payment.addOnTransactionResultListener(new OnTransactionResultListener.Default());
        // The int result still comes back even though the request argument crossed as null.
        assertEquals(5, payment.pay(null));

        // This calls the listener through its own proxy, so a null PaymentData also crosses in the
        // callback direction.
        OnTransactionResultListener.Stub.asInterface(new RemoteBinder(new OnTransactionResultListener.Stub() {
            @Override
            public void onComplete(int resultCode, PaymentData paymentData) {
                received.add(paymentData);
            }
        })).onComplete(0, null);

        BatchService batch = BatchService.Stub.asInterface(new RemoteBinder(new BatchService.Stub() {
            @Override
            public int closeBatch(BatchCloseRequest request) {
                received.add(request);
                return 2;
            }

            @Override
            public void addBatchCloseListener(OnBatchCloseResultListener listener) {
                received.add(listener);
            }

            @Override
            public void removeBatchCloseListener(OnBatchCloseResultListener listener) {
            }

            @Override
            public List<TerminalBatchInfo> getBatchData() {
                return batchData;
            }

            @Override
            public int printReport(ReportParameters parameters) {
                received.add(parameters);
                return 3;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        }));
        assertEquals(2, batch.closeBatch(null));
        batch.addBatchCloseListener(new OnBatchCloseResultListener.Default());
        assertEquals(3, batch.printReport(null));
        // The first call returns null and the second returns an empty list. Together they show
        // that a null list and an empty list stay distinct across the binder.
        assertNull(batch.getBatchData());
        batchData = Collections.emptyList();
        assertEquals(Collections.emptyList(), batch.getBatchData());
        // Every null argument reached the service as null, Default listeners included.
        assertEquals(Collections.nCopies(6, null), received);
    }

    @Test
    public void unknownTransactionsFallBackToFirstDefaultImplementation() throws Exception {
        // A bare binder has no handler for the interface's codes, so its transact answers false.
        Printer printer = Printer.Stub.asInterface(new RemoteBinder(new Binder()));
        // Both proxies are created before any default is set. The default is looked up at call
        // time, which lets the assertions at 234 and 237 see impls installed afterwards.
        PaymentService payment = PaymentService.Stub.asInterface(new RemoteBinder(new Binder()));
        // Passing null installs nothing and returns false.
        assertFalse(Printer.Stub.setDefaultImpl(null));
        assertTrue(Printer.Stub.setDefaultImpl(new Printer.Default() {
            @Override
            public int getStatus() {
                return 9;
            }
        }));
        // A second non-null impl is refused, so getStatus still answers 9 from the first one.
        assertFalse(Printer.Stub.setDefaultImpl(new Printer.Default()));
        assertEquals(9, printer.getStatus());

        // The Default implementation answers null for the list and 0 for the int, which are the
        // values the fallback returns at 237 and 238.
        PaymentService.Stub.setDefaultImpl(new PaymentService.Default());
        assertNull(payment.getTids());
        assertEquals(0, payment.pay(new TransactionRequest()));
    }
}
