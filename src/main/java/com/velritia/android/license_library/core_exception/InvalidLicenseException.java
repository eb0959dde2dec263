/*
 * Checked exception for a license that still fails validation, with the given message.
 */
package com.velritia.android.license_library.core_exception;

public class InvalidLicenseException extends Exception {

    public InvalidLicenseException(String message) {
        super(message);
    }
}
