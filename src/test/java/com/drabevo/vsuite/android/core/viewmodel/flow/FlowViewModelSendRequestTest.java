/*
 * Drives FlowViewModel.sendRequest against an in-process BackendServer on a free loopback port,
 * with api_base_url pointed at it before the view model is built. Each test gets a fresh server
 * and a one-step SEND_REQUEST flow to the transaction resource, whose success binding compares
 * response.responseCode with 000. One test checks a successful round trip and that the binding
 * alone decides isResponseSuccessful. The other sends a refused request and a request to a stopped
 * backend through handleRequestException and checks the messages each leaves in the response.
 */
package com.drabevo.vsuite.android.core.viewmodel.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.preference.PreferenceManager;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.model.dao.UserDao;
import com.drabevo.vsuite.android.core.model.entity.User;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.util.Util;
import com.drabevo.vsuite.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

/**
 * sendRequest with simulation off, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowViewModelSendRequestTest {

    private BackendServer server;
    private FlowViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // commit writes the setting synchronously, so it is stored before the view model below is
        // created.
        PreferenceManager.getDefaultSharedPreferences(CoreApplication.context()).edit()
                .putString("api_base_url", server.getBaseUrl()).commit();
        User user = new User();
        user.setId("1");
        user.setMsisdn("263771000001");
        IocUtil.inject(UserDao.class).replace(user);
        viewModel = new FlowViewModel();
        viewModel.setFlow(Util.fromJson("{\"steps\":[{\"type\":\"SEND_REQUEST\",\"sendRequest\":{\"resource\":\"transaction\","
                + "\"successBinding\":{\"path\":\"response.responseCode\",\"value\":\"000\"}}}]}", Flow.class));
        viewModel.getRequest().put("msisdn", "263771000001");
        viewModel.getRequest().put("participantId", "P1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendRequestAnswersTheBackendsTransactionAndTheSuccessBindingDecides() {
        viewModel.getRequest().put("type", "DEPOSIT");
        viewModel.getRequest().put("amount", 25);

        LinkedHashMap response = viewModel.sendRequest();

        assertEquals("000", response.get("responseCode"));
        assertEquals("DEPOSIT", response.get("type"));
        // The test put no reference, and the backend only echoes posted fields plus created,
        // responseCode and responseDescription, so a matching reference means sendRequest added
        // one and sent it; currencyCode likewise came in the posted request.
        assertEquals(viewModel.getRequest().get("reference"), response.get("reference"));
        assertEquals("USD", response.get("currencyCode"));
        assertTrue(viewModel.isResponseSuccessful());

        // Changes the binding in place to expect 001 while the backend still answers 000, so
        // success turns false though the response code is unchanged.
        viewModel.getCurrentStep().getSendRequest().getSuccessBinding().setValue("001");
        viewModel.sendRequest();
        assertEquals("000", viewModel.getResponse().get("responseCode"));
        assertFalse(viewModel.isResponseSuccessful());
    }

    @Test
    public void refusedOrFailedRequestGoesThroughHandleRequestException() {
        try {
            viewModel.sendRequest();
            fail("a request without an amount is refused");
        } catch (RuntimeException e) {
            viewModel.handleRequestException(e);
        }
        // With no amount the backend answers 400, and its description and errorDisplay reach the
        // response as errorMessage and displayMessage.
        assertEquals("Request to transaction has no amount", viewModel.getResponse().get("errorMessage"));
        assertEquals("Please enter an amount.", viewModel.getResponse().get("displayMessage"));
        assertFalse(viewModel.isResponseSuccessful());

        // With the server stopped the amount is now present but nothing answers, so only the
        // generic display message is expected.
        server.stop();
        viewModel.getRequest().put("amount", 25);
        try {
            viewModel.sendRequest();
            fail("no backend answers");
        } catch (RuntimeException e) {
            viewModel.handleRequestException(e);
        }
        assertEquals("Something went wrong. Please try again.", viewModel.getResponse().get("displayMessage"));
    }
}
