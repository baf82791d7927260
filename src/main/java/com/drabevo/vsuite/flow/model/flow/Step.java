/*
 * Bean for one step, mostly filled in by FlowBuilder: form() gives type FORM with a fresh Form,
 * and setViewModelProperties gives type VIEWMODEL_PROPERTY_SETTER with its setter, leaving the
 * other parts null. Nothing here stops several parts being set at once, so readers pick the part
 * to use by checking the type with is().
 */
package com.drabevo.vsuite.flow.model.flow;

import java.util.List;

/**
 * One step of a flow. The type says which part applies: "FORM" shows form, "SEND_REQUEST" runs
 * sendRequest, "VIEWMODEL_PROPERTY_SETTER" and "DOCUMENT_PROPERTY_SETTER" apply their setter.
 * On-enter steps run when the step is reached going forward, on-return steps going backward.
 */
public class Step {

    private String type;
    private Form form;
    /**
     * Defaults to true, while the other flags default to false.
     */
    private boolean active = true;
    private boolean simulateOnly;
    private boolean skipOnReturn;
    /**
     * Null until something sets it; FormBuilder.onEnterSteps creates the list on first use, so a
     * step never given any has null here, not an empty list.
     */
    private List<Step> onEnterSteps;
    /**
     * Also null by default, and FlowBuilder never fills it.
     */
    private List<Step> onReturnSteps;
    private SendRequest sendRequest;
    private ViewModelPropertySetter viewModelPropertySetter;
    private DocumentPropertySetter documentPropertySetter;

    /**
     * Compares the step type, case-sensitively.
     */
    public boolean is(String type) {
        // Calls equals on the argument, so a null argument throws NullPointerException while an
        // unset type just gives false; a step made by form() answers true only to exactly "FORM",
        // not "form".
        return type.equals(this.type);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSimulateOnly() {
        return simulateOnly;
    }

    public void setSimulateOnly(boolean simulateOnly) {
        this.simulateOnly = simulateOnly;
    }

    public boolean isSkipOnReturn() {
        return skipOnReturn;
    }

    public void setSkipOnReturn(boolean skipOnReturn) {
        this.skipOnReturn = skipOnReturn;
    }

    public List<Step> getOnEnterSteps() {
        return onEnterSteps;
    }

    public void setOnEnterSteps(List<Step> onEnterSteps) {
        this.onEnterSteps = onEnterSteps;
    }

    public List<Step> getOnReturnSteps() {
        return onReturnSteps;
    }

    public void setOnReturnSteps(List<Step> onReturnSteps) {
        this.onReturnSteps = onReturnSteps;
    }

    public SendRequest getSendRequest() {
        return sendRequest;
    }

    public void setSendRequest(SendRequest sendRequest) {
        this.sendRequest = sendRequest;
    }

    public ViewModelPropertySetter getViewModelPropertySetter() {
        return viewModelPropertySetter;
    }

    public void setViewModelPropertySetter(ViewModelPropertySetter viewModelPropertySetter) {
        this.viewModelPropertySetter = viewModelPropertySetter;
    }

    public DocumentPropertySetter getDocumentPropertySetter() {
        return documentPropertySetter;
    }

    public void setDocumentPropertySetter(DocumentPropertySetter documentPropertySetter) {
        this.documentPropertySetter = documentPropertySetter;
    }
}
