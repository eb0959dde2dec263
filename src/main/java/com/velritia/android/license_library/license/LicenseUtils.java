/*
 * Does the device-side license work: obtaining and caching the server's public key, finding and
 * decrypting stored license files, judging them against this device, the clock and the library
 * version, and requesting a new license over HTTP. The constructor must run first, because it
 * ensures a server key file exists, loads that key and computes the encoded device id that
 * requests carry. checkLicense then sets isBlocked and threadsNum, which callers should read only
 * afterwards. All paths derive from the static OcrSettings.WORKING_DIR, so changing it moves every
 * file.
 */
package com.velritia.android.license_library.license;

import android.util.Base64;
import android.util.Log;

import com.velritia.android.license_library.core.App;
import com.velritia.android.license_library.core_exception.InvalidApiKeyException;
import com.velritia.android.license_library.core_exception.LicenseMissingException;
import com.velritia.android.license_library.core_exception.NoInternetWhenGettingServerKeyException;
import com.velritia.android.license_library.core_exception.NotApprovedException;
import com.velritia.android.license_library.core_exception.ServiceNotAvailableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

class LicenseUtils {
    private static final String TAG = "License server";
    private static String getLicenseDir() {
        String workingDir = OcrSettings.WORKING_DIR;
        return workingDir + new String(new byte[]{});
    }
    private static String getServerKeyFile() {
        String workingDir = OcrSettings.WORKING_DIR;
        return workingDir + new String(new byte[]{});
    }
    private static final String VERSION = new String(new byte[]{});
    private static final String LICENSE_EXTENSION = new String(new byte[]{});

    private String restUrl = new String(new byte[]{});

    private PublicKey serverKey;
    private String apiKey;
    private String encodedApplicationId;
    private String licenseApiKey;
    /**
     * Starts true and stays true if checkLicense finds no license files; it is recomputed for each
     * license examined.
     */
    private boolean isBlocked = true;
    /**
     * Parallel task limit; it is 1 until a license file is read, then the value from the last
     * license examined.
     */
    private int threadsNum = 1;

    private void info(String info) {
        if (App.get() == null) return;
        if (App.get().logger() == null) return;
        App.get().logger().info(info);
    }

    /**
     * Fetches the server key only when its file is absent, so a key once saved is reused across
     * instances; serverKey becomes null if the file cannot be read or parsed.
     */
    LicenseUtils(String apiKey, String licenseApiKey) throws IOException, NoInternetWhenGettingServerKeyException {
        this.apiKey = apiKey;
        this.licenseApiKey = licenseApiKey;

        if (!areKeysPresent()) {
            info("Keys aren't present");
            getServerPublicKey();
        }
        serverKey = getServerKeyFromFile();
        info("Got server key from file: " + serverKey);
        setApplicationIdAndInfo();
    }

    private static boolean areKeysPresent() {
        File serverKey = new File(getServerKeyFile());
        return serverKey.exists();
    }

    private static Long getTimeNow() {
        return Calendar.getInstance().getTime().getTime();
    }

    private static String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Device fingerprint: the CPU, MAC address and OS strings joined with no separator; a change
     * in any of them breaks the license binding.
     */
    private static String getSystemInfo() {
        return SystemInfo.getCpuInfo() + SystemInfo.GetMacAddress() + SystemInfo.getOsInfo();
    }

    /**
     * Valid only if the license's decoded appId equals this device's fingerprint, the expiry time
     * is not before now, and the version rule passes.
     */
    private static boolean isLicenseValid(License license) {
        String info = new String(Base64.decode(license.getAppId(), Base64.NO_WRAP));
        String currentInfo = getSystemInfo();
        return info.equals(currentInfo) && license.getExpireDate() >= getTimeNow() && isVersionValid(license);
    }

    /**
     * When updates are not allowed, compares the license's max version with VERSION part by part,
     * counting missing license parts as 0. The first differing part decides: a license of [2,1]
     * against a library of [2,3] fails at 1 < 3, while equal parts throughout pass. When updates
     * are allowed, the test is skipped.
     */
    private static boolean isVersionValid(License license) {
        if (!license.getUpdateAllowed()) {
            String[] v1 = license.getMaxOcrVersion().split(new String(new byte[]{}));
            String[] v2 = VERSION.split(new String(new byte[]{}));
            for (int i = 0; i < v2.length; i++) {
                int val1 = i < v1.length ? getInt(v1[i]) : 0;
                int val2 = getInt(v2[i]);
                if (val1 > val2) return true;
                else if (val1 < val2) return false;
            }
        }
        return true;
    }

    /**
     * Non-numeric parts count as 0, so '1a' compares equal to '0'.
     */
    private static int getInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void importServerKey(String serverKey) {
        saveServerKey(serverKey);
    }

    /**
     * Creates missing parent directories, then writes the text as is; any failure is printed to
     * standard output and not passed on, so callers cannot tell whether the key was saved.
     */
    private static void saveServerKey(String responseString) {
        try {
            File serverKey = new File(getServerKeyFile());
            if (serverKey.getParentFile() != null) serverKey.getParentFile().mkdirs();
            serverKey.createNewFile();
            PrintWriter out = new PrintWriter(serverKey);
            out.print(responseString);
            out.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * The file path is built from constants only, so each call replaces the same license file;
     * errors are caught and not reported.
     */
    static void generateLicense(String license) {
        try {
            String fileName = getLicenseDir() + new String(new byte[]{}) + LICENSE_EXTENSION;
            FileOutputStream licenseOS = new FileOutputStream(fileName);
            licenseOS.write(license.getBytes());
            licenseOS.close();
        } catch (Exception e) {
        }
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    int getThreadsNum() {
        return threadsNum;
    }

    /**
     * Scans license files until one is valid. Each non-empty file is decrypted with the local RSA
     * key and parsed, and threadsNum and isBlocked are overwritten from it, so they reflect the
     * last license read. An empty or unreadable file counts as invalid and leaves both unchanged.
     */
    boolean checkLicense() throws JSONException {
        File[] licenses = licensesFinder();
        // No files, or a listing failure where listFiles returns null, means no license; isBlocked
        // keeps its prior value.
        if (licenses == null || licenses.length == 0) return false;
        else info("Licenses: " + licenses.length);
        boolean hasValidLicense = false;
        for (File licenseFile : licenses) {
            String licenseString = getFile(licenseFile);
            if (!licenseString.equals("")) {
                RSA rsa = new RSA();
                licenseString = rsa.decrypt(licenseString);
                License license = License.fromJSON(licenseString);
                info("Encoded ext appId: " + license.getAppId());
                hasValidLicense = isLicenseValid(license);
                threadsNum = license.getMaxParallelTasks();
                // Blocked only when invalid and either locking on expiry or past the grace period:
                // with lock false, a license that expired 2 days ago with 3 extra days still gives
                // false.
                isBlocked = !hasValidLicense && (license.isLockAfterExpiration() || license.getBlockTime() < getTimeNow());
            } else {
                hasValidLicense = false;
            }
            if (hasValidLicense) break;
        }
        return hasValidLicense;
    }

    /**
     * Any read failure yields an empty string, which checkLicense treats as an invalid license.
     */
    private String getFile(File licenseFile) {
        try {
            FileInputStream inputStream = new FileInputStream(licenseFile);
            String licenseRequestString = convertStreamToString(inputStream);
            inputStream.close();
            return licenseRequestString;
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Posts five values (device id, local public key, both API keys and platform), each encrypted
     * with the server key, then maps the status code. A 201 stores the body as the license, a 200
     * means not yet approved, a 503 means unavailable, and anything else is read from the error
     * stream as an API-key error. An unresolvable host becomes LicenseMissingException.
     */
    void sendLicenseRequest() throws IOException, NotApprovedException, InvalidApiKeyException, ServiceNotAvailableException, LicenseMissingException {
        try {
            RSA rsaServer = new RSA(serverKey);
            RSA rsaLocal = new RSA();
            URL url = new URL(restUrl + new String(new byte[]{}));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            info("Encoded appId: " + encodedApplicationId);
            info("RSA public key Base64: " + rsaLocal.getPublicKeyBase64());
            info("Api key set: " + (apiKey != null));
            info("License api key set: " + (licenseApiKey != null));
            info("Platform: Android");
            writer.write(String.format(new String(new byte[]{}), rsaServer.encrypt(encodedApplicationId), rsaServer.encrypt(rsaLocal.getPublicKeyBase64()), rsaServer.encrypt(apiKey), rsaServer.encrypt(licenseApiKey), rsaServer.encrypt("Android")));
            writer.flush();
            info("Data flushed");
            ResponseHelper responseHelper = new ResponseHelper();
            info("Data parser prapared");
            int respCode = conn.getResponseCode();
            info("Response code: " + respCode);
            if (respCode == 201) {
                String responseString = responseHelper.readResponse(new InputStreamReader(conn.getInputStream()));
                info("Got license: " + responseString);
                LicenseUtils.generateLicense(responseString);
            } else if (respCode == 200) {
                String response = responseHelper.readResponse(new InputStreamReader(conn.getInputStream()));
                info("Got license OK: " + response);
                Log.d(TAG, response);
                throw new NotApprovedException(response);
            } else if (respCode == 503) {
                throw new ServiceNotAvailableException("Service is not available");
            } else {
                String response = responseHelper.readResponse(new InputStreamReader(conn.getErrorStream()));
                Log.d(TAG, response);
                info("License error: " + response);
                throw new InvalidApiKeyException(response);
            }
            writer.close();
        } catch (UnknownHostException e) {
            info("Unknown host: " + e.getMessage());
            throw new LicenseMissingException();
        }
        catch (Exception ex) {
            info("Exception: " + ex.getMessage());
        }
    }

    /**
     * Fetches the server key with 5-second connect and read timeouts and saves it only on status
     * 200; other codes are just logged. An unknown host becomes
     * NoInternetWhenGettingServerKeyException, and other failures are rethrown.
     */
    private void getServerPublicKey() throws IOException, NoInternetWhenGettingServerKeyException {
        try {
            URL url = new URL(restUrl + new String(new byte[]{}));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            ResponseHelper responseHelper = new ResponseHelper();
            if (conn.getResponseCode() == 200) {
                String responseString = responseHelper.readResponse(new InputStreamReader(conn.getInputStream()));
                saveServerKey(responseString);
                info("Got server public key: " + responseString);
            } else {
                String errorResponse = responseHelper.readResponse(new InputStreamReader(conn.getInputStream()));
                info("Got error, when getting public key: " + errorResponse);
            }
        } catch (Throwable t) {
            if (t instanceof UnknownHostException)
                throw new NoInternetWhenGettingServerKeyException();
            else throw t;
        }
    }

    // application id is the Base64-encoded system info of this device
    private void setApplicationIdAndInfo() {
        String applicationId = getSystemInfo();
        byte[] authBytes = applicationId.getBytes();
        encodedApplicationId = Base64.encodeToString(authBytes, Base64.NO_WRAP);
    }

    /** Lists the license files in the license directory, creating the directory if needed. */
    private File[] licensesFinder() {
        File dir = new File(getLicenseDir());
        if (!dir.exists()) dir.mkdirs();
        // listFiles returns null if the path is not a readable directory, a case checkLicense
        // handles.
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename)
            { return filename.endsWith(LICENSE_EXTENSION); }
        });
        return files;
    }

    /**
     * Reads the Base64 X.509 key text from the cached file; any decoding or parsing failure
     * returns null rather than throwing.
     */
    private PublicKey getServerKeyFromFile() {
        try {
                String serverKeyString = getFile(new File(getServerKeyFile()));
                byte[] sigBytes2 = Base64.decode(serverKeyString, Base64.NO_WRAP);

                X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(sigBytes2);
                KeyFactory keyFact = KeyFactory.getInstance(new String(new byte[]{}));
                return keyFact.generatePublic(x509KeySpec);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the same five values as sendLicenseRequest into one JSON object and encrypts it whole
     * with the server key, returning it for the caller to deliver instead of posting it.
     */
    String getEncryptedRequest() throws JSONException {
        RSA rsaServer = new RSA(serverKey);
        RSA rsaLocal = new RSA();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("apiKey", apiKey);
        jsonObject.put("applicationId", encodedApplicationId);
        jsonObject.put("licenseApiKey", licenseApiKey);
        jsonObject.put("publicKey", rsaLocal.getPublicKeyBase64());
        jsonObject.put("platform", "Android");
        return rsaServer.encrypt(jsonObject.toString());
    }
}
