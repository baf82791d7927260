/*
 * Tests TransactionLogViewModel against a local BackendServer that is seeded before each test.
 * refresh replaces the cached transactions with the backend's list, and load publishes the cache.
 * getTransactions filters by search text and date once the debounce lets a search through. Two
 * static helpers label transactions and decide which ones count as debits. The shown helper idles
 * the main looper, blocks for the first list the view model emits, and renders that list as
 * descriptions.
 */
package com.drabevo.vsuite.android.agency.vas.view_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.drabevo.vsuite.android.agency.vas.model.dao.TransactionDao;
import com.drabevo.vsuite.android.agency.vas.model.entity.Transaction;
import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.api.GenericApiImpl;
import com.drabevo.vsuite.android.core.api.dto.TransactionDto;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The transaction log against the backend stand-in: refresh, load, filtering and labels.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionLogViewModelTest {

    /**
     * The server is started in setUp and stopped in tearDown for each test.
     */
    private BackendServer server;
    /**
     * Holds each backend response in post order. The created value of the second response drives
     * the date filter test.
     */
    private final List<LinkedHashMap> posted = new LinkedList<>();

    /**
     * Records a deposit, a bill payment and a withdrawal, in that order and a few ms apart, all
     * for participant P1.
     */
    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(CoreApplication.context()).edit()
                .putString("api_base_url", server.getBaseUrl()).commit();
        // Each row gives a type, an extendedType and a payee. Null entries are put into the
        // request as null values.
        for (String[] transaction : new String[][]{{"DEPOSIT", null, null}, {"PAYMENT", "BILL", "Power Co"}, {"WITHDRAWAL", null, null}}) {
            LinkedHashMap<String, Object> request = new LinkedHashMap<>();
            request.put("participantId", "P1");
            request.put("amount", 10);
            request.put("type", transaction[0]);
            request.put("extendedType", transaction[1]);
            request.put("payee", transaction[2]);
            posted.add(new GenericApiImpl().sendRequest(request, "transaction"));
            // A 5 ms gap gives each transaction its own created time, so the newest-first order
            // and the date cut-off do not tie.
            Thread.sleep(5);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The list the view model shows once the debounce lets the current search through.
     */
    private static String shown(TransactionLogViewModel viewModel) {
        // Idling runs pending main-looper tasks before the test blocks on the stream.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> result = new LinkedList<>();
        // The timeout makes a stream that never emits fail after 5 seconds instead of hanging.
        // first takes only the first list emitted.
        for (TransactionDto transaction : viewModel.getTransactions().timeout(5, TimeUnit.SECONDS).toBlocking().first()) {
            result.add(TransactionLogViewModel.getTransactionDescription(transaction));
        }
        return result.toString();
    }

    private static TransactionDto transaction(String type, String extendedType, String payee, String messageType) {
        TransactionDto transaction = new TransactionDto();
        transaction.setType(type);
        transaction.setExtendedType(extendedType);
        transaction.setPayee(payee);
        transaction.setMessageType(messageType);
        return transaction;
    }

    @Test
    public void refreshReplacesTheCacheWithTheBackendsListAndPublishesIt() {
        TransactionDao transactionDao = IocUtil.inject(TransactionDao.class);
        // A stale row with id P0 is cached first. After refresh the count is 3, so refresh
        // replaces the cache rather than adding to it.
        Transaction stale = new Transaction();
        stale.setId("P0");
        stale.setData("{}");
        transactionDao.replace(stale);
        TransactionLogViewModel viewModel = new TransactionLogViewModel();

        viewModel.refresh();

        assertEquals(3, transactionDao.get().size());
        // The newest transaction, the withdrawal, is listed first.
        assertEquals("[Withdrawal, Bill Payment: Power Co, Deposit]", shown(viewModel));
    }

    @Test
    public void loadPublishesEveryCachedTransaction() {
        // The first view model fills the cache. The second only calls load, so its list comes from
        // the cache alone.
        new TransactionLogViewModel().refresh();
        TransactionLogViewModel viewModel = new TransactionLogViewModel();

        viewModel.load();

        assertEquals("[Withdrawal, Bill Payment: Power Co, Deposit]", shown(viewModel));
    }

    @Test
    public void getTransactionsFiltersBySearchAndDateAfterTheDebounce() {
        TransactionLogViewModel viewModel = new TransactionLogViewModel();
        viewModel.refresh();

        // The mixed-case "bILL" still matches "Bill Payment", so the search ignores case.
        viewModel.setSearch("bILL");
        long start = System.currentTimeMillis();
        assertEquals("[Bill Payment: Power Co]", shown(viewModel));
        // shown blocked for at least 500 ms, which is how long the debounce held the search back.
        assertTrue(System.currentTimeMillis() - start >= 500);
        // APPROVED, the name of "000", is in no description.
        viewModel.setSearch("appro");
        // All three transactions match even though none of their descriptions contains "appro", so
        // the search looks at more than the text shown.
        assertEquals("[Withdrawal, Bill Payment: Power Co, Deposit]", shown(viewModel));
        viewModel.setSearch("refused");
        assertEquals("[]", shown(viewModel));

        // An empty search clears the text filter. The date is the bill payment's own created time,
        // and both it and the earlier deposit remain, so the date filter keeps transactions
        // created at or before that instant.
        viewModel.setSearch("");
        viewModel.setDate(new Date((Long) posted.get(1).get("created")));
        assertEquals("[Bill Payment: Power Co, Deposit]", shown(viewModel));
    }

    @Test
    public void getTransactionDescriptionNamesEachTypeAndExtendedType() {
        // A lowercase type still gets its label, and so does a lowercase extendedType at 686.
        assertEquals("Deposit", TransactionLogViewModel.getTransactionDescription(transaction("deposit", null, null, null)));
        assertEquals("Bill Payment: Power Co", TransactionLogViewModel.getTransactionDescription(transaction("PAYMENT", "bill", "Power Co", null)));
        // PREPAID is labelled Airtime Payment. Any other extendedType gives plain Payment with the
        // payee. With no extendedType or payee the colon is dropped, and a null type gives
        // Unknown.
        assertEquals("Airtime Payment: Net", TransactionLogViewModel.getTransactionDescription(transaction("PAYMENT", "PREPAID", "Net", null)));
        assertEquals("Payment: Shop", TransactionLogViewModel.getTransactionDescription(transaction("PAYMENT", "OTHER", "Shop", null)));
        assertEquals("Payment", TransactionLogViewModel.getTransactionDescription(transaction("PAYMENT", null, null, null)));
        assertEquals("Purchase", TransactionLogViewModel.getTransactionDescription(transaction("PURCHASE", null, null, null)));
        assertEquals("Withdrawal", TransactionLogViewModel.getTransactionDescription(transaction("WITHDRAWAL", null, null, null)));
        assertEquals("Unknown", TransactionLogViewModel.getTransactionDescription(transaction(null, null, null, null)));
    }

    @Test
    public void isDebitTransactionCountsDepositsOnlyWhenReversed() {
        // PAYMENT counts as a debit, and so does ENQUIRY with message type REQUEST. A lowercase
        // "payment" does not, so this check matches types case-sensitively, unlike the labels. A
        // reversal message type, in any case, flips the answer: DEPOSIT becomes a debit and
        // PAYMENT stops being one. A null type is never a debit.
        assertTrue(TransactionLogViewModel.isDebitTransaction(transaction("PAYMENT", null, null, null)));
        assertTrue(TransactionLogViewModel.isDebitTransaction(transaction("ENQUIRY", null, null, "REQUEST")));
        assertFalse(TransactionLogViewModel.isDebitTransaction(transaction("DEPOSIT", null, null, null)));
        assertFalse(TransactionLogViewModel.isDebitTransaction(transaction("payment", null, null, null)));
        assertTrue(TransactionLogViewModel.isDebitTransaction(transaction("DEPOSIT", null, null, "reversal")));
        assertFalse(TransactionLogViewModel.isDebitTransaction(transaction("PAYMENT", null, null, "REVERSAL")));
        assertFalse(TransactionLogViewModel.isDebitTransaction(transaction(null, null, null, null)));
    }
}
