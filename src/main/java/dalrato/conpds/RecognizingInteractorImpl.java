package dalrato.conpds;

import android.graphics.Bitmap;
import android.util.Log;

import com.velritia.android.license_library.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import dalrato.RecogEngine;

public class RecognizingInteractorImpl implements RecognizingInteractor {
    private static final byte[] BYTES_OCR_FAILURE = {};

    private final RecogEngine engine;
    private final String[] photos;
    private final byte[] buffer;
    private Map<String, String> results;

    public RecognizingInteractorImpl(RecogEngine engine, String[] photos) {
        this.engine = engine;
        this.photos = photos;
        this.buffer = null;
    }

    public RecognizingInteractorImpl(RecogEngine engine, byte[] buffer) {
        this.engine = engine;
        this.photos = null;
        this.buffer = buffer;
    }

    @Override
    public void startRecog(int threadsNum, CallBack callBack) {
        // results are written from several pool threads at once
        results = Collections.synchronizedMap(new HashMap<String, String>());
        ExecutorService pool = Executors.newFixedThreadPool(threadsNum);
        long t1 = System.nanoTime();
        if (buffer != null) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    String res = recognizeFromBuffer(buffer);
                    if (!res.isEmpty()) results.put("buffer", res);
                }
            });
        }
        if (photos != null) {
            for (final String pathToFile : photos) {
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmapRGB = Utils.decodeFile(pathToFile);
                        String res = recognizeFile(bitmapRGB);
                        if (!res.isEmpty()) results.put(pathToFile, res);
                    }
                });
            }
        }
        pool.shutdown();
        try {
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (Exception e) {
            callBack.exception(e.getMessage());
            return;
        }
        long t2 = System.nanoTime();
        Log.d("license-server-log", "Time: " + TimeUnit.SECONDS.convert(t2 - t1, TimeUnit.NANOSECONDS));
        callBack.afterRecognize(results);
    }

    @Override
    public Map<String, String> startRecog(int threadsNum) {
        results = new HashMap<>();
        long t1 = System.nanoTime();
        if (buffer != null) {
            String res = recognizeFromBuffer(buffer);
            if (!res.isEmpty()) results.put("buffer", res);
        }
        if (photos != null) {
            for (String pathToFile : photos) {
                Bitmap bitmapRGB = Utils.decodeFile(pathToFile);
                String res = recognizeFile(bitmapRGB);
                if (!res.isEmpty()) results.put(pathToFile, res);
            }
        }
        long t2 = System.nanoTime();
        Log.d("license-server-log", "Time: " + TimeUnit.SECONDS.convert(t2 - t1, TimeUnit.NANOSECONDS));
        return results;
    }

    private String recognizeFromBuffer(byte[] byteBuffer) {
        StringBuilder resultBuilder = new StringBuilder();
        try {
            resultBuilder.append(engine.doRecogFromBufferToJSON(byteBuffer, byteBuffer.length));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("", "Exception when recognize work : " + ex.getMessage() + ex.toString());
        } catch (UnsatisfiedLinkError e) {
            byte[] resBytes = engine.doRecog(byteBuffer, 0, 0, 0.0f);
            String s = "";
            for (byte b : resBytes) {
                char c = (char) b;
                if (c != 0x00) {
                    s += c;
                }
            }
            resultBuilder.append(s);
        } catch (Error error) {
            error.printStackTrace();
        }
        return resultBuilder.toString();
    }

    private String recognizeFile(Bitmap bitmapRGB) {
        StringBuilder resultBuilder = new StringBuilder();
        int width = 0;
        int height = 0;
        byte[] data = new byte[0];
        try {
            width = bitmapRGB.getWidth();
            height = bitmapRGB.getHeight();

            data = Utils.bitmapToGrayArray(bitmapRGB);
            resultBuilder.append(engine.doRecogToJSON(data, width, height));
            bitmapRGB.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("", "Exception when recognize work : " + ex.getMessage() + ex.toString());
        } catch (UnsatisfiedLinkError e) {
            byte[] resBytes = engine.doRecog(data, width, height, 0.0f);
            String s = "";
            for (byte b : resBytes) {
                char c = (char) b;
                if (c != 0x00) {
                    s += c;
                }
            }
            resultBuilder.append(s);
        } catch (Error error) {
            error.printStackTrace();
        }
        return resultBuilder.toString();
    }
}
