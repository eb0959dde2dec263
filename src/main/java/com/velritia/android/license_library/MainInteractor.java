/*
 * Defines the public entry point for licensed recognition. Callers pass a license key and an
 * organization id along with images, and results come back through Callback as a map of strings or
 * as a BaseOcrException.
 */
package com.velritia.android.license_library;

import com.velritia.android.license_library.client_side_exception.BaseOcrException;

import java.util.Map;

public interface MainInteractor {

  interface Callback {

    void recogOk(Map<String, String> out);

    void recogError(final BaseOcrException throwable);
  }

  void recogFromFileToJson(final String licenseKey, final String organizationId,
      final String[] imageList, final Callback callBack);

  void recogFromBufferToJson(final String licenseKey, final String organizationId, final byte[] rawImage, final Callback callBack);

  /**
   * Returns its result directly to the caller instead of through a Callback.
   */
  String recogFromBufferToJsonInSingleThread(final String licenseKey, final String organizationId, final byte[] rawImage);


  void importServerKey(String serverKey);

  void importLicense(String licenseRequest);

  String generateLicenseRequest(String licenseKey, final String organizationId);
}
