package dalrato.conpds;

import dalrato.RecogEngine;

public class CRecogEngine extends RecogEngine {
    @Override
    public native void initEngine();

    /**
     * Zwalnia zasoby silnika OCR.
     */
    @Override
    public native void freeEngine();

    @Override
    public synchronized native byte[] doRecog(byte[] imageBuffer, int width, int height, float passLevel);

    @Override
    public native String[] doMultiRecog(byte[] imageBuffer, int width, int height, float threshold, float[] prop);

    @Override
    public native String doRecogToJSON(byte[] imageBuffer, int width, int height);

    /**
     * Rozpoznaje buffor obrazu podany jako tablica bajtów.<br/>
     * Zwraca wynik rozpoznawania jako JSON.
     * @param pBuffer Buffor obrazu
     * @param len Długość Bufforu
     * @return JSON
     */
    @Override
    public native String doRecogFromBufferToJSON(byte[] pBuffer, int len);
}
