/*
 * Checked exception with a fixed message, raised when the host is unknown while fetching the
 * server key.
 */
package com.velritia.android.license_library.core_exception;

public class NoInternetWhenGettingServerKeyException extends Exception {

    public NoInternetWhenGettingServerKeyException(){
        super("No internet connection");
    }
}
