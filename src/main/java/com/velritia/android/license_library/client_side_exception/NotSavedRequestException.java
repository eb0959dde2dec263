/*
 * Client-side error used when a licensing request could not be saved.
 */
package com.velritia.android.license_library.client_side_exception;

class NotSavedRequestException extends BaseOcrException {
    NotSavedRequestException() {
        super("Could not save licensing request");
    }
}
