/*
 * Mutable bean that the Jackson mapper fills from the backend's JSON through its setters. Nothing
 * validates it, so any field may be null, amount and created included, and code that reads it must
 * check. Setters and getters store and return the objects they are given, so changing the map from
 * getAdditionalData changes this DTO.
 */
package com.drabevo.vsuite.android.core.api.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * A transaction as the backend records it: the fields a transaction request carries plus the
 * backend's created time and response.
 */
public class TransactionDto {

    private String type;
    private String extendedType;
    private String messageType;
    private String payee;
    /**
     * BigDecimal rather than double, so the amount is not rounded by binary floating point.
     */
    private BigDecimal amount;
    /**
     * Kept as a plain string rather than a Currency, so an unknown code is stored as it is instead
     * of being rejected.
     */
    private String currencyCode;
    private String msisdn;
    private String participantId;
    private String reference;
    private String participantReference;
    private String originatingApplicationName;
    /**
     * The log screen formats this for each row, and DateFormat.format there expects it to be set.
     */
    private Date created;
    /**
     * The raw code as sent. The log row shows it unchanged; ResponseCode.getName would map "000"
     * to APPROVED and any other value to UNKNOWN.
     */
    private String responseCode;
    private String responseDescription;
    /**
     * Holds whatever extra structure the backend sends. Its values are the generic objects the
     * mapper produced, such as maps, lists, strings or numbers.
     */
    private Map<String, Object> additionalData;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtendedType() {
        return extendedType;
    }

    public void setExtendedType(String extendedType) {
        this.extendedType = extendedType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getParticipantReference() {
        return participantReference;
    }

    public void setParticipantReference(String participantReference) {
        this.participantReference = participantReference;
    }

    public String getOriginatingApplicationName() {
        return originatingApplicationName;
    }

    public void setOriginatingApplicationName(String originatingApplicationName) {
        this.originatingApplicationName = originatingApplicationName;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseDescription() {
        return responseDescription;
    }

    public void setResponseDescription(String responseDescription) {
        this.responseDescription = responseDescription;
    }

    public Map<String, Object> getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(Map<String, Object> additionalData) {
        this.additionalData = additionalData;
    }
}
