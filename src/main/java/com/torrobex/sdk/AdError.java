package com.torrobex.sdk;

/**
 * Why an ad could not be loaded or shown, as the loaded implementation reports it.
 */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
