package com.drabevo.vsuite.flow.model.flow;

/**
 * What a DOCUMENT_PROPERTY_SETTER step writes into each captured document: each binding gives a
 * value read from its path, or its own value.
 */
public class DocumentPropertySetter {

    private Binding ownerId;
    private Binding ownerName;
    private Binding status;

    public Binding getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Binding ownerId) {
        this.ownerId = ownerId;
    }

    public Binding getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(Binding ownerName) {
        this.ownerName = ownerName;
    }

    public Binding getStatus() {
        return status;
    }

    public void setStatus(Binding status) {
        this.status = status;
    }
}
