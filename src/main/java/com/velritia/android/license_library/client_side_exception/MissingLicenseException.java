/*
 * Client-side error when no license is available; it suggests adding one manually.
 */
package com.velritia.android.license_library.client_side_exception;

public class MissingLicenseException extends BaseOcrException {
    MissingLicenseException() {
        super("No license available. Try to add it manually");
    }
}
