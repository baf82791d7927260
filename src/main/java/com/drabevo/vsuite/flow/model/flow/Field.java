package com.drabevo.vsuite.flow.model.flow;

/**
 * One line of a form. It shows its value, else the value of its binding, else its placeholder;
 * input typed into it is written to the binding's path. optionsBinding names the options to
 * choose from, and iterateBindingChildren shows each entry of a bound map on its own line.
 */
public class Field {

    private String label;
    private String value;
    private Binding binding;
    private Binding optionsBinding;
    private String placeHolder;
    private int maxLines = 1;
    private boolean readOnly;
    private boolean iterateBindingChildren;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Binding getBinding() {
        return binding;
    }

    public void setBinding(Binding binding) {
        this.binding = binding;
    }

    public Binding getOptionsBinding() {
        return optionsBinding;
    }

    public void setOptionsBinding(Binding optionsBinding) {
        this.optionsBinding = optionsBinding;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isIterateBindingChildren() {
        return iterateBindingChildren;
    }

    public void setIterateBindingChildren(boolean iterateBindingChildren) {
        this.iterateBindingChildren = iterateBindingChildren;
    }
}
