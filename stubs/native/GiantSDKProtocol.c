/*
 * Stand-in for the game's native side (libGiantSDKProtocol): receives what JniUtils hands it and
 * prints it, as the game's C++ code would receive it.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_galbevel_sdk_ue4_plugin_JniUtils_onResult(JNIEnv *env, jclass cls,
        jlong metadataPointer, jlong resultPointer, jint tag, jstring msg) {
    const char *text = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
    printf("native onResult tag=%d %s\n", (int) tag, text ? text : "");
    fflush(stdout);
    if (text) {
        (*env)->ReleaseStringUTFChars(env, msg, text);
    }
}

JNIEXPORT jstring JNICALL Java_com_galbevel_sdk_ue4_plugin_JniUtils_OnLoginResult(JNIEnv *env, jobject self,
        jstring msg) {
    return msg;
}
