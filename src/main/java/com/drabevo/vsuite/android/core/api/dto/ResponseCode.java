package com.drabevo.vsuite.android.core.api.dto;

/**
 * Names of the response codes the backend answers a transaction with.
 */
public enum ResponseCode {

    APPROVED("000");

    private final String code;

    ResponseCode(String code) {
        this.code = code;
    }

    /**
     * The name of the code, or UNKNOWN for a code not listed here; never null.
     */
    public static String getName(String code) {
        for (ResponseCode responseCode : values()) {
            if (responseCode.code.equals(code)) {
                return responseCode.name();
            }
        }
        return "UNKNOWN";
    }
}
