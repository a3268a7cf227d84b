/*
 * Stand-in for the game engine's native library (libdelicious8_phone): the JNI functions that
 * GameActivity and GF2GLSurfaceView call. It keeps the engine's text (what the text field hands
 * it), and prints each call it gets on stderr. No game is run and nothing is drawn.
 */
#include <jni.h>
#include <string.h>

#include "callog.h"

static char *text = NULL;
static size_t text_len = 0;

JNIEXPORT void JNICALL Java_com_bradero_game_GameActivity_nativeOnGameCenterLoginFailed(JNIEnv *env, jclass cls) {
    say("[engine] login failed");
}

JNIEXPORT void JNICALL Java_com_bradero_game_GameActivity_nativeOnGameCenterLoginSucceed(JNIEnv *env, jclass cls, jstring playerId) {
    const char *id = (*env)->GetStringUTFChars(env, playerId, NULL);
    say("[engine] login succeeded: %s", id);
    (*env)->ReleaseStringUTFChars(env, playerId, id);
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2GLSurfaceView_nativeInit(JNIEnv *env, jclass cls) {
    say("[engine] renderer init");
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2GLSurfaceView_nativeResize(JNIEnv *env, jclass cls, jint width, jint height) {
    say("[engine] renderer resize %dx%d", (int) width, (int) height);
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2GLSurfaceView_nativeRender(JNIEnv *env, jclass cls) {
}

JNIEXPORT jstring JNICALL Java_com_bradero_lib_GF2GLSurfaceView_nativeGetContentText(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, text ? text : "");
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2GLSurfaceView_nativeDeleteBackward(JNIEnv *env, jclass cls) {
    say("[engine] delete backward");
    /* removes one whole UTF-8 character: continuation bytes are 10xxxxxx */
    while (text_len > 0) {
        unsigned char c = (unsigned char) text[--text_len];
        if ((c & 0xC0) != 0x80) break;
    }
    if (text) text[text_len] = '\0';
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2GLSurfaceView_nativeInsertText(JNIEnv *env, jclass cls, jstring str) {
    const char *add = (*env)->GetStringUTFChars(env, str, NULL);
    size_t n = strlen(add);
    say("[engine] insert text: \"%s\"", add);
    text = realloc(text, text_len + n + 1);
    memcpy(text + text_len, add, n + 1);
    text_len += n;
    (*env)->ReleaseStringUTFChars(env, str, add);
}

JNIEXPORT void JNICALL Java_com_bradero_lib_GF2GLSurfaceView_nativeKeyDown(JNIEnv *env, jclass cls, jint keyCode) {
    say("[engine] key down %d", (int) keyCode);
}
