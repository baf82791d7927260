package com.drabevo.vsuite.flow.model.flow;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Builds a Flow in code. Subclasses call the builder methods in their constructor; the static
 * factories make the steps, fields, buttons and bindings passed to them.
 */
public class FlowBuilder {

    private final Flow flow = new Flow();

    public FlowBuilder title(String title) {
        flow.setTitle(title);
        return this;
    }

    public FlowBuilder icon(String icon) {
        flow.setIcon(icon);
        return this;
    }

    /**
     * Appends the steps after any added before.
     */
    public FlowBuilder steps(StepBuilder... steps) {
        for (StepBuilder step : steps) {
            flow.getSteps().add(step.step);
        }
        return this;
    }

    /**
     * The builder of the first top-level form step with this name, or null if there is none.
     * Changes made through it apply to the flow already built.
     */
    public FormBuilder findForm(String name) {
        for (Step step : flow.getSteps()) {
            if (step.getForm() != null && name.equals(step.getForm().getName())) {
                return new FormBuilder(step);
            }
        }
        return null;
    }

    public Flow create() {
        return flow;
    }

    public static FormBuilder form() {
        Step step = new Step();
        step.setType("FORM");
        step.setForm(new Form());
        return new FormBuilder(step);
    }

    public static FieldBuilder field(String label) {
        return new FieldBuilder(label);
    }

    public static ButtonBuilder button(String label) {
        return new ButtonBuilder(label);
    }

    /**
     * A button labelled Exit that ends the flow.
     */
    public static ButtonBuilder exitButton() {
        ButtonBuilder button = new ButtonBuilder("Exit");
        button.button.setExit(true);
        return button;
    }

    public static Binding binding(String path, Object value) {
        Binding binding = new Binding();
        binding.setPath(path);
        binding.setValue(value);
        return binding;
    }

    /**
     * A binding to a key of the response map.
     */
    public static Binding responseBinding(String name) {
        return binding("response." + name, null);
    }

    /**
     * A binding to a path under the response's additionalData.
     */
    public static Binding responseAddDataBinding(String name) {
        return binding("response.additionalData." + name, null);
    }

    /**
     * A VIEWMODEL_PROPERTY_SETTER step that writes each binding's value to its path.
     */
    public static StepBuilder setViewModelProperties(Binding... bindings) {
        ViewModelPropertySetter setter = new ViewModelPropertySetter();
        setter.setBindings(new LinkedList<>(Arrays.asList(bindings)));
        Step step = new Step();
        step.setType("VIEWMODEL_PROPERTY_SETTER");
        step.setViewModelPropertySetter(setter);
        return new StepBuilder(step);
    }

    /**
     * Holds one step for steps() and onEnterSteps().
     */
    public static class StepBuilder {

        protected final Step step;

        StepBuilder(Step step) {
            this.step = step;
        }
    }

    /**
     * Builds a FORM step and its form. fields() and buttons() append, so a form found again with
     * findForm gets more buttons after its own.
     */
    public static class FormBuilder extends StepBuilder {

        FormBuilder(Step step) {
            super(step);
        }

        public FormBuilder type(String type) {
            step.getForm().setType(type);
            return this;
        }

        public FormBuilder name(String name) {
            step.getForm().setName(name);
            return this;
        }

        public FormBuilder onEnterSteps(StepBuilder... steps) {
            if (step.getOnEnterSteps() == null) {
                step.setOnEnterSteps(new LinkedList<>());
            }
            for (StepBuilder enterStep : steps) {
                step.getOnEnterSteps().add(enterStep.step);
            }
            return this;
        }

        public FormBuilder fields(FieldBuilder... fields) {
            for (FieldBuilder field : fields) {
                step.getForm().getFields().add(field.field);
            }
            return this;
        }

        public FormBuilder buttons(ButtonBuilder... buttons) {
            for (ButtonBuilder button : buttons) {
                step.getForm().getButtons().add(button.button);
            }
            return this;
        }

        /**
         * A button that prints the customer's copy of a receipt from the named template.
         */
        public static ButtonBuilder printReceiptForCustomerButton(String template) {
            return printReceiptButton("Print Customer Receipt", Button.PRINT_RECEIPT_CUSTOMER, template);
        }

        /**
         * A button that prints the agent's copy of a receipt from the named template.
         */
        public static ButtonBuilder printReceiptForAgentButton(String template) {
            return printReceiptButton("Print Agent Receipt", Button.PRINT_RECEIPT_AGENT, template);
        }

        private static ButtonBuilder printReceiptButton(String label, String action, String template) {
            ButtonBuilder button = new ButtonBuilder(label);
            button.button.setAction(action);
            button.button.setTemplate(template);
            return button;
        }
    }

    /**
     * Builds a form field.
     */
    public static class FieldBuilder {

        private final Field field = new Field();

        FieldBuilder(String label) {
            field.setLabel(label);
        }

        public FieldBuilder value(CharSequence value) {
            field.setValue(value.toString());
            return this;
        }

        public FieldBuilder binding(Binding binding) {
            field.setBinding(binding);
            return this;
        }

        public FieldBuilder maxLines(int maxLines) {
            field.setMaxLines(maxLines);
            return this;
        }

        public FieldBuilder iterateBindingChildren(boolean iterateBindingChildren) {
            field.setIterateBindingChildren(iterateBindingChildren);
            return this;
        }

        public FieldBuilder readOnly() {
            field.setReadOnly(true);
            return this;
        }

        public FieldBuilder placeHolder(String placeHolder) {
            field.setPlaceHolder(placeHolder);
            return this;
        }
    }

    /**
     * Builds a form button.
     */
    public static class ButtonBuilder {

        private final Button button = new Button();

        ButtonBuilder(String label) {
            button.setLabel(label);
        }

        public ButtonBuilder androidBack(boolean androidBack) {
            button.setAndroidBack(androidBack);
            return this;
        }
    }
}
