/*
 * Client-side error for a rejected API key; it shares InvalidLicenseException's message.
 */
package com.velritia.android.license_library.client_side_exception;

class InvalidApiKeyException extends BaseOcrException {
    InvalidApiKeyException() {
        super("The license is not valid");
    }
}
