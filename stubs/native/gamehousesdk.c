/*
 * Stand-in for the SDK's native library (libgamehousesdk): the natives that the Java side calls
 * once the library is loaded. Each prints its call on stderr; nothing else is done.
 */
#include <jni.h>

#include "callog.h"

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_AppLifecyclePause(JNIEnv *env, jclass cls) {
    say("[sdk] AppLifecyclePause");
}

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_AppLifecycleResume(JNIEnv *env, jclass cls) {
    say("[sdk] AppLifecycleResume");
}

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_AppLifecycleStop(JNIEnv *env, jclass cls) {
    say("[sdk] AppLifecycleStop");
}

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_JNIOnCompleted(JNIEnv *env, jclass cls, jlong factoryHelper, jlong instance, jint resultCode, jint errorCode, jstring message) {
    const char *msg = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    say("[sdk] JNIOnCompleted %lld %lld %d %d \"%s\"", (long long) factoryHelper, (long long) instance, (int) resultCode, (int) errorCode, msg ? msg : "");
    if (msg) (*env)->ReleaseStringUTFChars(env, message, msg);
}
