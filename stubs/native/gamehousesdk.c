/*
 * Stand-in for the SDK's native library (libgamehousesdk): the natives that the Java side calls
 * once the library is loaded (lifecycle, completions, AdMob's ad events). Each prints its call on
 * stderr; nothing else is done.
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

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_AdMobOnInitialized(JNIEnv *env, jclass cls, jlong adMob, jlong error, jstring message) {
    const char *msg = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    say("[sdk] AdMobOnInitialized %lld %lld \"%s\"", (long long) adMob, (long long) error, msg ? msg : "");
    if (msg) (*env)->ReleaseStringUTFChars(env, message, msg);
}

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_AdMobOnAdFailedToLoad(JNIEnv *env, jclass cls, jlong adMob, jlong ad, jint adType, jint errorCode, jstring errorMessage) {
    const char *msg = errorMessage ? (*env)->GetStringUTFChars(env, errorMessage, NULL) : NULL;
    say("[sdk] AdMobOnAdFailedToLoad %lld %lld %d %d \"%s\"", (long long) adMob, (long long) ad, (int) adType, (int) errorCode, msg ? msg : "");
    if (msg) (*env)->ReleaseStringUTFChars(env, errorMessage, msg);
}

JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_AdMobOnUserEarnedReward(JNIEnv *env, jclass cls, jlong adMob, jlong ad, jint amount) {
    say("[sdk] AdMobOnUserEarnedReward %lld %lld %d", (long long) adMob, (long long) ad, (int) amount);
}

/* The ad events that carry the handles and the ad type alone. */
#define AD_EVENT(name) \
    JNIEXPORT void JNICALL Java_com_bradero_ghsdk_BradeRoSdkLib_##name(JNIEnv *env, jclass cls, jlong adMob, jlong ad, jint adType) { \
        say("[sdk] " #name " %lld %lld %d", (long long) adMob, (long long) ad, (int) adType); \
    }

AD_EVENT(AdMobOnAdLoaded)
AD_EVENT(AdMobOnAdImpression)
AD_EVENT(AdMobOnAdClicked)
AD_EVENT(AdMobOnAdShowedFSContent)
AD_EVENT(AdMobOnAdDismissedFSContent)
AD_EVENT(AdMobOnAdFailedToShowFSContent)
