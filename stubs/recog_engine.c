/*
 * Stand-in for the native OCR engine library, which is not part of this project. It implements
 * the JNI methods of dalrato.conpds.CRecogEngine and dalrato.containerrecog.CRecogEngine and
 * recognises no text: for an image it reports its width, height and mean gray, for a buffer its
 * length and a checksum of its bytes, each computed from the input.
 */
#include <jni.h>
#include <stdio.h>

static jstring imageToJson(JNIEnv *env, jbyteArray image, jint width, jint height) {
    char text[128];
    jsize length = (*env)->GetArrayLength(env, image);
    jbyte *pixels = (*env)->GetByteArrayElements(env, image, NULL);
    long long sum = 0;
    for (jsize i = 0; i < length; i++) sum += pixels[i] & 0xFF;
    (*env)->ReleaseByteArrayElements(env, image, pixels, JNI_ABORT);
    snprintf(text, sizeof text, "{\"width\":%d,\"height\":%d,\"mean\":%.2f}",
             (int) width, (int) height, length > 0 ? (double) sum / length : 0.0);
    return (*env)->NewStringUTF(env, text);
}

static jstring bufferToJson(JNIEnv *env, jbyteArray buffer, jint length) {
    char text[128];
    jsize size = (*env)->GetArrayLength(env, buffer);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    unsigned int checksum = 0;
    for (jsize i = 0; i < length && i < size; i++) checksum = checksum * 31 + (bytes[i] & 0xFF);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    snprintf(text, sizeof text, "{\"length\":%d,\"checksum\":%u}", (int) length, checksum);
    return (*env)->NewStringUTF(env, text);
}

static jbyteArray recogToBytes(JNIEnv *env, jbyteArray image, jint width, jint height) {
    jstring json = imageToJson(env, image, width, height);
    jsize length = (*env)->GetStringUTFLength(env, json);
    const char *chars = (*env)->GetStringUTFChars(env, json, NULL);
    jbyteArray result = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, result, 0, length, (const jbyte *) chars);
    (*env)->ReleaseStringUTFChars(env, json, chars);
    return result;
}

static jobjectArray multiRecog(JNIEnv *env, jbyteArray image, jint width, jint height,
                               jfloatArray prop) {
    jsize count = (*env)->GetArrayLength(env, prop);
    jfloat *values = (*env)->GetFloatArrayElements(env, prop, NULL);
    jobjectArray result = (*env)->NewObjectArray(env, count,
            (*env)->FindClass(env, "java/lang/String"), NULL);
    jstring json = imageToJson(env, image, width, height);
    const char *chars = (*env)->GetStringUTFChars(env, json, NULL);
    for (jsize i = 0; i < count; i++) {
        char text[160];
        snprintf(text, sizeof text, "{\"prop\":%.2f,\"image\":%s}", values[i], chars);
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, text));
    }
    (*env)->ReleaseStringUTFChars(env, json, chars);
    (*env)->ReleaseFloatArrayElements(env, prop, values, JNI_ABORT);
    return result;
}

#define ENGINE(CLASS) \
JNIEXPORT void JNICALL Java_dalrato_##CLASS##_CRecogEngine_initEngine(JNIEnv *env, jobject self) {} \
JNIEXPORT void JNICALL Java_dalrato_##CLASS##_CRecogEngine_freeEngine(JNIEnv *env, jobject self) {} \
JNIEXPORT jbyteArray JNICALL Java_dalrato_##CLASS##_CRecogEngine_doRecog( \
        JNIEnv *env, jobject self, jbyteArray image, jint width, jint height, jfloat passLevel) { \
    return recogToBytes(env, image, width, height); } \
JNIEXPORT jobjectArray JNICALL Java_dalrato_##CLASS##_CRecogEngine_doMultiRecog( \
        JNIEnv *env, jobject self, jbyteArray image, jint width, jint height, jfloat threshold, \
        jfloatArray prop) { \
    return multiRecog(env, image, width, height, prop); } \
JNIEXPORT jstring JNICALL Java_dalrato_##CLASS##_CRecogEngine_doRecogToJSON( \
        JNIEnv *env, jobject self, jbyteArray image, jint width, jint height) { \
    return imageToJson(env, image, width, height); } \
JNIEXPORT jstring JNICALL Java_dalrato_##CLASS##_CRecogEngine_doRecogFromBufferToJSON( \
        JNIEnv *env, jobject self, jbyteArray buffer, jint length) { \
    return bufferToJson(env, buffer, length); }

ENGINE(conpds)
ENGINE(containerrecog)
