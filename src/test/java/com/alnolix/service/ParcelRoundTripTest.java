/*
 * Checks that the payment, batch, card-reading and APDU parcelable types come back equal after
 * being written to a Parcel and read back through their CREATOR. copy does the write, rewind and
 * read cycle, and assertRoundTrip compares the copy with the original through equals. Android's
 * Bundle does not override equals, so objects that carry an extras bundle are checked differently.
 * Their bundle entries are read by key, and the other fields are compared either by putting the
 * original bundle back on the copy or by comparing getters one by one. One test method covers
 * every type in turn.
 */
package com.alnolix.service;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.android.device.common.apdu.ApduHeader;
import com.alnolix.android.device.common.apdu.ApduRequest;
import com.alnolix.card.reading.api.CardReadData;
import com.alnolix.card.reading.api.CardReadParameters;
import com.alnolix.card.reading.api.CardReadResult;
import com.alnolix.service.batch.BatchCloseRequest;
import com.alnolix.service.batch.BatchCloseResult;
import com.alnolix.service.batch.BatchInfo;
import com.alnolix.service.batch.ReportParameters;
import com.alnolix.service.batch.TerminalBatchInfo;
import com.alnolix.service.customaction.CustomDataContentEcr;
import com.alnolix.service.payment.PaymentData;
import com.alnolix.service.payment.TidInfo;
import com.alnolix.service.payment.TransactionRequest;
import com.alnolix.service.totals.TotalsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    /**
     * Flags 0 writes the object without PARCELABLE_WRITE_RETURN_VALUE. The result is a new
     * instance built only from the parcel bytes.
     */
    private static <T> T copy(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Writing leaves the position at the end of the data. Without rewinding, the creator
            // would read from there and get nothing.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Recycling in finally returns the parcel to the pool even when the creator throws.
            parcel.recycle();
        }
    }

    /**
     * This relies on each type overriding equals. The copy is always a different instance, so
     * identity equality would fail.
     */
    private static <T extends Parcelable> void assertRoundTrip(T value, Parcelable.Creator<T> creator) {
        assertEquals(value, copy(value, creator));
    }

    @Test
    public void parcelablesSurviveRoundTrip() {
        // The same list is attached to both BatchCloseResult and PaymentData, so nested parcelable
        // lists are written and read back inside both.
        List<CustomDataContentEcr> data = List.of(new CustomDataContentEcr("slip", "A1"));
        assertRoundTrip(new TidInfo("T1"), TidInfo.CREATOR);
        // The second BatchInfo comes from the no-argument constructor, so default field values
        // must survive the trip as well.
        assertRoundTrip(new TerminalBatchInfo("T1", List.of(new BatchInfo("X", "7", 1), new BatchInfo())),
                TerminalBatchInfo.CREATOR);
        assertRoundTrip(new BatchCloseRequest("T1", Set.of("X", "Y")), BatchCloseRequest.CREATOR);
        assertRoundTrip(new ReportParameters("T1", ReportParameters.REPORT_TYPE_FULL), ReportParameters.CREATOR);

        // The per-batch codes are 0 for X and 3 for Y. The data and totals are set after
        // construction, so fields filled by setters must be written too.
        BatchCloseResult closeResult = new BatchCloseResult("T1", Map.of("X", 0, "Y", 3));
        closeResult.setData(data);
        closeResult.setTotals(List.of(new TotalsResult("X", 2, new BigDecimal("10.50"))));
        assertRoundTrip(closeResult, BatchCloseResult.CREATOR);

        PaymentData paymentData = new PaymentData();
        paymentData.setTid("T1");
        paymentData.setCurrency(Currency.getInstance("EUR"));
        paymentData.setAmount(new BigDecimal("1.00"));
        paymentData.getExtras().putString("rn", "12");
        paymentData.setData(data);
        paymentData.setAmountOther(BigDecimal.ONE);
        // The extras are checked by key here because Bundle equality is by reference.
        PaymentData paymentCopy = copy(paymentData, PaymentData.CREATOR);
        assertEquals("12", paymentCopy.getExtras().getString("rn"));
        // Putting the original bundle on the copy lets equals compare every other field without
        // tripping over the bundle.
        paymentCopy.setExtras(paymentData.getExtras());
        assertEquals(paymentData, paymentCopy);

        CardReadParameters parameters = new CardReadParameters();
        parameters.setTimeout(5);
        parameters.setCardDataTypes(Set.of("A", "B"));
        assertRoundTrip(parameters, CardReadParameters.CREATOR);
        CardReadData cardData = new CardReadData();
        cardData.setType("A");
        // The assertion at 88 passes only if CardReadData compares its byte content by value, not
        // by array reference.
        cardData.setContent(new byte[]{1, 2});
        CardReadResult result = new CardReadResult();
        result.setCardData(List.of(cardData));
        assertRoundTrip(result, CardReadResult.CREATOR);

        TransactionRequest request = new TransactionRequest();
        request.setAction("PURCHASE");
        request.setAmount(new BigDecimal("100.00"));
        request.setCurrency(Currency.getInstance("EUR"));
        request.setTid("T1");
        // TransactionRequest is checked getter by getter. Wrapping the values in List.of gives one
        // assertion with an element-wise diff.
        TransactionRequest requestCopy = copy(request, TransactionRequest.CREATOR);
        assertEquals(List.of("PURCHASE", new BigDecimal("100.00"), Currency.getInstance("EUR"), "T1"),
                List.of(requestCopy.getAction(), requestCopy.getAmount(), requestCopy.getCurrency(), requestCopy.getTid()));
        // The extra is added after the first copy, so this second copy checks that bundle contents
        // written later are carried across.
        request.getExtras().putInt("k", 4);
        assertEquals(4, copy(request, TransactionRequest.CREATOR).getExtras().getInt("k"));

        ApduHeader header = new ApduHeader();
        // 0xA4 does not fit a signed byte, so the cast gives -92, and that negative value must
        // come back unchanged.
        header.setIns((byte) 0xA4);
        ApduRequest apdu = new ApduRequest();
        apdu.setHeader(header);
        apdu.setData(new byte[]{1, 2});
        assertRoundTrip(apdu, ApduRequest.CREATOR);
        // The hash codes must agree along with equals, so hashCode must also be computed from
        // array content.
        assertEquals(apdu.hashCode(), copy(apdu, ApduRequest.CREATOR).hashCode());
    }
}
