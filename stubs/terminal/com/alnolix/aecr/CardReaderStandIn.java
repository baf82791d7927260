package com.alnolix.aecr;

import android.os.IBinder;
import android.os.RemoteException;

import com.alnolix.card.reading.api.CardReadData;
import com.alnolix.card.reading.api.CardReadErrorCodes;
import com.alnolix.card.reading.api.CardReadParameters;
import com.alnolix.card.reading.api.CardReadPermission;
import com.alnolix.card.reading.api.CardReadResult;
import com.alnolix.card.reading.api.CardReader;
import com.alnolix.card.reading.api.OnCardReadResultListener;
import com.alnolix.terminal.RemoteBinder;
import com.alnolix.terminal.Terminal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the card reading service of the payment application com.alnolix.aecr and the
 * card reader behind it. The card is the PAN the terminal was given; each data type is named by
 * the {@link CardReadPermission} that grants it: the clear PAN, its SHA-256 and SHA-512, and
 * tracks 1 and 2 built from the PAN (name, expiry and discretionary data empty). A token and
 * track 3 are not on the card.
 */
public class CardReaderStandIn extends CardReader.Stub {

    private final Terminal terminal;

    public CardReaderStandIn(Terminal terminal) {
        this.terminal = terminal;
    }

    /**
     * Answers onCompleted with one CardReadData per type asked, onError(ERROR_TIMEOUT) when no
     * card is presented, or onError(ERROR_CARD_DATA_NOT_AVAILABLE) when a type asked can't be
     * read from the card. The listener is called back across the process boundary.
     */
    @Override
    public void readCard(CardReadParameters parameters, OnCardReadResultListener listener) throws RemoteException {
        OnCardReadResultListener remote = OnCardReadResultListener.Stub.asInterface(new RemoteBinder(listener.asBinder()));
        String pan = terminal.getCard();
        if (pan == null) {
            remote.onError(CardReadErrorCodes.ERROR_TIMEOUT);
            return;
        }
        List<CardReadData> cardData = new ArrayList<>();
        for (String type : parameters.getCardDataTypes()) {
            byte[] content = read(pan, type);
            if (content == null) {
                remote.onError(CardReadErrorCodes.ERROR_CARD_DATA_NOT_AVAILABLE);
                return;
            }
            CardReadData data = new CardReadData();
            data.setType(type);
            data.setContent(content);
            cardData.add(data);
        }
        CardReadResult result = new CardReadResult();
        result.setCardData(cardData);
        remote.onCompleted(result);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * The content of one data type, or null when the card doesn't hold it.
     */
    private static byte[] read(String pan, String type) {
        byte[] clear = pan.getBytes(StandardCharsets.US_ASCII);
        switch (type) {
            case CardReadPermission.READ_PAN_CLEAR:
                return clear;
            case CardReadPermission.READ_PAN_SHA256:
                return digest("SHA-256", clear);
            case CardReadPermission.READ_PAN_SHA512:
                return digest("SHA-512", clear);
            case CardReadPermission.READ_TRACK1:
                return ("%B" + pan + "^^?").getBytes(StandardCharsets.US_ASCII);
            case CardReadPermission.READ_TRACK2:
                return (";" + pan + "=?").getBytes(StandardCharsets.US_ASCII);
            default:
                return null;
        }
    }

    private static byte[] digest(String algorithm, byte[] content) {
        try {
            return MessageDigest.getInstance(algorithm).digest(content);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
