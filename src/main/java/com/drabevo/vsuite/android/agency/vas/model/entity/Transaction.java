/*
 * Plain mutable bean with no checks: every field starts null and each setter stores what it is
 * given, so a reader of data must cope with null or with text that is not valid JSON.
 */
package com.drabevo.vsuite.android.agency.vas.model.entity;

import java.util.Date;

/**
 * A cached transaction log row: the transaction as JSON in data.
 */
public class Transaction {

    private String id;
    private Date created;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
