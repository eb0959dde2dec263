/*
 * Public contract for license checks: an asynchronous check that reports through a callback, a
 * synchronous check that also runs recognition, and offline import and request generation.
 */
package com.velritia.android.license_library.license;

import com.velritia.android.license_library.client_side_exception.BaseOcrException;

import dalrato.conpds.RecognizingInteractor;

public interface LicenseChecker {
    /**
     * Receives exactly one outcome per check.
     */
    public interface LicenseCheckerCallback {
        void licenseOk(int threadsNum);

        void licenseError(BaseOcrException e);
    }

    public void check(final String licenseApiKey, final String apiKey, final LicenseCheckerCallback callback);

    public String check(String licenseApiKey, String apiKey, RecognizingInteractor recognizer);

    void importServerKey(String serverKey);

    void importLicense(String license);

    String generateLicenseRequest(String licenseApiKey, String apiKey);
}
