/*
 * Runs the transaction log screen end to end against a local BackendServer. Two transactions are
 * posted, the activity lists them, and typing a search narrows the list. Tapping a row opens the
 * result flow, and its Back button finishes that screen. The await, texts, tap and type helpers
 * come from FlowActivityTest.
 */
package com.drabevo.vsuite.android.agency.vas.view;

import static com.drabevo.vsuite.android.core.view.FlowActivityTest.await;
import static com.drabevo.vsuite.android.core.view.FlowActivityTest.login;
import static com.drabevo.vsuite.android.core.view.FlowActivityTest.tap;
import static com.drabevo.vsuite.android.core.view.FlowActivityTest.texts;
import static com.drabevo.vsuite.android.core.view.FlowActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.drabevo.vsuite.android.core.api.GenericApiImpl;
import com.drabevo.vsuite.android.core.view.FlowActivity;
import com.drabevo.vsuite.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class TransactionLogActivityTest {

    @Test
    public void listsSearchesAndOpensAResult() throws Exception {
        login();
        BackendServer backend = BackendServer.start(0);
        try {
            // commit writes synchronously, so the backend URL is stored before the first request
            // reads it.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("api_base_url", backend.getBaseUrl()).commit();
            for (String type : new String[]{"DEPOSIT", "WITHDRAWAL"}) {
                LinkedHashMap<String, Object> request = new LinkedHashMap<>();
                request.put("type", type);
                request.put("amount", 10);
                request.put("participantId", "P-1");
                new GenericApiImpl().sendRequest(request, "transaction");
            }
            Activity activity = Robolectric.buildActivity(TransactionLogActivity.class).setup().get();
            // The two transactions give three texts, so one text on screen is not a row. It stays,
            // since one row later gives 2.
            await(() -> texts(activity).size() == 3);
            // The withdrawal was posted second but is listed first, so the newest transaction
            // comes first. A row starts with the description, then the response code, each
            // followed by two spaces.
            assertTrue(texts(activity).get(1).startsWith("Withdrawal  000  "));
            // The lowercase "depo" still matches "Deposit".
            type(activity, "depo");
            await(() -> texts(activity).size() == 2);
            tap(activity, "Deposit");

            // The tap started an intent, and that intent is used to build the FlowActivity that
            // shows the result.
            Activity result = Robolectric.buildActivity(FlowActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            assertEquals("Deposit", result.getTitle());
            assertEquals("Transaction successful", texts(result).get(3));
            tap(result, "Back");
            assertTrue(result.isFinishing());
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            backend.stop();
        }
    }
}
