/*
 * Builds a one-form result flow for a single processed transaction. The form's enter steps bind
 * the whole response and a success flag, and its fields show the processing time, description and
 * receipt data. Its buttons add customer and agent receipt printing when the response names a
 * receipt template, and Back is always added last.
 */
package com.drabevo.vsuite.android.agency.vas.view_model;

import android.text.format.DateFormat;

import com.drabevo.vsuite.android.core.api.dto.TransactionDto;
import com.drabevo.vsuite.flow.model.flow.FlowBuilder;
import com.drabevo.vsuite.flow.util.Util;

import java.util.Map;

class ResultFormFlow extends FlowBuilder {

    public static final String RECEIPT_TEMPLATE_NAME = "RECEIPT_TEMPLATE_NAME";

    public ResultFormFlow(TransactionDto response) {
        @SuppressWarnings("unchecked")
        Map<String, Object> responseMap = Util.getJacksonObjectMapper().convertValue(response, Map.class);
        title(TransactionLogViewModel.getTransactionDescription(response)).icon("list").steps(
                form().type("RESULT").name("RESULT").onEnterSteps(
                        setViewModelProperties(binding("response", responseMap)),
                        setViewModelProperties(binding("responseSuccessful", "000".equalsIgnoreCase(response.getResponseCode())))
                ).fields(
                        field("Processed At").value(DateFormat.format("yyyy-MM-dd HH:mm:ss", response.getCreated())),
                        field("Response Description").binding(responseBinding("responseDescription")).maxLines(5),
                        field("Receipt Data").binding(responseAddDataBinding("RECEIPT_DATA.additionalData")).maxLines(10).iterateBindingChildren(true)
                )
        );
        if (response.getAdditionalData() != null) {
            String receiptTemplateName = (String) response.getAdditionalData().get(RECEIPT_TEMPLATE_NAME);
            // Without a template name no print buttons are added, and the form offers only Back.
            if (receiptTemplateName != null) {
                findForm("RESULT").buttons(
                        FormBuilder.printReceiptForCustomerButton(receiptTemplateName),
                        FormBuilder.printReceiptForAgentButton(receiptTemplateName)
                );
            }
        }
        findForm("RESULT").buttons(
                button("Back").androidBack(true)
        );
    }
}
