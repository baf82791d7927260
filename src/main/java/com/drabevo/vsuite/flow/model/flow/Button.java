package com.drabevo.vsuite.flow.model.flow;

/**
 * A form button. androidBack makes it act as the back key and exit ends the flow; an action of
 * PRINT_RECEIPT_CUSTOMER or PRINT_RECEIPT_AGENT prints a receipt from the template. Any other
 * button moves forward.
 */
public class Button {

    public static final String PRINT_RECEIPT_CUSTOMER = "PRINT_RECEIPT_CUSTOMER";
    public static final String PRINT_RECEIPT_AGENT = "PRINT_RECEIPT_AGENT";

    private String label;
    private boolean androidBack;
    private boolean exit;
    private String action;
    private String template;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isAndroidBack() {
        return androidBack;
    }

    public void setAndroidBack(boolean androidBack) {
        this.androidBack = androidBack;
    }

    public boolean isExit() {
        return exit;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
