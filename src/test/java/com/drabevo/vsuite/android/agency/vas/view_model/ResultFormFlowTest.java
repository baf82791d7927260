/*
 * Checks the one-step result flow TransactionLogViewModel builds from a TransactionDto. It checks
 * the title, the fields shown and their bindings. The two print buttons must appear only when
 * additionalData holds a receipt template name. The flow is then started in a FlowViewModel, and
 * the fields must bind to the transaction's values. A second build without the template must leave
 * only Back.
 */
package com.drabevo.vsuite.android.agency.vas.view_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabevo.vsuite.android.core.api.dto.TransactionDto;
import com.drabevo.vsuite.android.core.model.dao.UserDao;
import com.drabevo.vsuite.android.core.model.entity.User;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.viewmodel.flow.FlowViewModel;
import com.drabevo.vsuite.flow.model.flow.Button;
import com.drabevo.vsuite.flow.model.flow.Field;
import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.model.flow.Form;
import com.drabevo.vsuite.flow.model.flow.Step;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultFormFlowTest {

    @Test
    public void resultFormShowsTransactionAndPrintButtonsOnlyWithTemplate() {
        TransactionDto transaction = new TransactionDto();
        transaction.setType("DEPOSIT");
        transaction.setResponseCode("000");
        transaction.setResponseDescription("Approved");
        // The expected text at 520 is formatted from the same instant with the same pattern
        // through Android's DateFormat, so the check holds in any time zone.
        transaction.setCreated(new Date(0));
        Map<String, Object> receipt = new LinkedHashMap<>();
        // This inner map is what the Receipt Data field binds to, as checked at 543.
        receipt.put("additionalData", Collections.singletonMap("Amount", "10.00"));
        Map<String, Object> additionalData = new LinkedHashMap<>();
        additionalData.put(ResultFormFlow.RECEIPT_TEMPLATE_NAME, "deposit");
        additionalData.put("RECEIPT_DATA", receipt);
        transaction.setAdditionalData(additionalData);

        Flow flow = TransactionLogViewModel.createResultFormFlow(transaction);
        // The title is derived from the type DEPOSIT.
        assertEquals("Deposit", flow.getTitle());
        assertEquals(1, flow.getSteps().size());
        Form form = flow.getSteps().get(0).getForm();
        assertTrue(form.is("RESULT"));
        List<Field> fields = form.getFields();
        assertEquals("Processed At", fields.get(0).getLabel());
        assertEquals(android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(0)).toString(), fields.get(0).getValue());
        assertEquals("Response Description", fields.get(1).getLabel());
        assertEquals("Receipt Data", fields.get(2).getLabel());
        // The field iterates its binding's children, so each entry of the bound receipt map is
        // shown.
        assertTrue(fields.get(2).isIterateBindingChildren());
        List<Button> buttons = form.getButtons();
        assertEquals(3, buttons.size());
        assertEquals(Button.PRINT_RECEIPT_CUSTOMER, buttons.get(0).getAction());
        assertEquals(Button.PRINT_RECEIPT_AGENT, buttons.get(1).getAction());
        // Only the agent button's template is asserted.
        assertEquals("deposit", buttons.get(1).getTemplate());
        assertEquals("Back", buttons.get(2).getLabel());
        assertTrue(buttons.get(2).isAndroidBack());

        User user = new User();
        user.setId("1");
        // A stored user is put in place before the FlowViewModel is created and started.
        IocUtil.inject(UserDao.class).replace(user);
        FlowViewModel viewModel = new FlowViewModel();
        // A one-element array lets the lambda store the step it is handed.
        Step[] shownStep = {null};
        // The handler is set before setFlow and startFlow, so the first step change is caught.
        viewModel.setOnStepChangedHandler(() -> shownStep[0] = viewModel.getCurrentStep());
        viewModel.setFlow(flow);
        viewModel.startFlow();
        assertEquals(form, shownStep[0].getForm());
        // The response code "000" counts as a successful response.
        assertTrue(viewModel.isResponseSuccessful());
        assertEquals("Approved", viewModel.getBindingValue(fields.get(1).getBinding()));
        assertEquals(Collections.singletonMap("Amount", "10.00"), viewModel.getBindingValue(fields.get(2).getBinding()));

        // The key is removed from the very map given to the transaction, and the flow is then
        // built again from the same DTO.
        additionalData.remove(ResultFormFlow.RECEIPT_TEMPLATE_NAME);
        List<Button> backOnly = TransactionLogViewModel.createResultFormFlow(transaction).getSteps().get(0).getForm().getButtons();
        assertEquals(1, backOnly.size());
        assertEquals("Back", backOnly.get(0).getLabel());
    }
}
