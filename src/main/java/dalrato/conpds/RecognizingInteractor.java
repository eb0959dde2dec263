package dalrato.conpds;

import java.util.Map;

public interface RecognizingInteractor {

    Map<String, String> startRecog(int threadsNum);

    void startRecog(int threadsNum, CallBack callback);

    interface CallBack {
        void afterRecognize(Map<String, String> recogResult);

        void exception(String error);
    }

}
