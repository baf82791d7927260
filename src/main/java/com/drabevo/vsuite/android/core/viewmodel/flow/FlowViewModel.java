/*
 * Runs a configurable, step-based flow for an Android screen and holds the flow's working data:
 * the request, the response, captured card and payment results, document links and a customer
 * record. The flow's steps live in a StepPointer, and branches into nested step lists (on-enter,
 * on-return, success or fail steps) push the current pointer onto stepPointerStack and pop it
 * again when the nested list runs out. runCurrentStep decides for each step whether to skip it,
 * branch, apply property setters automatically or hand it to the hosting screen through
 * onStepChangedHandler. Bindings name view-model fields by dotted path, read and written through
 * reflection, and optional BeanShell templates format values for display. setFlow must be called
 * before startFlow, because every navigation method reads stepPointer.
 */
package com.drabevo.vsuite.android.core.viewmodel.flow;

import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.databinding.ObservableField;

import bsh.EvalError;
import bsh.Interpreter;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.api.GenericApiImpl;
import com.drabevo.vsuite.android.core.exception.ApiException;
import com.drabevo.vsuite.android.core.model.dao.ApplicationMenuDao;
import com.drabevo.vsuite.android.core.model.dao.CustomerRecordDao;
import com.drabevo.vsuite.android.core.model.dao.DeviceDao;
import com.drabevo.vsuite.android.core.model.dao.DocumentDao;
import com.drabevo.vsuite.android.core.model.dao.FutureKeyDao;
import com.drabevo.vsuite.android.core.model.dao.GenericDao;
import com.drabevo.vsuite.android.core.model.dao.UserDao;
import com.drabevo.vsuite.android.core.model.entity.ApplicationMenu;
import com.drabevo.vsuite.android.core.model.entity.CustomerRecord;
import com.drabevo.vsuite.android.core.model.entity.Document;
import com.drabevo.vsuite.android.core.model.entity.FutureKey;
import com.drabevo.vsuite.android.core.util.CryptoUtil;
import com.drabevo.vsuite.android.core.util.GzipUtil;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.android.core.util.ListUtil;
import com.drabevo.vsuite.android.core.util.LogUtil;
import com.drabevo.vsuite.android.core.util.ReflectionUtil;
import com.drabevo.vsuite.android.core.util.ResourceUtil;
import com.drabevo.vsuite.android.core.util.Util;
import com.drabevo.vsuite.android.core.viewmodel.CoreViewModel;
import com.drabevo.vsuite.flow.model.flow.Binding;
import com.drabevo.vsuite.flow.model.flow.DocumentPropertySetter;
import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.model.flow.Option;
import com.drabevo.vsuite.flow.model.flow.SendRequest;
import com.drabevo.vsuite.flow.model.flow.Step;
import com.drabevo.vsuite.flow.model.menu.MenuItem;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.alnolix.service.payment.OnTransactionResultListener;
import com.alnolix.service.payment.PaymentData;
import com.alnolix.service.payment.PaymentService;
import com.alnolix.service.payment.TidInfo;
import com.alnolix.service.payment.TransactionRequest;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class FlowViewModel extends CoreViewModel {

    /**
     * Direction tokens passed to runCurrentStep, so that a skipped step keeps moving the same way
     * the user was going.
     */
    protected static class FlowDirection {
        protected static final String NEXT = "NEXT";
        protected static final String PREVIOUS = "PREVIOUS";
    }

    /**
     * Cursor into one list of steps. enterSteps and returnSteps mark lists opened from a step's
     * on-enter or on-return steps, and incStepPointer and decStepPointer use these marks to decide
     * where control lands when the list is left.
     */
    private static class StepPointer {
        private int pointer;
        private List<Step> steps = new LinkedList<>();
        private boolean enterSteps;
        private boolean returnSteps;

        public StepPointer(List<Step> steps) {
            this.steps = steps;
        }

        /**
         * Throws if the pointer is outside the list, so callers must keep pointer within
         * 0..size-1.
         */
        public Step getCurrentStep() {
            return getSteps().get(getPointer());
        }

        public int getPointer() {
            return pointer;
        }

        public void setPointer(int pointer) {
            this.pointer = pointer;
        }

        public List<Step> getSteps() {
            return steps;
        }

        public void setSteps(List<Step> steps) {
            this.steps = steps;
        }

        public boolean isEnterSteps() {
            return enterSteps;
        }

        public void setEnterSteps(boolean enterSteps) {
            this.enterSteps = enterSteps;
        }

        public boolean isReturnSteps() {
            return returnSteps;
        }

        public void setReturnSteps(boolean returnSteps) {
            this.returnSteps = returnSteps;
        }
    }

    /**
     * Observable phone number, filled from the stored user when it is not empty; getEncryptedPin
     * also builds the PIN block from it.
     */
    public final ObservableField<String> msisdn = new ObservableField<>();

    String msisdnString;
    private Flow flow;
    /**
     * Keys and values of the results read from the card reader and the payment service;
     * validateCaptureExternal checks the "panMask" key.
     */
    private LinkedHashMap user;
    private DocumentDao documentDao = IocUtil.inject(DocumentDao.class);
    private Map<String, Uri> documentUris = new LinkedHashMap<>();
    private LinkedHashMap externalResults = new LinkedHashMap();
    private LinkedHashMap<String, Object> request = new LinkedHashMap<>();
    private LinkedHashMap<String, Object> response = new LinkedHashMap<>();
    private StepPointer stepPointer;
    /**
     * Parent cursors, last element on top; a cursor is pushed on each branch into nested steps and
     * popped when that nested list is finished or backed out of.
     */
    private List<StepPointer> stepPointerStack = new LinkedList<>();
    /**
     * Set when a finished list of on-enter steps returns to its parent step, so runCurrentStep
     * shows that step instead of opening its on-enter steps again.
     */
    private boolean leavingEnterSteps;
    /**
     * Same guard for going backward: set when a list of on-return steps is left, so the parent
     * step is shown without opening its on-return steps again.
     */
    private boolean leavingReturnSteps;
    /**
     * Copy of the stored customer record as a map, so bindings can reach its values by path such
     * as customerRecord.x.
     */
    private LinkedHashMap<String, Object> customerRecord = new LinkedHashMap();
    private boolean responseSuccessful;
    private DeviceDao deviceDao = IocUtil.inject(DeviceDao.class);
    private FutureKeyDao futureKeyDao = IocUtil.inject(FutureKeyDao.class);
    private UserDao userDao = IocUtil.inject(UserDao.class);
    private GenericDao genericDao = IocUtil.inject(GenericDao.class);
    private CustomerRecordDao customerRecordDao = IocUtil.inject(CustomerRecordDao.class);

    @JsonIgnore
    private Runnable onStepChangedHandler;

    /**
     * Loads the phone number and customer record from local storage at construction;
     * userDao.getSingle() is dereferenced directly, so a stored user must exist.
     */
    public FlowViewModel() {
        String msisdn = userDao.getSingle().getMsisdn();
        if (!TextUtils.isEmpty(msisdn)) {
            this.msisdn.set(msisdn);
        }
        CustomerRecord customerRecord = this.customerRecordDao.getSingle();
        if (customerRecord != null) {
            this.customerRecord.putAll(JsonUtil.toMap(customerRecord));
        }
    }

    /**
     * Replaces every character whose index lies in start..end, both ends inclusive, with X. For
     * example "1234567890123456" with start 6 and end 11 gives "123456XXXXXX3456". A null or empty
     * input is returned unchanged.
     */
    private static String maskCardNumber(String cardNumber, int start, int end) {
        if (TextUtils.isEmpty(cardNumber)) {
            return cardNumber;
        }
        StringBuilder maskedNumber = new StringBuilder();
        for (int i = 0; i < cardNumber.length(); i++) {
            char c = cardNumber.charAt(i);
            if (i >= start && i <= end) {
                maskedNumber.append("X");
            } else {
                maskedNumber.append(c);
            }
        }
        return maskedNumber.toString();
    }

    private static final String TAG = "FlowViewModel";

    /**
     * Runs a script with every field of fieldsSource bound as a script variable under its own
     * name, so a display template can refer to an option's fields directly.
     */
    private <T> T beanShellResultWithFields(String beanShellScript, Object fieldsSource) {
        Map<String, Object> parameters = ReflectionUtil.getAllFieldValues(fieldsSource);
        return beanShellResultWithParams(beanShellScript, parameters);
    }

    /**
     * Runs a script with one variable named value.
     */
    private <T> T beanShellResultWithSingleParam(String beanShellScript, Object paramValue) {
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("value", paramValue);
        return beanShellResultWithParams(beanShellScript, parameters);
    }

    /**
     * Each call uses a fresh interpreter, so no variables carry over between scripts. Setting a
     * variable or evaluating the script can fail, and both failures are logged and give null. The
     * result is cast to T without a check, so a wrong type shows up only where the caller uses it.
     */
    private <T> T beanShellResultWithParams(String beanShellScript, Map<String, Object> parameters) {
        Interpreter interpreter = new Interpreter();
        try {
            if (parameters != null) {
                for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                    interpreter.set(entry.getKey(), entry.getValue());
                }
            }
        } catch (EvalError e) {
            Log.e(TAG, "Error setting parameter on bsh script", e);
            return null;
        }
        try {
            return (T) interpreter.eval(beanShellScript);
        } catch (EvalError e) {
            Log.e(TAG, "Error evaluating bean shell script", e);
            return null;
        }
    }

    /**
     * Pushes the current cursor and starts the given list as on-enter steps, so that when the list
     * ends incStepPointer returns to the step that was current here without advancing past it.
     */
    public void branchNewSteps(List<Step> steps) {
        stepPointerStack.add(stepPointer);
        stepPointer = new StepPointer(steps);
        stepPointer.setEnterSteps(true);
        runCurrentStep(FlowDirection.NEXT);
    }

    /**
     * Turns a bound value into selectable options. A LinkedHashMap gives one option per entry,
     * with the key's text as prompt and the entry value as value, in insertion order. A List gives
     * one option per non-null element, with the prompt taken from the display template run over
     * that element's fields or else from toString. Any other type, and a null value, give null.
     */
    public List<Option> getOptionsBindingValue(Binding binding) {
        Object bindingValue = getBindingValue(binding);
        if (bindingValue == null) {
            return null;
        }
        List<Option> options = new LinkedList<>();
        if (bindingValue instanceof LinkedHashMap) {
            LinkedHashMap<Object, Object> bindingValueAsMap = (LinkedHashMap<Object, Object>) bindingValue;
            for (Object key : bindingValueAsMap.keySet()) {
                Option option = new Option();
                option.setPrompt(key.toString());
                option.setValue(bindingValueAsMap.get(key));
                options.add(option);
            }
            return options;
        }

        if (bindingValue instanceof List) {
            List<Object> bindingValueAsList = (List<Object>) bindingValue;
            for (Object value : bindingValueAsList) {
                if (value == null) {
                    continue;
                }
                Option option = new Option();
                option.setValue(value);
                if (binding.getDisplayTemplate() != null) {
                    option.setPrompt(beanShellResultWithFields(binding.getDisplayTemplate(), value));
                } else {
                    option.setPrompt(value.toString());
                }
                options.add(option);
            }
            return options;
        }
        return null;
    }

    /**
     * Paths starting with "db." are read through GenericDao; any other path is read from this view
     * model by reflection, for example "request.card.pan".
     */
    public Object getBindingValue(Binding binding) {
        if (binding == null) {
            return null;
        }
        if (binding.getPath() == null) {
            return null;
        }
        if (binding.getPath().startsWith("db.")) {
            return genericDao.getFromPath(binding.getPath());
        }
        Object fieldValue = ReflectionUtil.getFieldValue(this, binding.getPath());
        // Lists are returned raw here because getOptionsBindingValue applies the template to each
        // element itself.
        if (binding.getDisplayTemplate() != null && !(fieldValue instanceof List)) {
            // The template sees the bound value as value plus every field of this view model under
            // its own name; fields are added second, so a field named value would replace the
            // bound value.
            Map<String, Object> parameters = new LinkedHashMap<>();
            parameters.put("value", fieldValue);
            Map<String, Object> allParameters = ReflectionUtil.getAllFieldValues(this);
            if (allParameters != null) {
                parameters.putAll(allParameters);
            }
            return beanShellResultWithParams(binding.getDisplayTemplate(), parameters);
        } else {
            return fieldValue;
        }
    }

    /**
     * Used instead of a server call when simulating: the response gets a fixed code and a success
     * description, and then each simulate binding writes its value by path into this view model,
     * which can reach the new response map through response.x.
     */
    private LinkedHashMap bindSimulatedData(SendRequest sendRequest) {
        this.response = new LinkedHashMap();
        this.response.put("responseCode", "000");
        this.response.put("responseDescription", "Transaction successful");
        if (sendRequest.getSimulateResponseBindings().size() > 0) {
            for (Binding binding : sendRequest.getSimulateResponseBindings()) {
                ReflectionUtil.setFieldValue(this, binding.getPath(), binding.getValue());
            }
        }
        return this.response;
    }

    /**
     * Only acts when external capture is simulated: after a short pause it stores a fixed masked
     * card number under panMask, so validateCaptureExternal passes.
     */
    public void captureExternal() {
        if (Util.simulateCaptureExternal()) {
            Util.sleep(100);
            externalResults.put("panMask", "412315XXXXXX0043");
        }
    }

    /**
     * Takes the card number from the reader result under either "panMask" or "maskedPAN"; if both
     * are present, whichever the Hashtable iterates last wins. With no number found nothing is
     * stored.
     */
    public void captureFromExternalDevice(Hashtable<String, String> hashtable) {
        String pan = "";
        for (Map.Entry<String, String> entry : hashtable.entrySet()) {
            String tag = entry.getKey();
            if (TextUtils.equals(tag, "panMask") || TextUtils.equals(tag, "maskedPAN")) {
                pan = entry.getValue();
            }
        }
        if (TextUtils.isEmpty(pan))
            return;

        // Keeps the first six and last four characters: for a 16-character number, indices 6 to 11
        // become X. The masked form is stored under two keys, and the number as received is kept
        // under plainMask and in request.card.pan.
        String cardNumber = maskCardNumber(pan, 6, pan.length() - 5);
        externalResults.put("panMask", cardNumber);
        externalResults.put("PAN_MASK", cardNumber);
        externalResults.put("plainMask", pan);
        ReflectionUtil.setFieldValue(this, "request.card.pan", pan);
    }

    private void clearViewModel() {
        this.documentUris = new LinkedHashMap<>();
        this.request = new LinkedHashMap<>();
        this.response = new LinkedHashMap<>();
        this.responseSuccessful = false;
    }

    /**
     * Moves one step back. At the start of a nested list it pops the parent cursor. If the nested
     * list was on-return steps, it stops on the parent step and sets leavingReturnSteps; otherwise
     * it recurses, so the parent also moves one back past the step that opened the branch. It
     * returns false only at the very first step of the top-level flow.
     */
    public boolean decStepPointer() {
        if (stepPointer.getPointer() <= 0) {
            if (!ListUtil.isEmpty(stepPointerStack)) {
                boolean returnSteps = stepPointer.isReturnSteps();
                stepPointer = stepPointerStack.get(stepPointerStack.size() - 1);
                stepPointerStack.remove(stepPointerStack.size() - 1);
                if (returnSteps) {
                    leavingReturnSteps = true;
                    return true;
                }
                return decStepPointer();
            }
            return false;
        } else {
            stepPointer.setPointer(stepPointer.getPointer() - 1);
            return true;
        }
    }

    /**
     * Only notifies the host; the flow state is not reset here.
     */
    public void endFlow() {
        if (onEndFlowHandler != null) {
            onEndFlowHandler.run();
        }
    }

    public Step getCurrentStep() {
        if (stepPointer == null) {
            return null;
        }
        return stepPointer.getCurrentStep();
    }

    public Map<String, Uri> getDocumentUris() {
        return documentUris;
    }

    public Flow getFlow() {
        return flow;
    }

    /**
     * Only the first flow given is kept; later calls are ignored, so an already-started flow is
     * not replaced. The first call also resets the cursor stack and starts at the flow's first
     * step.
     */
    public void setFlow(Flow flow) {
        if (this.flow == null) {
            this.flow = flow;
            stepPointerStack.clear();
            stepPointer = new StepPointer(flow.getSteps());
        }
    }

    public LinkedHashMap getRequest() {
        return request;
    }

    public LinkedHashMap getResponse() {
        return response;
    }

    public List<Step> getSteps() {
        if (stepPointer == null) {
            return null;
        }
        return stepPointer.getSteps();
    }

    /**
     * After a send-request step, branches into its success steps or its fail steps depending on
     * responseSuccessful. These lists are not marked as on-enter steps, so when they finish
     * incStepPointer advances the parent past the send-request step. With no matching list
     * configured, the flow just moves to the next step.
     */
    public boolean onSendRequestComplete() {
        if (getCurrentStep().is("SEND_REQUEST")) {
            SendRequest sendRequest = getCurrentStep().getSendRequest();
            // Branch into the success or fail steps configured for the request, if any
            if (isResponseSuccessful() && !ListUtil.isEmpty(sendRequest.getSuccessSteps())) {
                stepPointerStack.add(stepPointer);
                stepPointer = new StepPointer(sendRequest.getSuccessSteps());
                runCurrentStep(FlowDirection.NEXT);
                return true;
            }
            if (!isResponseSuccessful() && !ListUtil.isEmpty(sendRequest.getFailSteps())) {
                stepPointerStack.add(stepPointer);
                stepPointer = new StepPointer(sendRequest.getFailSteps());
                runCurrentStep(FlowDirection.NEXT);
                return true;
            }
        }
        return goToNextStep();
    }

    /**
     * Returns false at the end of the flow, where nothing is run and the host is not notified.
     */
    public boolean goToNextStep() {
        if (!incStepPointer()) {
            return false;
        }
        runCurrentStep(FlowDirection.NEXT);
        return true;
    }

    /**
     * On a RESULT form the user cannot go back after a successful response; after a failed one the
     * response is cleared first so the earlier steps do not show stale data.
     */
    public boolean goToPreviousStep() {
        if (getCurrentStep().is("FORM")) {
            if (getCurrentStep().getForm().is("RESULT")) {
                if (isResponseSuccessful()) {
                    return false;
                } else {
                    this.response = new LinkedHashMap();
                }

            }
            // endFlow is called, but navigation still moves back afterwards.
            if (getCurrentStep().getForm().isExitOnBackPressed()) {
                endFlow();
            }
        }
        if (!decStepPointer()) {
            return false;
        }
        runCurrentStep(FlowDirection.PREVIOUS);
        return true;
    }

    /**
     * Writes into the current response map, so it should be called after sendRequest has replaced
     * it. ApiException supplies its own description and display text; any other exception gets its
     * message and a generic text from resources.
     */
    public void handleRequestException(Exception exception) {
        if (exception instanceof ApiException) {
            this.response.put("errorMessage", ((ApiException) exception).getDescription());
            this.response.put("displayMessage", ((ApiException) exception).getErrorDisplay());
        } else {
            this.response.put("errorMessage", exception.getMessage());
            this.response.put("displayMessage", ResourceUtil.getString(R.string.user_unhandled_exception));
        }
    }

    /**
     * Moves one step forward. At the end of a nested list it pops the parent cursor. If the nested
     * list was on-enter steps, it stops on the parent step itself and sets leavingEnterSteps so
     * that step is now shown; any other nested list falls through and also advances the parent. It
     * returns false only when the top-level list is finished.
     */
    public boolean incStepPointer() {
        if (stepPointer.getPointer() + 1 >= stepPointer.getSteps().size()) {
            if (ListUtil.isEmpty(stepPointerStack)) {
                return false;
            }
            boolean enterSteps = stepPointer.isEnterSteps();
            stepPointer = stepPointerStack.get(stepPointerStack.size() - 1);
            stepPointerStack.remove(stepPointerStack.size() - 1);
            if (enterSteps) {
                leavingEnterSteps = true;
                return true;
            }
        }
        stepPointer.setPointer(stepPointer.getPointer() + 1);
        return true;
    }

    public boolean isResponseSuccessful() {
        return responseSuccessful;
    }

    /**
     * created and reference are set on every call, and participantReference copies the new
     * reference. The phone number, participant id, application name and currency are only filled
     * when the request does not already hold them, so values bound by earlier steps win.
     */
    public void populateDefaultTransactionFields() {
        request.put("created", new Date());
        request.put("reference", UUID.randomUUID().toString());
        request.put("participantReference", request.get("reference"));
        if (!request.containsKey("msisdn")) {
            request.put("msisdn", JsonUtil.getJwt().getSub());
        }
        if (!request.containsKey("participantId")) {
            request.put("participantId", JsonUtil.getJwt().getUser().getParticipantId());
        }
        if (!request.containsKey("originatingApplicationName")) {
            request.put("originatingApplicationName", "vmobile-android-agency");
        }
        if (!request.containsKey("currencyCode")) {
            request.put("currencyCode", ResourceUtil.getString(R.string.default_currency_code));
        }
    }

    /**
     * Decides what to do with the step the cursor has landed on. Inactive steps, and simulate-only
     * steps when not simulating, are passed over in the current direction by calling goToNextStep
     * or goToPreviousStep, which come back here, so a run of skipped steps is walked one by one.
     */
    private void runCurrentStep(String flowDirection) {
        if (getCurrentStep().isActive() && (!getCurrentStep().isSimulateOnly() || Util.simulate())) {
            // When includeCapturePin is false, PIN form steps are passed over the same way.
            if (!includeCapturePin(getCurrentStep())) {
                if (FlowDirection.NEXT.equals(flowDirection)) {
                    goToNextStep();
                }
                if (FlowDirection.PREVIOUS.equals(flowDirection)) {
                    goToPreviousStep();
                }
                return;
            }
            // The mobile-money form is shown only when paymentInstrument is MOBILE_MONEY;
            // otherwise it is passed over.
            if (isMobileMoneyStep(getCurrentStep())) {
                if(!paymentInstrument.equals("MOBILE_MONEY")) {
                    if (FlowDirection.NEXT.equals(flowDirection)) {
                        goToNextStep();
                    }
                    if (FlowDirection.PREVIOUS.equals(flowDirection)) {
                        goToPreviousStep();
                    }
                    return;
                }
            }

            // Moving forward onto a step with on-enter steps runs those first. The step is shown
            // later, when incStepPointer pops back with leavingEnterSteps set, and the check below
            // stops the on-enter steps from opening a second time.
            if (FlowDirection.NEXT.equals(flowDirection) && !ListUtil.isEmpty(getCurrentStep().getOnEnterSteps())) {
                if (!stepPointer.isEnterSteps() && !leavingEnterSteps) {
                    stepPointerStack.add(stepPointer);
                    stepPointer = new StepPointer(getCurrentStep().getOnEnterSteps());
                    stepPointer.setEnterSteps(true);
                    runCurrentStep(FlowDirection.NEXT);
                    return;
                }
            }
            // Cleared here so the guard only holds for the single return to the parent step.
            leavingEnterSteps = false;

            // Moving backward onto a step with on-return steps runs those first, starting from
            // their first entry; a second arrival with leavingReturnSteps set clears the flag and
            // carries on with the step itself.
            if (FlowDirection.PREVIOUS.equals(flowDirection) && !ListUtil.isEmpty(getCurrentStep().getOnReturnSteps())) {
                if (!stepPointer.isReturnSteps() && !leavingReturnSteps) {
                    stepPointerStack.add(stepPointer);
                    stepPointer = new StepPointer(getCurrentStep().getOnReturnSteps());
                    stepPointer.setReturnSteps(true);
                    runCurrentStep(FlowDirection.PREVIOUS);
                    return;
                } else {
                    leavingReturnSteps = false;
                }
            }
            // Steps marked skip-on-return are only passed over when going back.
            if (FlowDirection.PREVIOUS.equals(flowDirection) && getCurrentStep().isSkipOnReturn()) {
                goToPreviousStep();
                return;
            }

            // Auto perform actions on the ViewModel if required
            if (getCurrentStep().is("VIEWMODEL_PROPERTY_SETTER")) {
                setViewModelProperties();
                if (FlowDirection.NEXT.equals(flowDirection)) {
                    goToNextStep();
                }
                if (FlowDirection.PREVIOUS.equals(flowDirection)) {
                    goToPreviousStep();
                }
                return;
            } else if (getCurrentStep().is("DOCUMENT_PROPERTY_SETTER")) {
                setDocumentProperties();
                if (FlowDirection.NEXT.equals(flowDirection)) {
                    goToNextStep();
                }
                if (FlowDirection.PREVIOUS.equals(flowDirection)) {
                    goToPreviousStep();
                }
                return;
            }

            // Inform hosting activity of step change
            if (onStepChangedHandler != null) {
                onStepChangedHandler.run();
            }

        } else {
            if (FlowDirection.NEXT.equals(flowDirection)) {
                goToNextStep();
            }
            if (FlowDirection.PREVIOUS.equals(flowDirection)) {
                goToPreviousStep();
            }
        }
    }

    /**
     * Defaults to true, which shows PIN form steps; setting it to false makes includeCapturePin
     * skip them.
     */
    public boolean includeCapturePin = true;

    /**
     * Returns true when the step should run. Only a form of type PIN is excluded, and only when
     * the flag is false; steps without a form always run.
     */
    private boolean includeCapturePin(Step currentStep) {
        if (includeCapturePin) return true;

        if (currentStep == null || currentStep.getForm() == null)
            return true;

        return !TextUtils.equals(currentStep.getForm().getType(), "PIN");
    }

    /**
     * Matches only a FORM step whose form is named mobileMoneyForm.
     */
    private boolean isMobileMoneyStep(Step currentStep) {
        return currentStep.is("FORM") &&
                currentStep.getForm() != null &&
                "mobileMoneyForm".equals(currentStep.getForm().getName());
    }

    /**
     * Chosen payment method, compared with "MOBILE_MONEY" in runCurrentStep and with "CARD" in
     * isCardPayment.
     */
    private String paymentInstrument;

    /**
     * The result listener is added once for each payment service connection, so a retried payment
     * moves the flow on only once. The amount charged is request.amount. The flow advances only
     * when resultCode is 0, after the payment details have been copied into externalResults. A
     * RemoteException is rethrown unchecked.
     */
    public void handleCardPayment() {
        // With no connected payment service, nothing is sent and only a log line is written.
        if(CoreApplication.getInstance().getPaymentService() != null) {
            try {
                // The payment goes to the first terminal id the application reports; with none,
                // the payment is not started.
                String tid = getFirstTid();
                if(tid == null) {
                    Log.d("TransactionRequest", "Could not find any Tids");
                    return;
                }

                System.out.println("Current TID: "+tid);
                // Compares the stored reference with the current service, so a new connection gets
                // its own listener.
                if (paymentService != CoreApplication.getInstance().getPaymentService()) {
                    paymentService = CoreApplication.getInstance().getPaymentService();
                    paymentService.addOnTransactionResultListener(new OnTransactionResultListener.Stub() {
                        @Override
                        public void onComplete(int resultCode, PaymentData paymentData) throws RemoteException {
                            Log.d("aecr", "onComplete: "+resultCode);
                            // A non-zero result code leaves the flow on the current step.
                            if(resultCode == 0) {
                                externalResults.put("paymentId", paymentData.getUuid());
                                externalResults.put("rrn", paymentData.getTransactionReference());
                                externalResults.put("systemName", paymentData.getExtras().getString("paysys_name"));
                                externalResults.put("rn", paymentData.getExtras().getString("rn"));
                                externalResults.put("receiptNumber", paymentData.getExtras().getString("receipt_number"));

                                externalResults.forEach((key,val) -> Log.d(key.toString(), String.valueOf(val)));
                                goToNextStep();
                            }
                        }
                    });
                }

                TransactionRequest transactionRequest = new TransactionRequest();
                transactionRequest.setAction("com.alnolix.payment.PURCHASE");
                // The amount is converted through its text form and cut to two decimals without
                // rounding up, for example 12.349 becomes 12.34.
                transactionRequest.setAmount(new BigDecimal(String.valueOf(request.get("amount"))).setScale(2, RoundingMode.DOWN));
                transactionRequest.setTid(tid);
                transactionRequest.setCurrency(Currency.getInstance(ResourceUtil.getString(R.string.default_currency_code)));

                int payStatus = paymentService.pay(transactionRequest);
                // The returned status is only logged; the flow moves on later, from the listener's
                // callback.
                if (payStatus == 0) {
                    Log.d("TransactionRequest", "Success");
                } else {
                    Log.d("TransactionRequest", "Transaction Request Failed "+payStatus);
                }
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }

        } else {
            Log.d("TransactionRequest", "Payment Service not connected");
        }
    }

    @JsonIgnore
    private PaymentService paymentService;

    /**
     * Replaces the response and resets responseSuccessful before sending, so a failed call leaves
     * no earlier success behind. Transaction requests get default fields first. When simulating,
     * the server call is replaced by bindSimulatedData.
     */
    public LinkedHashMap sendRequest() {
        if (!getCurrentStep().is("SEND_REQUEST") || getCurrentStep().getSendRequest() == null) {
            throw new RuntimeException("Send request not enabled for this step! " +
                    "Please configure with .sendRequest()");
        }

        SendRequest sendRequest = getCurrentStep().getSendRequest();
        response = new LinkedHashMap<>();
        responseSuccessful = false;
        if ("transaction".equals(sendRequest.getResource())) {
            populateDefaultTransactionFields();
        }

        if (Util.simulate()) {
            Util.sleep(100);
            response = bindSimulatedData(sendRequest);
        } else {
            response = new GenericApiImpl().sendRequest(request, sendRequest.getResource());

        }
        // Success is decided by reading the field at the success binding's path, usually inside
        // the new response, and comparing it with the binding's expected value; without a success
        // binding the request always counts as failed.
        if (sendRequest.getSuccessBinding() != null) {
            Object successValue = ReflectionUtil.getFieldValue(this, sendRequest.getSuccessBinding().getPath());
            responseSuccessful = ReflectionUtil.equals(successValue, sendRequest.getSuccessBinding().getValue());
        } else {
            responseSuccessful = false;
        }
        return response;
    }

    /**
     * Updates every document linked in documentUris, looked up by the Uri's text. For owner id,
     * owner name and status, a value read from this view model by path is set first, and a fixed
     * value, when present, then replaces it. Documents not found locally are logged and skipped,
     * and each updated document is written back with replace.
     */
    private void setDocumentProperties() {
        if (getCurrentStep() == null || getCurrentStep().getDocumentPropertySetter() == null) {
            return;
        }
        if (documentUris == null) {
            return;
        }

        DocumentPropertySetter documentPropertySetter = getCurrentStep().getDocumentPropertySetter();
        for (Map.Entry<String, Uri> entry : documentUris.entrySet()) {
            Document document = documentDao.get(entry.getValue().toString());
            if (document == null) {
                LogUtil.w("Could not find document in local storage with id " + entry.getValue().toString());
                continue;
            }
            if (documentPropertySetter.getOwnerId() != null) {
                if (!TextUtils.isEmpty(documentPropertySetter.getOwnerId().getPath())) {
                    document.setOwnerId(String.valueOf(ReflectionUtil.getFieldValue(this, documentPropertySetter.getOwnerId().getPath())));
                }
                if (documentPropertySetter.getOwnerId().getValue() != null) {
                    document.setOwnerId(String.valueOf(documentPropertySetter.getOwnerId().getValue()));
                }
            }
            if (documentPropertySetter.getOwnerName() != null) {
                if (!TextUtils.isEmpty(documentPropertySetter.getOwnerName().getPath())) {
                    document.setOwnerName(String.valueOf(ReflectionUtil.getFieldValue(this, documentPropertySetter.getOwnerName().getPath())));
                }
                if (documentPropertySetter.getOwnerName().getValue() != null) {
                    document.setOwnerName(String.valueOf(documentPropertySetter.getOwnerName().getValue()));
                }
            }
            if (documentPropertySetter.getStatus() != null) {
                if (!TextUtils.isEmpty(documentPropertySetter.getStatus().getPath())) {
                    document.setStatus(String.valueOf(ReflectionUtil.getFieldValue(this, documentPropertySetter.getStatus().getPath())));
                }
                if (documentPropertySetter.getStatus().getValue() != null) {
                    document.setStatus(String.valueOf(documentPropertySetter.getStatus().getValue()));
                }
            }
            documentDao.replace(document);
        }
    }

    public void setOnEndFlowHandler(Runnable onEndFlowHandler) {
        this.onEndFlowHandler = onEndFlowHandler;
    }

    @JsonIgnore
    private Runnable onEndFlowHandler;

    public void setOnStepChangedHandler(Runnable onStepChangedHandler) {
        this.onStepChangedHandler = onStepChangedHandler;
    }

    /**
     * Each binding writes to its path one of three values: the resolved value when the binding's
     * value is itself a Binding, the resolved valueBinding when one is given, or else the literal
     * value. Bindings run in list order, so a later one can read what an earlier one wrote.
     */
    private void setViewModelProperties() {
        if (getCurrentStep() == null || getCurrentStep().getViewModelPropertySetter() == null || getCurrentStep().getViewModelPropertySetter().getBindings() == null) {
            return;
        }
        for (Binding binding : getCurrentStep().getViewModelPropertySetter().getBindings()) {
            if (binding.getValue() instanceof Binding) {
                Object bindingValue = getBindingValue((Binding) binding.getValue());
                ReflectionUtil.setFieldValue(this, binding.getPath(), bindingValue);
            } else if (binding.getValueBinding() != null) {
                Object bindingValue = getBindingValue(binding.getValueBinding());
                ReflectionUtil.setFieldValue(this, binding.getPath(), bindingValue);
            } else {
                ReflectionUtil.setFieldValue(this, binding.getPath(), binding.getValue());
            }
        }
    }

    /**
     * Runs the first step of the flow; setFlow must be called first.
     */
    public void startFlow() {
        runCurrentStep(FlowDirection.NEXT);
    }

    /**
     * Writes the encrypted PIN to the given path; it also sets the KSN in the request as a side
     * effect of getEncryptedPin.
     */
    public void bindEncryptedPinData(String capturedPin, String fieldPath) {
        ReflectionUtil.setFieldValue(this, fieldPath, getEncryptedPin(capturedPin));
    }

    /**
     * The KSN is written to request.additionalData.ksn before the key is looked up. The key is the
     * stored future key at the device's current key index, and the PIN block is built from the
     * view model's phone number and the captured PIN, then encrypted with 3DES and returned as
     * hex.
     */
    protected String getEncryptedPin(String capturedPin) {
        ReflectionUtil.setFieldValue(this, "request.additionalData.ksn", CryptoUtil.getKsn());
        FutureKey futureKey = futureKeyDao.getByIndex(deviceDao.getSingle().getCurrentKeyIndex());
        String pinBlock = CryptoUtil.constructPinBlock(msisdn.get(), capturedPin);
        return CryptoUtil.encrypt3DesHex(futureKey.getKey(), pinBlock);
    }

    /**
     * True only when a card number was captured, either from the reader or by simulation.
     */
    public boolean validateCaptureExternal() {
        return externalResults.containsKey("panMask") && externalResults.get("panMask") != null;
    }

    public boolean isCardPayment() {
        return paymentInstrument.equals("CARD");
    }

    @JsonIgnore
    private ApplicationMenuDao applicationMenuDao = IocUtil.inject(ApplicationMenuDao.class);

    /**
     * Uses the menu stored on the device, kept as gzip-compressed Base64 JSON, and falls back to
     * the application's built-in main menu when none is stored.
     */
    protected MenuItem getRootMenuItem() {
        ApplicationMenu applicationMenu = applicationMenuDao.getSingle();
        if (applicationMenu == null) {
            return CoreApplication.getInstance().getMainMenu();
        }
        return JsonUtil.fromJson(GzipUtil.decompressFromBase64(applicationMenu.getData()), MenuItem.class);
    }

    /**
     * Converts this view model to JSON and back into a map; fields marked JsonIgnore, such as the
     * handlers and the payment service, are left out.
     */
    public Map<String, Object> getViewModelMap() {
        return JsonUtil.toMap(JsonUtil.toJson(this));
    }

    public Object printReceipt() throws IOException {
        return null;
    }

    /**
     * Returns the first terminal id reported by the application, or null when the list is null or
     * empty.
     */
    private String getFirstTid() throws RemoteException {
        List<TidInfo> tidInfoList = CoreApplication.getInstance().getTIDS();
        if(tidInfoList != null) {
            Optional<TidInfo> maybeTid = tidInfoList.stream().findFirst();
            if(maybeTid.isPresent()) {
                return maybeTid.get().getTid();
            }
        }
        return null;
    }

}
