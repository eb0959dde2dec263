/*
 * Client-side error when the server key could not be fetched online.
 */
package com.velritia.android.license_library.client_side_exception;

public class NoServerKeyException extends BaseOcrException {
    NoServerKeyException() {
        super("Could not get server key. Try to add it manually");
    }
}
