package com.drabevo.vsuite.android.core.model.entity;

/**
 * The customer record of the signed-in agent; FlowViewModel copies its fields into its own map.
 */
public class CustomerRecord {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
