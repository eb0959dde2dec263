/*
 * Client-side error for a blocked license, with a fixed message.
 */
package com.velritia.android.license_library.client_side_exception;

class BlockedLicenseException extends BaseOcrException {
    BlockedLicenseException() {
        super("The license is blocked");
    }
}
