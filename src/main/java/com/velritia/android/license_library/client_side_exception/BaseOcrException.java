/*
 * Holds a human-readable error message; subclasses fix the text in their constructors.
 */
package com.velritia.android.license_library.client_side_exception;

public abstract class BaseOcrException {

    private String message;

    BaseOcrException(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
