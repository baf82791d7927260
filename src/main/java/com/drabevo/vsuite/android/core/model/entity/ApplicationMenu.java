package com.drabevo.vsuite.android.core.model.entity;

/**
 * The provisioned menu tree, stored as gzip-compressed MenuItem JSON in Base64.
 */
public class ApplicationMenu {

    private String id;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
