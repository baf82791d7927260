package com.drabevo.vsuite.flow.model.flow;

/**
 * A path into FlowViewModel (or "db." into the stored entities) with an optional value. A setter
 * writes value, or the value read through valueBinding, to the path; displayTemplate is a
 * BeanShell script that formats what is read.
 */
public class Binding {

    private String path;
    private Object value;
    private Binding valueBinding;
    private String displayTemplate;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Binding getValueBinding() {
        return valueBinding;
    }

    public void setValueBinding(Binding valueBinding) {
        this.valueBinding = valueBinding;
    }

    public String getDisplayTemplate() {
        return displayTemplate;
    }

    public void setDisplayTemplate(String displayTemplate) {
        this.displayTemplate = displayTemplate;
    }
}
