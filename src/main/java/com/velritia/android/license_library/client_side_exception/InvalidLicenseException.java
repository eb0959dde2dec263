/*
 * Client-side error for an invalid license, with a fixed message.
 */
package com.velritia.android.license_library.client_side_exception;

class InvalidLicenseException extends BaseOcrException {

    InvalidLicenseException() {
        super("The license is not valid");
    }
}
