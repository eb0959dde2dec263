/*
 * The library's Application: loads the native OCR engine library, creates and initialises the
 * engine on start and frees it on terminate. get() returns the running instance.
 */
package com.velritia.android.license_library.core;

import android.app.Application;

import java.util.logging.Logger;

import dalrato.RecogEngine;
import dalrato.conpds.CRecogEngine;

public class App extends Application {

    private static App instance;

    private final Logger logger = Logger.getLogger("license-server-log");
    private RecogEngine engine;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        System.loadLibrary("recog_engine");
        engine = new CRecogEngine();
        engine.initEngineInApp();
    }

    @Override
    public void onTerminate() {
        engine.freeEngineInApp();
        super.onTerminate();
    }

    public Logger logger() {
        return logger;
    }

    public RecogEngine getEngine() {
        return engine;
    }
}
