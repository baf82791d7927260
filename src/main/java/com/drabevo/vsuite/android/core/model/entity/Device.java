package com.drabevo.vsuite.android.core.model.entity;

/**
 * The provisioned terminal: the index of the key in use and the key serial number sent with PINs.
 */
public class Device {

    private String id;
    private int currentKeyIndex;
    private String ksn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCurrentKeyIndex() {
        return currentKeyIndex;
    }

    public void setCurrentKeyIndex(int currentKeyIndex) {
        this.currentKeyIndex = currentKeyIndex;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }
}
