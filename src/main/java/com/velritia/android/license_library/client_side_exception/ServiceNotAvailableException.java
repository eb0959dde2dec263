/*
 * Client-side error reporting that the service is not available.
 */
package com.velritia.android.license_library.client_side_exception;

class ServiceNotAvailableException extends BaseOcrException {
    ServiceNotAvailableException() {
        super("Service is not available");
    }
}
