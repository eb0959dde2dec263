/*
 * Checked exception carrying the server's text when a license request returns status 200.
 */
package com.velritia.android.license_library.core_exception;

public class NotApprovedException extends Exception {

    public NotApprovedException(String message){
        super(message);
    }
}
