/*
 * Console entry point that prints a byte-array string, the byte values of a five-placeholder query
 * format string, and the working directory joined with a byte-array string.
 */
package com.velritia.android.license_library.license;

import java.util.Arrays;

public class Main {
    public static void main(String... args) {
        String empty = new String(new byte[]{});
        System.out.println(empty);
        String text = new String("applicationId=%s&publicKey=%s&apiKey=%s&licenseApiKey=%s&platform=%s");
        System.out.println(Arrays.toString(text.getBytes()));

        String workingDir = OcrSettings.WORKING_DIR;
        System.out.println(workingDir + new String(new byte[]{}));
    }
}
