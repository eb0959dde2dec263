/*
 * Checked exception signalling a blocked license, carrying a caller-supplied message.
 */
package com.velritia.android.license_library.core_exception;

public class BlockedLicenseException extends Exception {

    public BlockedLicenseException(String message) {
        super(message);
    }
}
