/*
 * Checked exception carrying the license server's error text when it answers with an unexpected
 * status code.
 */
package com.velritia.android.license_library.core_exception;

public class InvalidApiKeyException extends Exception {

    public InvalidApiKeyException(String message) {
        super(message);
    }
}
