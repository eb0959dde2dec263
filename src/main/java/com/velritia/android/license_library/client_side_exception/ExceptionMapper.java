/*
 * Translates internal core_exception errors, plus JSONException, into client-side BaseOcrException
 * types with fixed messages; anything unmatched becomes OtherException carrying the throwable's
 * own message.
 */
package com.velritia.android.license_library.client_side_exception;

import com.velritia.android.license_library.core_exception.LicenseMissingException;
import com.velritia.android.license_library.core_exception.NoInternetWhenGettingServerKeyException;

import org.json.JSONException;

public class ExceptionMapper {

    /**
     * Private so the class is used only through its static method.
     */
    private ExceptionMapper() {}

    /**
     * Checks run in order and the first instanceof match wins, so a throwable matching several
     * types gets the earliest one.
     */
    public static BaseOcrException getExceptionByThrowable(Throwable throwable) {
        if (throwable instanceof com.velritia.android.license_library.core_exception.ServiceNotAvailableException) {
            return new ServiceNotAvailableException();
        } else if (throwable instanceof com.velritia.android.license_library.core_exception.InvalidLicenseException) {
            return new InvalidLicenseException();
        } else if (throwable instanceof com.velritia.android.license_library.core_exception.NotApprovedException) {
            return new NotApprovedException();
        } else if (throwable instanceof NoInternetWhenGettingServerKeyException) {
            return new NoServerKeyException();
        } else if (throwable instanceof com.velritia.android.license_library.core_exception.BlockedLicenseException) {
            return new BlockedLicenseException();
        } else if (throwable instanceof com.velritia.android.license_library.core_exception.InvalidApiKeyException) {
            return new InvalidApiKeyException();
        } else if (throwable instanceof LicenseMissingException) {
            return new MissingLicenseException();
        } else if (throwable instanceof JSONException) {
            // A JSON failure is reported as the licensing request not being saved.
            return new NotSavedRequestException();
        } else {
            // Uses the throwable's message, which may be null.
            return new OtherException(throwable);
        }
    }
}
