package com.drabevo.vsuite.android.core.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.util.ListUtil;
import com.drabevo.vsuite.android.core.util.ReflectionUtil;
import com.drabevo.vsuite.android.core.viewmodel.flow.FlowViewModel;
import com.drabevo.vsuite.flow.model.flow.Button;
import com.drabevo.vsuite.flow.model.flow.Field;
import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.model.flow.Form;
import com.drabevo.vsuite.flow.model.flow.Option;
import com.drabevo.vsuite.flow.model.flow.Step;
import com.drabevo.vsuite.flow.model.menu.MenuItem;
import com.drabevo.vsuite.flow.util.Util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The app's screen. With a flow in its intent (EXTRA_FLOW, as JSON) it runs the flow and shows
 * each form as the view model reaches it; otherwise it shows a menu (EXTRA_MENU, else the root
 * menu) whose items open their items, run their flow or start the activity they name.
 */
public class FlowActivity extends Activity {

    public static final String EXTRA_FLOW = "flow";
    public static final String EXTRA_MENU = "menu";

    /**
     * Lets this screen reach the root menu, which FlowViewModel keeps to its subclasses.
     */
    private static class ScreenViewModel extends FlowViewModel {
        MenuItem rootMenuItem() {
            return getRootMenuItem();
        }
    }

    private final ScreenViewModel viewModel = new ScreenViewModel();

    /**
     * The inputs of the form shown, by the binding path they are written to on the way forward.
     */
    private final Map<String, Supplier<Object>> inputs = new LinkedHashMap<>();

    /**
     * Set whenever a step comes to the screen, so that back can tell whether it brought one.
     */
    private boolean stepShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Integer customActionBar = CoreApplication.getInstance().getCustomActionBar();
        ActionBar actionBar = getActionBar();
        if (customActionBar != null && actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(customActionBar);
        }
        String flow = getIntent().getStringExtra(EXTRA_FLOW);
        if (flow == null) {
            String menu = getIntent().getStringExtra(EXTRA_MENU);
            showMenu(menu != null ? Util.fromJson(menu, MenuItem.class) : viewModel.rootMenuItem());
            return;
        }
        viewModel.setFlow(Util.fromJson(flow, Flow.class));
        setTitle(viewModel.getFlow().getTitle());
        // Step changes may come from other threads (a card payment's result); they are shown on
        // the main thread.
        viewModel.setOnStepChangedHandler(() -> runOnUiThread(this::showStep));
        viewModel.setOnEndFlowHandler(() -> runOnUiThread(this::finish));
        viewModel.startFlow();
    }

    private void showMenu(MenuItem menu) {
        setTitle(menu.getTitle());
        LinearLayout layout = newLayout();
        for (MenuItem item : menu.getItems()) {
            layout.addView(newButton(item.getTitle(), v -> open(item)));
        }
        setContentView(layout);
    }

    private void open(MenuItem item) {
        if (!ListUtil.isEmpty(item.getItems())) {
            startActivity(new Intent(this, getClass()).putExtra(EXTRA_MENU, Util.toJson(item)));
        } else if (item.getFlow() != null) {
            startActivity(new Intent(this, getClass()).putExtra(EXTRA_FLOW, Util.toJson(item.getFlow())));
        } else {
            startActivity(new Intent(this, CoreApplication.getManifestActivity(item.getActivity())));
        }
    }

    /**
     * A SEND_REQUEST step shows progress while the request runs in the background; a form shows
     * its fields and buttons, and a CAPTURE_EXTERNAL form starts its capture in the background.
     */
    private void showStep() {
        Step step = viewModel.getCurrentStep();
        inputs.clear();
        stepShown = true;
        if (step.is("SEND_REQUEST")) {
            setContentView(new ProgressBar(this));
            AsyncTask.THREAD_POOL_EXECUTOR.execute(this::sendRequest);
            return;
        }
        Form form = step.getForm();
        LinearLayout layout = newLayout();
        for (Field field : form.getFields()) {
            addField(layout, field, form);
        }
        for (Button button : form.getButtons()) {
            layout.addView(newButton(button.getLabel(), v -> onButton(button)));
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
        if (form.is("CAPTURE_EXTERNAL")) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(this::captureExternal);
        }
    }

    /**
     * The label, then the options to choose from, an input, or (read-only, unbound or on a
     * result) the value as text. The value is the field's own, else its binding's (a map's entries
     * one a line where the field iterates them), else the placeholder. A PIN form's input starts
     * empty.
     */
    private void addField(LinearLayout layout, Field field, Form form) {
        if (!TextUtils.isEmpty(field.getLabel())) {
            layout.addView(newText(field.getLabel()));
        }
        if (field.getOptionsBinding() != null) {
            RadioGroup group = new RadioGroup(this);
            for (Option option : viewModel.getOptionsBindingValue(field.getOptionsBinding())) {
                RadioButton radioButton = new RadioButton(this);
                radioButton.setText(option.getPrompt());
                radioButton.setTag(option.getValue());
                group.addView(radioButton);
            }
            layout.addView(group);
            inputs.put(field.getBinding().getPath(), () -> {
                View checked = group.findViewById(group.getCheckedRadioButtonId());
                return checked != null ? checked.getTag() : null;
            });
            return;
        }
        Object value = field.getValue() != null ? field.getValue() : viewModel.getBindingValue(field.getBinding());
        if (field.isIterateBindingChildren() && value instanceof Map) {
            StringBuilder lines = new StringBuilder();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                lines.append(lines.length() > 0 ? "\n" : "").append(entry.getKey()).append(": ").append(entry.getValue());
            }
            value = lines;
        }
        if (field.isReadOnly() || field.getBinding() == null || form.is("RESULT")) {
            TextView textView = newText(value != null ? value.toString() : field.getPlaceHolder());
            textView.setMaxLines(field.getMaxLines());
            layout.addView(textView);
            return;
        }
        EditText editText = new EditText(this);
        editText.setHint(field.getPlaceHolder());
        editText.setMaxLines(field.getMaxLines());
        if (form.is("PIN")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        if (value != null && !form.is("PIN")) {
            editText.setText(value.toString());
        }
        layout.addView(editText);
        inputs.put(field.getBinding().getPath(), () -> editText.getText().toString());
    }

    private void onButton(Button button) {
        if (button.isAndroidBack()) {
            onBackPressed();
        } else if (button.isExit()) {
            viewModel.endFlow();
        } else if (Button.PRINT_RECEIPT_CUSTOMER.equals(button.getAction())
                || Button.PRINT_RECEIPT_AGENT.equals(button.getAction())) {
            try {
                viewModel.printReceipt();
            } catch (IOException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            forward();
        }
    }

    /**
     * Writes the inputs given to their binding paths (a PIN form's encrypted) and moves on; a
     * CAPTURE_EXTERNAL form moves on only once a card is captured.
     */
    private void forward() {
        Form form = viewModel.getCurrentStep().getForm();
        for (Map.Entry<String, Supplier<Object>> input : inputs.entrySet()) {
            Object value = input.getValue().get();
            if (value == null || "".equals(value)) {
                continue;
            }
            if (form.is("PIN")) {
                viewModel.bindEncryptedPinData(value.toString(), input.getKey());
            } else {
                ReflectionUtil.setFieldValue(viewModel, input.getKey(), value);
            }
        }
        if (!form.is("CAPTURE_EXTERNAL") || viewModel.validateCaptureExternal()) {
            goToNextStep();
        }
    }

    private void goToNextStep() {
        if (!viewModel.goToNextStep()) {
            viewModel.endFlow();
        }
    }

    /**
     * Runs in the background. The payment app moves the flow on itself once a card payment
     * completes.
     */
    private void captureExternal() {
        if (viewModel.isCardPayment()) {
            viewModel.handleCardPayment();
            return;
        }
        viewModel.captureExternal();
        if (viewModel.validateCaptureExternal()) {
            runOnUiThread(this::goToNextStep);
        }
    }

    /**
     * Runs in the background; a failed request shows its display message, and back returns to
     * the step before.
     */
    private void sendRequest() {
        try {
            viewModel.sendRequest();
            runOnUiThread(() -> {
                if (!viewModel.onSendRequestComplete()) {
                    viewModel.endFlow();
                }
            });
        } catch (Exception e) {
            viewModel.handleRequestException(e);
            runOnUiThread(() -> setContentView(newText(String.valueOf(viewModel.getResponse().get("displayMessage")))));
        }
    }

    /**
     * In a flow, back steps back, and ends the flow where it cannot or where it brought no step to
     * the screen (only steps without a screen lay before).
     */
    @Override
    public void onBackPressed() {
        if (viewModel.getFlow() == null) {
            super.onBackPressed();
            return;
        }
        stepShown = false;
        if (!viewModel.goToPreviousStep() || !stepShown) {
            viewModel.endFlow();
        }
    }

    private LinearLayout newLayout() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private TextView newText(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        return textView;
    }

    private android.widget.Button newButton(String text, View.OnClickListener onClickListener) {
        android.widget.Button button = new android.widget.Button(this);
        button.setText(text);
        button.setOnClickListener(onClickListener);
        return button;
    }
}
