/*
 * Checked exception raised when the license server answers with status 503.
 */
package com.velritia.android.license_library.core_exception;

public class ServiceNotAvailableException extends Exception {

    public ServiceNotAvailableException(String msg) {
        super(msg);
    }
}
