/*
 * Drives CoreApplication's card reader against a Terminal installed under Robolectric and collects
 * every answer in answers. read builds the parameters from the types asked and passes a listener
 * stub that adds either the data read or an "error <code>" string. The test first reads two forms
 * of the PAN from an inserted card, then asks for a token and, with the card removed, for the
 * clear PAN, expecting one error for each.
 */
package com.alnolix.card.reading.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;
import android.os.Looper;

import com.alnolix.terminal.Terminal;
import com.drabevo.vsuite.android.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    /** Records what the reader answers: the data read, or "error <code>". */
    private final List<Object> answers = new ArrayList<>();

    private void read(String... types) throws Exception {
        CardReadParameters parameters = new CardReadParameters();
        // A HashSet, so a repeated type is asked only once and the order the types were given in
        // is not kept.
        parameters.setCardDataTypes(new HashSet<>(Arrays.asList(types)));
        // The assertions straight after read count on these callbacks having already run by the
        // time readCard returns, since nothing idles the looper in between.
        CoreApplication.getInstance().getCardReader().readCard(parameters, new OnCardReadResultListener.Stub() {
            @Override
            public void onCompleted(CardReadResult result) {
                answers.addAll(result.getCardData());
            }

            @Override
            public void onError(int errorCode) {
                answers.add("error " + errorCode);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        });
    }

    @Test
    public void readsEachTypeAskedOrAnswersError() throws Exception {
        String pan = "5500000000000004";
        Terminal terminal = Terminal.install(CoreApplication.getInstance());
        terminal.setCard(pan);
        // Runs anything setCard queued on the main looper, so the card is in place before the
        // first read.
        shadowOf(Looper.getMainLooper()).idle();

        read(CardReadPermission.READ_PAN_CLEAR, CardReadPermission.READ_PAN_SHA256);
        assertEquals(2, answers.size());
        for (Object answer : answers) {
            CardReadData data = (CardReadData) answer;
            byte[] clear = pan.getBytes(StandardCharsets.US_ASCII);
            // For READ_PAN_CLEAR the content is the PAN's ASCII bytes; for the other type it is
            // the SHA-256 digest of those same bytes, which holds whichever order the two answers
            // arrive in.
            assertArrayEquals(data.getType().equals(CardReadPermission.READ_PAN_CLEAR) ? clear
                    : MessageDigest.getInstance("SHA-256").digest(clear), data.getContent());
        }

        answers.clear();
        read(CardReadPermission.READ_PAN_CLEAR, CardReadPermission.READ_TOKEN);
        terminal.setCard(null);
        read(CardReadPermission.READ_PAN_CLEAR);
        // Exactly two entries in this order: the token request gives ERROR_CARD_DATA_NOT_AVAILABLE
        // and no clear PAN, then the read with no card gives ERROR_TIMEOUT.
        assertEquals(Arrays.asList("error " + CardReadErrorCodes.ERROR_CARD_DATA_NOT_AVAILABLE,
                "error " + CardReadErrorCodes.ERROR_TIMEOUT), answers);
    }
}
