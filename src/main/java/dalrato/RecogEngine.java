package dalrato;

/**
 * Klasa recog-engine
 * Klasa spajająca interfejsy natywne komunikacji przy użyciu JNI.<br/>
 * Klasa koordynuje pracę między biblioteką OCR, a aplikacją.
 */
public abstract class RecogEngine {
    /**
     * Inicjalizuje silnik OCR.
     */
    public abstract void initEngine();

    /**
     * Zwalnia zasoby silnika OCR.
     */
    public abstract void freeEngine();

    /**
     * Rozpoznaje obraz i zwraca wynik rozpoznawania jako bufor bajtów.
     * @param imageBuffer bufor bajtów z obrazem
     * @param width szerokość obrazu
     * @param height wysokość obrazu
     * @return wynik rozpoznawania jako bufor bajtów
     */
    public abstract byte[] doRecog(byte[] imageBuffer, int width, int height, float passLevel);

    public abstract String[] doMultiRecog(byte[] imageBuffer, int width, int height, float threshold, float[] prop);

    public abstract String doRecogToJSON(byte[] imageBuffer, int width, int height);

    public abstract String doRecogFromBufferToJSON(byte[] byteArray, int length);

    public void initEngineInApp() {
        initEngine();
    }

    public void freeEngineInApp() {
        freeEngine();
    }
}
