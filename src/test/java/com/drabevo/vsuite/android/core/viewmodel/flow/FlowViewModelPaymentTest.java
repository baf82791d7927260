/*
 * Checks under Robolectric that a card payment in a three-form flow keeps the flow on its first
 * form while no card is held, then moves it exactly one form forward once a card is present. The
 * test sets TIDs on the installed terminal and records every amount reported to a transaction
 * listener. It then stores a user, builds and starts the flow, and calls handleCardPayment twice.
 * The assertions read the view model's externalResults through dotted field paths by reflection.
 */
package com.drabevo.vsuite.android.core.viewmodel.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnolix.service.payment.OnTransactionResultListener;
import com.alnolix.service.payment.PaymentData;
import com.alnolix.service.payment.TidInfo;
import com.alnolix.terminal.Terminal;
import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.model.dao.UserDao;
import com.drabevo.vsuite.android.core.model.entity.User;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.ReflectionUtil;
import com.drabevo.vsuite.flow.util.Util;
import com.drabevo.vsuite.flow.model.flow.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowViewModelPaymentTest {

    @Test
    public void cardPaymentWithFirstTidAdvancesWithItsResults() throws Exception {
        Terminal terminal = Terminal.install(CoreApplication.getInstance());
        terminal.setTids("T1", "T2");
        // Runs the work queued on the main looper before getTIDS is read, so the TIDs set just
        // above are seen, in the order T1, T2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(new TidInfo("T1"), new TidInfo("T2")), CoreApplication.getInstance().getTIDS());
        List<BigDecimal> charged = new ArrayList<>();
        CoreApplication.getInstance().getPaymentService().addOnTransactionResultListener(new OnTransactionResultListener.Stub() {
            @Override
            public void onComplete(int resultCode, PaymentData paymentData) {
                // Collects each reported amount, so the listener records both the failed attempt
                // and the paid one, which is why two entries are expected below.
                charged.add(paymentData.getAmount());
            }
        });

        User user = new User();
        user.setId("1");
        user.setMsisdn("0712345678");
        IocUtil.inject(UserDao.class).replace(user);
        FlowViewModel viewModel = new FlowViewModel();
        viewModel.setFlow(Util.fromJson("{\"steps\": [{\"type\": \"FORM\", \"form\": {\"name\": \"pay\"}},"
                + "{\"type\": \"FORM\", \"form\": {\"name\": \"paid\"}}, {\"type\": \"FORM\", \"form\": {\"name\": \"after\"}}]}", Flow.class));
        viewModel.startFlow();
        // The amount goes in as the string 12.5 but the listener sees BigDecimal 12.50;
        // BigDecimal.equals compares scale, so the expected list must hold 12.50, not 12.5.
        viewModel.getRequest().put("amount", "12.5");
        // With no card the payment fails and the flow stays; retried and paid, it moves on once.
        viewModel.handleCardPayment();
        assertEquals("pay", viewModel.getCurrentStep().getForm().getName());
        terminal.setCard("4111111111111111");
        viewModel.handleCardPayment();

        // Only one step forward: after the retry the flow is on paid, not on after.
        assertEquals("paid", viewModel.getCurrentStep().getForm().getName());
        assertEquals(Arrays.asList(new BigDecimal("12.50"), new BigDecimal("12.50")), charged);
        assertNotNull(ReflectionUtil.getFieldValue(viewModel, "externalResults.paymentId"));
        assertEquals("000000000001", ReflectionUtil.getFieldValue(viewModel, "externalResults.rrn"));
        assertEquals("VISA", ReflectionUtil.getFieldValue(viewModel, "externalResults.systemName"));
        assertEquals("000000000001", ReflectionUtil.getFieldValue(viewModel, "externalResults.rn"));
        assertEquals("1", ReflectionUtil.getFieldValue(viewModel, "externalResults.receiptNumber"));
    }
}
