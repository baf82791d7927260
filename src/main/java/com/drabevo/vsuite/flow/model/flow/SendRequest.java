package com.drabevo.vsuite.flow.model.flow;

import java.util.LinkedList;
import java.util.List;

/**
 * The request of a SEND_REQUEST step: the API resource it goes to, the binding whose value marks
 * success, the bindings that make up a simulated response, and the steps to branch into on
 * success or failure.
 */
public class SendRequest {

    private String resource;
    private Binding successBinding;
    private List<Binding> simulateResponseBindings = new LinkedList<>();
    private List<Step> successSteps;
    private List<Step> failSteps;

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public Binding getSuccessBinding() {
        return successBinding;
    }

    public void setSuccessBinding(Binding successBinding) {
        this.successBinding = successBinding;
    }

    public List<Binding> getSimulateResponseBindings() {
        return simulateResponseBindings;
    }

    public void setSimulateResponseBindings(List<Binding> simulateResponseBindings) {
        this.simulateResponseBindings = simulateResponseBindings;
    }

    public List<Step> getSuccessSteps() {
        return successSteps;
    }

    public void setSuccessSteps(List<Step> successSteps) {
        this.successSteps = successSteps;
    }

    public List<Step> getFailSteps() {
        return failSteps;
    }

    public void setFailSteps(List<Step> failSteps) {
        this.failSteps = failSteps;
    }
}
