package com.drabevo.vsuite.flow.model.flow;

import java.util.LinkedList;
import java.util.List;

/**
 * The screen of a FORM step: its fields and buttons. The type marks special forms such as
 * "RESULT", "PIN" and "CAPTURE_EXTERNAL"; the name lets builders and FlowViewModel find a form.
 */
public class Form {

    private String type;
    private String name;
    private boolean exitOnBackPressed;
    private List<Field> fields = new LinkedList<>();
    private List<Button> buttons = new LinkedList<>();

    /**
     * Compares the form type, case-sensitively.
     */
    public boolean is(String type) {
        return type.equals(this.type);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExitOnBackPressed() {
        return exitOnBackPressed;
    }

    public void setExitOnBackPressed(boolean exitOnBackPressed) {
        this.exitOnBackPressed = exitOnBackPressed;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public void setButtons(List<Button> buttons) {
        this.buttons = buttons;
    }
}
