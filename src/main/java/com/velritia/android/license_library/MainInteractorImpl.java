/*
 * Runs recognition only after a license check. Each recogFrom call stores the caller's callback,
 * builds a RecognizingInteractorImpl, then asks the LicenseChecker to check, which calls back
 * licenseOk or licenseError on this object. licenseOk starts the stored recognizer, and its
 * results come back through afterRecognize or exception. Every outcome is handed to the stored
 * MainInteractor.Callback: on the activity's UI thread when built with an Activity, or on a single
 * background thread when built with a working directory. The fields are shared across calls, so a
 * new request replaces the callback and recognizer of any earlier one.
 */
package com.velritia.android.license_library;

import android.app.Activity;
import android.util.Log;

import com.velritia.android.license_library.client_side_exception.BaseOcrException;
import com.velritia.android.license_library.client_side_exception.OtherException;
import com.velritia.android.license_library.core.App;
import com.velritia.android.license_library.license.LicenseChecker;
import com.velritia.android.license_library.license.LicenseCheckerImpl;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dalrato.RecogEngine;
import dalrato.conpds.RecognizingInteractor;
import dalrato.conpds.RecognizingInteractorImpl;

public class MainInteractorImpl implements MainInteractor,
        LicenseChecker.LicenseCheckerCallback,
        RecognizingInteractor.CallBack {

    /**
     * Set only by the Activity constructor; when non-null, every callback is posted to its UI
     * thread.
     */
    private Activity activity;
    /**
     * Set only by the workDir constructor and used for callbacks when activity is null.
     */
    private ExecutorService executorService;
    private LicenseChecker licenseChecker = new LicenseCheckerImpl();
    private MainInteractor.Callback mainCallback;
    private RecognizingInteractor recogInteractor;


    public MainInteractorImpl(Activity activity) {
        this.activity = activity;
        this.licenseChecker = new LicenseCheckerImpl();
    }

    public MainInteractorImpl(String workDir) {
        executorService = Executors.newSingleThreadExecutor();
        licenseChecker = new LicenseCheckerImpl(workDir);
    }

    /**
     * Log message to inner logger.
     */
    private void info(String info) {
        if (App.get() == null) return;
        if (App.get().logger() == null) return;
        App.get().logger().info(info);
    }

    /**
     * Relies on recogInteractor having been set by the recogFrom method that started the check;
     * threadsNum is passed straight to startRecog.
     */
    public void licenseOk(int threadsNum) {
        Log.d("license-server-log", "License ok, start recognizing");
        info("License ok, start recognizing");
        this.recogInteractor.startRecog(threadsNum, this);
    }

    public void licenseError(final BaseOcrException throwable) {
        Runnable r = new Runnable() {
            public void run() {
                Log.d("license-server-log", "License is not valid, stopped");
                mainCallback.recogError(throwable);
            }
        };
        // Same dispatch rule as afterRecognize and exception: the UI thread when there is an
        // Activity, otherwise the single-thread executor.
        if (activity != null) {
            this.activity.runOnUiThread(r);
        }
        else {
            executorService.execute(r);
        }
    }

    public void recogFromFileToJson(String licenseKey, final String organizationId,
                                    final String[] imageList, final Callback callBack) {
        // The callback and recognizer must be stored before check, because the checker may call
        // licenseOk or licenseError, which read them.
        this.mainCallback = callBack;
        RecogEngine recogEngine = App.get().getEngine();
        this.recogInteractor =
                new RecognizingInteractorImpl(recogEngine, imageList);
        // The checker takes organizationId first, the reverse of this method's parameter order.
        this.licenseChecker.check(organizationId, licenseKey, this);
    }

    public void recogFromBufferToJson(String licenseKey, final String organizationId, byte[] rawImage, Callback callBack) {
        this.mainCallback = callBack;
        RecogEngine recogEngine = App.get().getEngine();
        this.recogInteractor = new RecognizingInteractorImpl(recogEngine, rawImage);
        this.licenseChecker.check(organizationId, licenseKey, this);
    }

    /**
     * Runs on the calling thread: no callback is stored, the recognizer itself is passed to the
     * checker, and the checker's string is returned.
     */
    public String recogFromBufferToJsonInSingleThread(String licenseKey, final String organizationId, byte[] rawImage) {
        RecogEngine recogEngine = App.get().getEngine();
        this.recogInteractor = new RecognizingInteractorImpl(recogEngine, rawImage);
        return this.licenseChecker.check(organizationId, licenseKey, recogInteractor);
    }

    public void importServerKey(String serverKey) {
        this.licenseChecker.importServerKey(serverKey);
    }

    public void importLicense(String licenseRequest) {
        this.licenseChecker.importLicense(licenseRequest);
    }

    public String generateLicenseRequest(String licenseKey, final String organizationId) {
        return this.licenseChecker.generateLicenseRequest(organizationId, licenseKey);
    }


    @Override
    public void afterRecognize(final Map<String, String> results) {
        Runnable r = new Runnable() {
            public void run() {
                // A null or empty map is reported as an error, not as an empty success.
                if (results != null && results.size() > 0) {
                    for (Map.Entry<String, String> entry : results.entrySet()) {
                        Log.d("license-server-log", "Recognizing is ok, results are " + entry.getValue());
                    }
                    mainCallback.recogOk(results);
                } else {
                    String message = "Can't recognize photos";
                    Log.d("license-server-log", message);
                    mainCallback.recogError(new OtherException(message));
                }
            }
        };
        if (this.activity != null) {
            this.activity.runOnUiThread(r);
        } else {
            executorService.execute(r);
        }
    }

    @Override
    public void exception(final String message) {
        Runnable r = new Runnable() {
            public void run() {
                String m = "Can't recognize photos: " + message;
                Log.d("license-server-log", m);
                mainCallback.recogError(new OtherException(m));
            }
        };
        if (this.activity != null) {
            this.activity.runOnUiThread(r);
        } else {
            executorService.execute(r);
        }
    }

}
