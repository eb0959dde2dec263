/*
 * Implements the license contract on top of LicenseUtils. Both check methods load a stored
 * license, ask the server once for a new one if none is valid, re-check, and only then proceed.
 * Every Throwable is turned into the library's exception type by ExceptionMapper, so callers see
 * either a result or a mapped error. The offline methods delegate to LicenseUtils statics, which
 * read and write under the shared working directory.
 */
package com.velritia.android.license_library.license;

import android.util.Log;

import com.velritia.android.license_library.client_side_exception.ExceptionMapper;
import com.velritia.android.license_library.core.App;
import com.velritia.android.license_library.core_exception.BlockedLicenseException;
import com.velritia.android.license_library.core_exception.InvalidLicenseException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dalrato.conpds.RecognizingInteractor;

public class LicenseCheckerImpl implements LicenseChecker {
    /**
     * Shared by all instances; the cached pool creates threads as needed, so callbacks run on a
     * pool thread, not on the caller's thread.
     */
    private static ExecutorService service = Executors.newCachedThreadPool();

    public LicenseCheckerImpl() {

    }

    /**
     * Sets a static field, so the directory applies to every later LicenseUtils call, not just to
     * this instance.
     */
    public LicenseCheckerImpl(String workDir) {
        OcrSettings.WORKING_DIR = workDir;
    }

    private void info(String info) {
        if (App.get() == null) return;
        if (App.get().logger() == null) return;
        App.get().logger().info(info);
    }

    @Override
    public void check(final String licenseApiKey, final String apiKey, final LicenseCheckerCallback callback) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                LicenseUtils utils = null;
                try {
                    utils = new LicenseUtils(apiKey, licenseApiKey);
                    if (!utils.checkLicense()) {
                        info("Sending license request");
                        Log.d("license-server-log", "Sending license request");
                        utils.sendLicenseRequest();
                        // A second failure after the server round trip is final; there is no
                        // further retry.
                        if (!utils.checkLicense()) throw new InvalidLicenseException("The license is not valid");
                    }
                    if (utils.isBlocked()) {
                        throw new BlockedLicenseException("The license is blocked");
                    }
                    callback.licenseOk(utils.getThreadsNum());
                } catch (Throwable t) {
                    callback.licenseError(ExceptionMapper.getExceptionByThrowable(t));
                }
            }
        });
    }

    @Override
    public String check(String licenseApiKey, String apiKey, RecognizingInteractor recognizer) {
        LicenseUtils utils = null;
        try {
            utils = new LicenseUtils(apiKey, licenseApiKey);
            if (!utils.checkLicense()) {
                info("Sending license request");
                Log.d("license-server-log", "Sending license request");
                utils.sendLicenseRequest();
                if (!utils.checkLicense()) throw new InvalidLicenseException("The license is not valid");
            }
            if (utils.isBlocked()) {
                throw new BlockedLicenseException("The license is blocked");
            }
            // Recognition is reached only after the license has passed both checks.
            Map<String, String> result = recognizer.startRecog(1);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Builds the report: a timestamp and ';', then one 'filename;value' line per entry, so
            // the key /data/in/a.png with value 'abc' adds 'a.png;abc\n'.
            String res = sdf.format(new Date()) + ";";

            for (Map.Entry<String, String> entry : result.entrySet()) {
                res += new File(entry.getKey()).getName() + ";" + entry.getValue() + '\n';
            }
            return res;
        } catch (Throwable t) {
            // On failure the caller gets the mapped error message instead of a report, so both
            // outcomes share the String return type.
            return ExceptionMapper.getExceptionByThrowable(t).getMessage();
        }
    }

    @Override
    public void importServerKey(String serverKey) {
        LicenseUtils.importServerKey(serverKey);
    }

    @Override
    public void importLicense(String license) {
        LicenseUtils.generateLicense(license);
    }

    @Override
    public String generateLicenseRequest(String licenseApiKey, String apiKey) {
        try {
            // Returns null on any failure, including a failed server-key fetch in the constructor.
            return new LicenseUtils(apiKey, licenseApiKey).getEncryptedRequest();
        } catch (Throwable e) {
            info("Could not generate license request");
            return null;
        }
    }
}
