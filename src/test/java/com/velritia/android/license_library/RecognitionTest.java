/*
 * Tests recognition with the App's engine through RecognizingInteractorImpl. Its inputs are
 * solid-colour PNG files written to a temporary folder, plus raw byte buffers. It also checks the
 * gray conversion in Utils and how ExceptionMapper maps core exceptions to client exception
 * classes and messages. A final check confirms that OcrSettings and Main fail to load. Results
 * come back as a map keyed by file path, or by "buffer", holding JSON with width, height and mean.
 */
package com.velritia.android.license_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.velritia.android.license_library.client_side_exception.BaseOcrException;
import com.velritia.android.license_library.client_side_exception.ExceptionMapper;
import com.velritia.android.license_library.core.App;
import com.velritia.android.license_library.core_exception.BlockedLicenseException;
import com.velritia.android.license_library.core_exception.InvalidApiKeyException;
import com.velritia.android.license_library.core_exception.InvalidLicenseException;
import com.velritia.android.license_library.core_exception.LicenseMissingException;
import com.velritia.android.license_library.core_exception.NoInternetWhenGettingServerKeyException;
import com.velritia.android.license_library.core_exception.NotApprovedException;
import com.velritia.android.license_library.core_exception.ServiceNotAvailableException;
import com.velritia.android.license_library.license.Main;
import com.velritia.android.license_library.license.OcrSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import dalrato.RecogEngine;
import dalrato.conpds.RecognizingInteractor;
import dalrato.conpds.RecognizingInteractorImpl;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Fills a 40x20 bitmap with one colour and writes it as PNG, where the quality argument has no
     * effect because PNG is lossless. It returns the path, which is also the key in result maps.
     */
    private String writePng(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    @Test
    public void recognizesEachFileAndBufferWithAppEngine() throws Exception {
        String dark = writePng("dark.png", Color.rgb(40, 40, 40));
        String light = writePng("light.png", Color.rgb(200, 200, 200));
        RecogEngine engine = App.get().getEngine();

        // The synchronous startRecog returns a map with one entry per input file.
        Map<String, String> results = new RecognizingInteractorImpl(engine, new String[]{dark, light}).startRecog(1);
        assertEquals(2, results.size());
        // Decoded at a quarter of 40x20, through JPEG at quality 10.
        JSONObject darkJson = new JSONObject(results.get(dark));
        // 40/4 = 10 and 20/4 = 5.
        assertEquals(10, darkJson.getInt("width"));
        assertEquals(5, darkJson.getInt("height"));
        // The tolerance of 4 absorbs the JPEG shift, so the dark grey of 40 may come back as about
        // 39.
        assertEquals(39, darkJson.getDouble("mean"), 4);
        assertEquals(199, new JSONObject(results.get(light)).getDouble("mean"), 4);
        // A missing or undecodable file doesn't stop the others; the decoder answers null for it,
        // as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The inputs are an empty text file, a path that does not exist, and the valid dark PNG
        // last.
        String[] withBad = {folder.newFile("note.txt").getPath(), folder.getRoot() + "/missing.png", dark};
        // The dark file's result is identical to the clean run, so earlier failures neither stop
        // nor alter it.
        assertEquals(results.get(dark), new RecognizingInteractorImpl(engine, withBad).startRecog(1).get(dark));

        // AtomicReference lets the anonymous callback store the map, since it cannot assign a
        // local variable.
        final AtomicReference<Map<String, String>> called = new AtomicReference<>();
        // The assertion right after this call relies on afterRecognize having run by the time
        // startRecog returns.
        new RecognizingInteractorImpl(engine, new String[]{dark, light}).startRecog(2, new RecognizingInteractor.CallBack() {
            @Override
            public void afterRecognize(Map<String, String> recogResult) {
                called.set(recogResult);
            }

            @Override
            public void exception(String error) {
            }
        });
        // Running with 2 instead of 1 yields the same map as the sequential run.
        assertEquals(results, called.get());

        // Buffer results sit under the single key "buffer".
        String one = new RecognizingInteractorImpl(engine, new byte[]{1, 2, 3}).startRecog(1).get("buffer");
        String other = new RecognizingInteractorImpl(engine, new byte[]{3, 2, 1}).startRecog(1).get("buffer");
        assertNotEquals(one, other);
        // A separate CRecogEngine called directly on the same bytes gives identical JSON, so the
        // interactor returns the engine's answer unchanged.
        assertEquals(one, new dalrato.containerrecog.CRecogEngine().doRecogFromBufferToJSON(new byte[]{1, 2, 3}, 3));
    }

    @Test
    public void grayArrayFollowsDecodedPixelsRowByRow() {
        // A new bitmap starts as transparent black (0). Index is y*width + x, so pixel (2,0) lands
        // at 2 and (0,1) at 3.
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(2, 0, Color.WHITE);
        bitmap.setPixel(0, 1, Color.rgb(100, 100, 100));
        byte[] gray = Utils.bitmapToGrayArray(bitmap);
        assertEquals(6, gray.length);
        assertEquals(0, gray[0]);
        // Java bytes are signed, so 254 is stored as -2 and & 0xFF restores it. White comes out as
        // 254 and a grey of 100 as 99.
        assertEquals(254, gray[2] & 0xFF);
        assertEquals(99, gray[3] & 0xFF);
    }

    private static String map(Throwable t) {
        // The helper joins the client exception's simple class name and its message for a one-line
        // comparison.
        BaseOcrException e = ExceptionMapper.getExceptionByThrowable(t);
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    @Test
    public void mapsEachCoreExceptionToItsClientException() {
        // The "x" passed to each core exception is not carried over, because client messages are
        // fixed text.
        assertEquals("ServiceNotAvailableException: Service is not available", map(new ServiceNotAvailableException("x")));
        assertEquals("InvalidLicenseException: The license is not valid", map(new InvalidLicenseException("x")));
        assertEquals("NotApprovedException: The license is not approved", map(new NotApprovedException("x")));
        // Some names change in the mapping: the no-internet server-key case becomes
        // NoServerKeyException and a missing license becomes MissingLicenseException.
        assertEquals("NoServerKeyException: Could not get server key. Try to add it manually", map(new NoInternetWhenGettingServerKeyException()));
        assertEquals("BlockedLicenseException: The license is blocked", map(new BlockedLicenseException("x")));
        assertEquals("InvalidApiKeyException: The license is not valid", map(new InvalidApiKeyException("x")));
        assertEquals("MissingLicenseException: No license available. Try to add it manually", map(new LicenseMissingException()));
        // A JSONException counts as a failure to save the licensing request.
        assertEquals("NotSavedRequestException: Could not save licensing request", map(new JSONException("x")));
        // Any other throwable becomes OtherException, keeping the throwable's own message.
        assertEquals("OtherException: unknown", map(new IllegalStateException("unknown")));
    }

    @Test
    public void settingsFailWithoutTheirHiddenNames() {
        // Asserting LinkageError covers both the first-load error and the later
        // NoClassDefFoundError, so the result doesn't depend on test order within one JVM.
        assertThrows(LinkageError.class, () -> OcrSettings.checkDigit("CSQU3054383"));
        // Main.main fails the same way, because of the same load failure.
        assertThrows(LinkageError.class, () -> Main.main());
    }
}
