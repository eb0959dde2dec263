/*
 * Catch-all client error, built from a throwable's message or from given text.
 */
package com.velritia.android.license_library.client_side_exception;

public class OtherException extends BaseOcrException {

    public OtherException(Throwable t) {
        super(t.getMessage());
    }

    public OtherException(String message) {
        super(message);
    }
}
