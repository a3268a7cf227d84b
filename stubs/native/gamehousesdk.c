/*
 * Stand-in for the SDK's native library (libgamehousesdk): the natives that the Java side calls
 * once the library is loaded. Each prints its call on stderr; nothing else is done.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_AppLifecyclePause(JNIEnv *env, jclass cls) {
    fprintf(stderr, "[sdk] AppLifecyclePause\n");
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_AppLifecycleResume(JNIEnv *env, jclass cls) {
    fprintf(stderr, "[sdk] AppLifecycleResume\n");
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_AppLifecycleStop(JNIEnv *env, jclass cls) {
    fprintf(stderr, "[sdk] AppLifecycleStop\n");
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_JNIOnCompleted(JNIEnv *env, jclass cls, jlong factoryHelper, jlong instance, jint resultCode, jint errorCode, jstring message) {
    const char *msg = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    fprintf(stderr, "[sdk] JNIOnCompleted %lld %lld %d %d \"%s\"\n", (long long) factoryHelper, (long long) instance, (int) resultCode, (int) errorCode, msg ? msg : "");
    fflush(stderr);
    if (msg) (*env)->ReleaseStringUTFChars(env, message, msg);
}
