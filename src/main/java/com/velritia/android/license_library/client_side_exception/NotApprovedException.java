/*
 * Client-side error for a license that is not approved, with a fixed message.
 */
package com.velritia.android.license_library.client_side_exception;

class NotApprovedException extends BaseOcrException {
    NotApprovedException() {
        super("The license is not approved");
    }
}
