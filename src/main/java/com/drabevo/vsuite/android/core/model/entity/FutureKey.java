package com.drabevo.vsuite.android.core.model.entity;

/**
 * One PIN encryption key of the device, a double-length 3DES key in hex, chosen by its index.
 */
public class FutureKey {

    private String id;
    private int index;
    private String key;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
