/*
 * Reads a whole server response into a string.
 */
package com.velritia.android.license_library.license;

import java.io.IOException;
import java.io.InputStreamReader;

class ResponseHelper {

    /**
     * Appends only the count each read returns, up to 4096 chars at a time, until end of stream.
     * It then closes the reader itself, so the caller must not use it afterwards.
     */
    String readResponse(InputStreamReader reader) throws IOException {
        StringBuilder response = new StringBuilder();
        char[] chunk = new char[4096];
        int read;
        while ((read = reader.read(chunk)) != -1) {
            response.append(chunk, 0, read);
        }
        reader.close();
        return response.toString();
    }
}
