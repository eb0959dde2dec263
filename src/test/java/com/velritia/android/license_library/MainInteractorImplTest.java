/*
 * Drives MainInteractorImpl under Robolectric and turns each callback into an "ok " or "error "
 * string in a queue, so outcomes compare as text. Asynchronous calls are awaited through
 * nextOutcome, while the single-thread variant returns its message directly. Recognition calls
 * report the OcrSettings load failure through the callback. The license calls throw it straight to
 * the caller instead.
 */
package com.velritia.android.license_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.velritia.android.license_library.client_side_exception.BaseOcrException;
import com.velritia.android.license_library.core.App;
import com.velritia.android.license_library.license.OcrSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The licence settings hide their property names, so OcrSettings can't be initialised and every
 * licence check refuses with that failure.
 */
@RunWith(RobolectricTestRunner.class)
public class MainInteractorImplTest {
    /**
     * This is the message of the NoClassDefFoundError the JVM throws for a class whose static
     * initialiser already failed once, and the interactor passes it on unchanged as the error
     * message.
     */
    private static final String REFUSAL =
            "Could not initialize class com.velritia.android.license_library.license.OcrSettings";

    /**
     * Capacity 10 is enough because every test takes each outcome before causing the next; add
     * would throw once the queue is full.
     */
    private final BlockingQueue<String> outcomes = new ArrayBlockingQueue<>(10);
    private final MainInteractor.Callback callback = new MainInteractor.Callback() {
        @Override
        public void recogOk(Map<String, String> out) {
            outcomes.add("ok " + out);
        }

        @Override
        public void recogError(BaseOcrException throwable) {
            outcomes.add("error " + throwable.getMessage());
        }
    };
    private MainInteractorImpl interactor;

    @Before
    public void setUp() {
        // The first use of OcrSettings fails with its initialiser's error, every later one alike.
        try {
            // The first failure is an ExceptionInInitializerError and later ones are
            // NoClassDefFoundError, both LinkageErrors. Triggering it here means every test below
            // sees only the REFUSAL message.
            OcrSettings.checkDigit("");
        } catch (LinkageError expected) {
        }
        // setup() drives the activity through its lifecycle before the interactor receives it.
        interactor = new MainInteractorImpl(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Loops the main looper until a callback arrives; the check itself runs on a pool thread. */
    private String nextOutcome() throws InterruptedException {
        // 600 polls of 50 ms give a callback about 30 seconds before the test fails.
        for (int i = 0; i < 600; i++) {
            // This runs any work posted to the main looper, so a callback posted there from the
            // pool thread can reach the queue.
            shadowOf(Looper.getMainLooper()).idle();
            String outcome = outcomes.poll(50, TimeUnit.MILLISECONDS);
            if (outcome != null) return outcome;
        }
        throw new AssertionError("no callback");
    }

    @Test
    public void appStartsWithItsEngine() {
        // The six bytes are read as a 3x2 image: (10+20+30+40+50+60)/6 = 35, printed with two
        // decimals.
        String json = App.get().getEngine().doRecogToJSON(new byte[]{10, 20, 30, 40, 50, 60}, 3, 2);
        assertEquals("{\"width\":3,\"height\":2,\"mean\":35.00}", json);
    }

    @Test
    public void recognitionIsRefusedWithoutLicense() throws Exception {
        interactor.recogFromFileToJson("key", "organization", new String[]{"photo.png"}, callback);
        assertEquals("error " + REFUSAL, nextOutcome());
        interactor.recogFromBufferToJson("key", "organization", new byte[]{1, 2, 3}, callback);
        assertEquals("error " + REFUSAL, nextOutcome());
        // The single-thread variant hands back the refusal text itself rather than calling the
        // callback.
        assertEquals(REFUSAL, interactor.recogFromBufferToJsonInSingleThread("key", "organization", new byte[]{1, 2, 3}));
    }

    @Test
    public void recognitionOutcomesReachCallbackAsErrors() throws Exception {
        interactor.recogFromBufferToJson("key", "organization", new byte[]{1}, callback);
        // The refusal outcome is drained first, so the asserts below see only the outcomes of the
        // direct calls.
        nextOutcome();
        // An empty result map is reported as a failure rather than as an "ok".
        interactor.afterRecognize(new HashMap<String, String>());
        assertEquals("error Can't recognize photos", nextOutcome());
        // The engine's message is appended after ": " to the same fixed text.
        interactor.exception("engine failed");
        assertEquals("error Can't recognize photos: engine failed", nextOutcome());
    }

    @Test
    public void licenseSettingsFailWithoutTheirHiddenNames() {
        // These calls raise the load failure to the caller, while generateLicenseRequest returns
        // null instead.
        assertThrows(NoClassDefFoundError.class, () -> interactor.importServerKey("server key"));
        assertThrows(NoClassDefFoundError.class, () -> interactor.importLicense("license"));
        assertNull(interactor.generateLicenseRequest("key", "organization"));
        // The constructor taking a working directory also touches OcrSettings.
        assertThrows(NoClassDefFoundError.class, () -> new MainInteractorImpl("work"));
        // None of the license calls reached the callback.
        assertTrue(outcomes.isEmpty());
    }
}
