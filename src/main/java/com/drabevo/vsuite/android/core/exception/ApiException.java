package com.drabevo.vsuite.android.core.exception;

/**
 * A failure the backend reported: its description for the log and its text for the user.
 */
public class ApiException extends RuntimeException {

    private final String description;
    private final String errorDisplay;

    public ApiException(String description, String errorDisplay) {
        super(description);
        this.description = description;
        this.errorDisplay = errorDisplay;
    }

    public String getDescription() {
        return description;
    }

    public String getErrorDisplay() {
        return errorDisplay;
    }
}
