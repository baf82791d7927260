package com.drabevo.vsuite.android.core.model.entity;

/**
 * The signed-in agent: msisdn and the JWT the backend issued at login.
 */
public class User {

    private String id;
    private String msisdn;
    private String jwt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }
}
