package com.drabevo.vsuite.flow.model.flow;

/**
 * One choice of a field: the prompt shown and the value chosen.
 */
public class Option {

    private String prompt;
    private Object value;

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
