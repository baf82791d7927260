package com.alnolix.aecr;

import android.os.IBinder;
import android.os.RemoteException;

import com.alnolix.card.reading.api.CardReadErrorCodes;
import com.alnolix.service.payment.OnTransactionResultListener;
import com.alnolix.service.payment.PaymentData;
import com.alnolix.service.payment.PaymentService;
import com.alnolix.service.payment.TidInfo;
import com.alnolix.service.payment.TransactionRequest;
import com.alnolix.terminal.RemoteBinder;
import com.alnolix.terminal.Terminal;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the payment service of the payment application com.alnolix.aecr: pays with the
 * card presented to the terminal and adds each payment to the open batch of its TID.
 */
public class PaymentStandIn extends PaymentService.Stub {

    private final Terminal terminal;
    private final BatchStandIn batch;
    private final List<IBinder> listeners = new ArrayList<>();
    private long sequence;

    public PaymentStandIn(Terminal terminal, BatchStandIn batch) {
        this.terminal = terminal;
        this.batch = batch;
    }

    @Override
    public List<TidInfo> getTids() {
        List<TidInfo> tids = new ArrayList<>();
        for (String tid : terminal.getTids()) {
            tids.add(new TidInfo(tid));
        }
        return tids;
    }

    /**
     * A listener that reached the service as null (its asBinder() answered null) is never called.
     */
    @Override
    public void addOnTransactionResultListener(OnTransactionResultListener listener) {
        if (listener != null) {
            listeners.add(listener.asBinder());
        }
    }

    /**
     * Answers BatchStandIn.UNKNOWN_TID for a TID the terminal doesn't have. Otherwise accepts the
     * request (answers 0) and calls every listener across the process boundary with
     * the PaymentData built from it: code 0 with a new reference, the card's payment system
     * (paysys_name), reference number (rn) and receipt number in the batch; or, with no card
     * presented, CardReadErrorCodes.ERROR_TIMEOUT and no reference.
     */
    @Override
    public int pay(TransactionRequest request) throws RemoteException {
        if (!terminal.getTids().contains(request.getTid())) {
            return BatchStandIn.UNKNOWN_TID;
        }
        PaymentData paymentData = new PaymentData(UUID.randomUUID(), request.getAction(), request.getAmount(),
                request.getCurrency());
        paymentData.setTid(request.getTid());
        String pan = terminal.getCard();
        int resultCode = CardReadErrorCodes.ERROR_TIMEOUT;
        if (pan != null) {
            resultCode = 0;
            String reference = String.format("%012d", ++sequence);
            paymentData.setTransactionReference(reference);
            paymentData.getExtras().putString("paysys_name", paymentSystem(pan));
            paymentData.getExtras().putString("rn", reference);
            paymentData.getExtras().putString("receipt_number",
                    String.valueOf(batch.record(request.getTid(), request.getAmount())));
        }
        for (IBinder listener : new ArrayList<>(listeners)) {
            OnTransactionResultListener.Stub.asInterface(new RemoteBinder(listener)).onComplete(resultCode, paymentData);
        }
        return 0;
    }

    /**
     * The card scheme told by the PAN's first digit.
     */
    private static String paymentSystem(String pan) {
        switch (pan.charAt(0)) {
            case '3':
                return "AMEX";
            case '4':
                return "VISA";
            case '5':
                return "MASTERCARD";
            default:
                return "OTHER";
        }
    }
}
