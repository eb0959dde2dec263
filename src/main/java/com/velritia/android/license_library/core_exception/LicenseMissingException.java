/*
 * Checked exception with a fixed message, raised when the license host cannot be resolved.
 */
package com.velritia.android.license_library.core_exception;

public class LicenseMissingException extends Exception {


    public LicenseMissingException() {
        super("License is missing");
    }
}
