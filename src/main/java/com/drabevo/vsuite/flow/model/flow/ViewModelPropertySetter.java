package com.drabevo.vsuite.flow.model.flow;

import java.util.List;

/**
 * The bindings a VIEWMODEL_PROPERTY_SETTER step writes into FlowViewModel.
 */
public class ViewModelPropertySetter {

    private List<Binding> bindings;

    public List<Binding> getBindings() {
        return bindings;
    }

    public void setBindings(List<Binding> bindings) {
        this.bindings = bindings;
    }
}
