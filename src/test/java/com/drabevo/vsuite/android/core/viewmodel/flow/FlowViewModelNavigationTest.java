/*
 * Walks FlowViewModel through flows parsed from JSON and checks which steps it shows, recording
 * each from the step-changed handler into the shown list. Steps that show nothing, such as
 * property and document setters, and forms that are inactive, simulate-only without simulation or
 * otherwise not due, are run or passed over inside goToNextStep and goToPreviousStep, so in these
 * flows only forms and SEND_REQUEST steps are recorded. Each test stores a user, starts a flow and
 * drives it with next, previous, branch and send-request calls, then asserts the returned
 * booleans, the shown order and the data left behind.
 */
package com.drabevo.vsuite.android.core.viewmodel.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.preference.PreferenceManager;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.model.dao.DocumentDao;
import com.drabevo.vsuite.android.core.model.dao.UserDao;
import com.drabevo.vsuite.android.core.model.entity.Document;
import com.drabevo.vsuite.android.core.model.entity.User;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.ReflectionUtil;
import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.model.flow.Step;
import com.drabevo.vsuite.flow.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowViewModelNavigationTest {

    /**
     * Steps in the order shown: a form by its name, any other step by its type.
     */
    private final List<String> shown = new ArrayList<>();

    @Before
    public void storeUser() {
        User user = new User();
        user.setId("1");
        user.setMsisdn("0712345678");
        IocUtil.inject(UserDao.class).replace(user);
    }

    private static Flow flow(String json) {
        return Util.fromJson(json, Flow.class);
    }

    private static String form(String name) {
        return "{\"type\": \"FORM\", \"form\": {\"name\": \"" + name + "\"}}";
    }

    /** A view model running the flow, recording each shown step: its form name, else its type. */
    private FlowViewModel start(Flow flow) {
        FlowViewModel viewModel = new FlowViewModel();
        // The handler is set before startFlow, so the first step shown is recorded too.
        viewModel.setOnStepChangedHandler(() -> {
            Step step = viewModel.getCurrentStep();
            shown.add(step.getForm() != null ? step.getForm().getName() : step.getType());
        });
        viewModel.setFlow(flow);
        viewModel.startFlow();
        return viewModel;
    }

    @Test
    public void nextAndPreviousSkipBranchAndSetProperties() {
        Document document = new Document();
        document.setId("content://documents/1");
        IocUtil.inject(DocumentDao.class).replace(document);
        FlowViewModel viewModel = start(flow("{\"steps\": ["
                + "{\"type\": \"VIEWMODEL_PROPERTY_SETTER\", \"viewModelPropertySetter\": {\"bindings\": ["
                + "{\"path\": \"paymentInstrument\", \"value\": \"CARD\"},"
                + "{\"path\": \"request.instrument\", \"valueBinding\": {\"path\": \"paymentInstrument\"}}]}},"
                + "{\"type\": \"FORM\", \"form\": {\"name\": \"A\"}, \"onEnterSteps\": [" + form("enter")
                + "], \"onReturnSteps\": [" + form("return") + "]},"
                + "{\"type\": \"FORM\", \"form\": {\"name\": \"inactive\"}, \"active\": false},"
                + "{\"type\": \"FORM\", \"form\": {\"name\": \"simulateOnly\"}, \"simulateOnly\": true},"
                + "{\"type\": \"FORM\", \"form\": {\"name\": \"pin\", \"type\": \"PIN\"}},"
                + form("mobileMoneyForm") + ","
                + "{\"type\": \"DOCUMENT_PROPERTY_SETTER\", \"documentPropertySetter\": {\"status\": {\"value\": \"SIGNED\"}}},"
                + "{\"type\": \"FORM\", \"form\": {\"name\": \"B\"}, \"skipOnReturn\": true},"
                + form("C") + "]}"));
        viewModel.getDocumentUris().put("doc", Uri.parse(document.getId()));
        // Set after startFlow but before the PIN form is reached, so that form is passed over.
        viewModel.includeCapturePin = false;

        // startFlow shows A's on-enter step; the first next reaches A, two more reach B and C past
        // inactive, simulateOnly, pin and mobileMoneyForm, and a fourth returns false at the end.
        assertTrue(viewModel.goToNextStep());
        assertTrue(viewModel.goToNextStep());
        assertTrue(viewModel.goToNextStep());
        assertFalse(viewModel.goToNextStep());
        // Back from C passes B, marked skipOnReturn, into A's on-return step, and back again
        // reaches A.
        assertTrue(viewModel.goToPreviousStep());
        assertTrue(viewModel.goToPreviousStep());
        assertEquals(Arrays.asList("enter", "A", "B", "C", "return", "A"), shown);
        // The valueBinding reads paymentInstrument set by the binding before it, so bindings in a
        // step apply in order.
        assertEquals("CARD", viewModel.getRequest().get("instrument"));
        // The document setter ran on the way to B and set the status without any ownerId binding.
        assertEquals("SIGNED", IocUtil.inject(DocumentDao.class).get(document.getId()).getStatus());

        // A branch comes back to the step it left, without reopening that step's on-enter steps.
        viewModel.branchNewSteps(flow("{\"steps\": [" + form("branch") + "]}").getSteps());
        assertTrue(viewModel.goToNextStep());
        assertEquals(Arrays.asList("branch", "A"), shown.subList(6, 8));

        // A branch from a step without on-enter steps leaves the next step's on-enter steps to open.
        shown.clear();
        viewModel = start(flow("{\"steps\": [" + form("D") + ", {\"type\": \"FORM\", \"form\": {\"name\": \"E\"}, "
                + "\"onEnterSteps\": [" + form("enterE") + "]}]}"));
        viewModel.branchNewSteps(flow("{\"steps\": [" + form("branch") + "]}").getSteps());
        // The first next leaves the branch for D, the second moves on to E, whose on-enter step is
        // shown in its place.
        viewModel.goToNextStep();
        viewModel.goToNextStep();
        assertEquals(Arrays.asList("D", "branch", "D", "enterE"), shown);
    }

    @Test
    public void resultFormRefusesBackWhenSuccessfulAndExitOnBackPressedEndsFlow() {
        // A one-element array lets the lambda record that the flow ended.
        boolean[] ended = {false};
        FlowViewModel viewModel = start(flow("{\"steps\": ["
                + "{\"type\": \"FORM\", \"form\": {\"name\": \"P\", \"exitOnBackPressed\": true}},"
                + "{\"type\": \"FORM\", \"form\": {\"name\": \"R\", \"type\": \"RESULT\"}, \"onEnterSteps\": ["
                + "{\"type\": \"VIEWMODEL_PROPERTY_SETTER\", \"viewModelPropertySetter\": {\"bindings\": ["
                + "{\"path\": \"responseSuccessful\", \"value\": true}]}}]}]}"));
        viewModel.setOnEndFlowHandler(() -> ended[0] = true);
        // R's on-enter setter marks the response successful, so back from the result form is
        // refused and R stays.
        viewModel.goToNextStep();

        assertFalse(viewModel.goToPreviousStep());
        assertEquals("R", viewModel.getCurrentStep().getForm().getName());

        ReflectionUtil.setFieldValue(viewModel, "responseSuccessful", false);
        viewModel.getResponse().put("responseCode", "051");
        // Unsuccessful, back is allowed and the response map is cleared.
        assertTrue(viewModel.goToPreviousStep());
        assertTrue(viewModel.getResponse().isEmpty());
        assertFalse(ended[0]);

        // P has exitOnBackPressed, so back returns false and calls the end-flow handler without a
        // step change.
        assertFalse(viewModel.goToPreviousStep());
        assertTrue(ended[0]);
        assertEquals(Arrays.asList("P", "R", "P"), shown);
    }

    @Test
    public void sendRequestSimulatedBranchesOnSuccessBinding() {
        // The simulate preference makes sendRequest answer locally and lets the simulateOnly form
        // show.
        PreferenceManager.getDefaultSharedPreferences(CoreApplication.getInstance()).edit().putBoolean("simulate", true).commit();
        String success = "\"successBinding\": {\"path\": \"response.responseCode\", \"value\": \"000\"}";
        FlowViewModel viewModel = start(flow("{\"steps\": [" + form("F") + ","
                + "{\"type\": \"SEND_REQUEST\", \"sendRequest\": {\"resource\": \"balance\", " + success + ","
                + "\"simulateResponseBindings\": [{\"path\": \"response.balance\", \"value\": 42}],"
                + "\"successSteps\": [" + form("ok") + "], \"failSteps\": [" + form("failed") + "]}},"
                + "{\"type\": \"SEND_REQUEST\", \"sendRequest\": {\"resource\": \"balance\", " + success + ","
                + "\"simulateResponseBindings\": [{\"path\": \"response.responseCode\", \"value\": \"051\"}],"
                + "\"failSteps\": [" + form("failed") + "]}},"
                + "{\"type\": \"SEND_REQUEST\", \"sendRequest\": {\"resource\": \"balance\"}},"
                + "{\"type\": \"FORM\", \"form\": {\"name\": \"simulated\"}, \"simulateOnly\": true}]}"));
        // The current step is the form F, so sendRequest throws.
        assertThrows(RuntimeException.class, viewModel::sendRequest);

        viewModel.goToNextStep();
        // Simulation gives responseCode 000 and a description, then simulateResponseBindings add
        // balance 42.
        assertEquals("{responseCode=000, responseDescription=Transaction successful, balance=42}",
                viewModel.sendRequest().toString());
        assertTrue(viewModel.isResponseSuccessful());
        // Success moves into successSteps, showing ok.
        assertTrue(viewModel.onSendRequestComplete());
        viewModel.goToNextStep();
        // The binding overwrites responseCode with 051, so the success check fails and failSteps
        // show failed.
        assertEquals("051", viewModel.sendRequest().get("responseCode"));
        assertFalse(viewModel.isResponseSuccessful());
        viewModel.onSendRequestComplete();
        viewModel.goToNextStep();
        // With no successBinding the response is not successful, and with no fail steps the flow
        // goes on to the simulateOnly form.
        viewModel.sendRequest();
        assertFalse(viewModel.isResponseSuccessful());
        viewModel.onSendRequestComplete();
        assertEquals(Arrays.asList("F", "SEND_REQUEST", "ok", "SEND_REQUEST", "failed", "SEND_REQUEST", "simulated"), shown);
    }
}
