/* Stand-in for the cocos2d-x game's native library libcocos2dcpp (the game's C++ side is not part
 * of this project): each function prints what it received to stderr and logs it through
 * android.util.Log under the tag "cocos2dcpp", as the game's own logging would. */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *name, jstring arg) {
    const char *text = (*env)->GetStringUTFChars(env, arg, NULL);
    char line[1024];
    snprintf(line, sizeof line, "%s(%s)", name, text);
    (*env)->ReleaseStringUTFChars(env, arg, text);
    fprintf(stderr, "cocos2dcpp: %s\n", line);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_jp_ne_obbelor_avamate_Avamate_handleOpenUrl(JNIEnv *env, jclass cls, jstring url) {
    report(env, "handleOpenUrl", url);
}

JNIEXPORT void JNICALL Java_jp_ne_obbelor_avamate_Avamate_tapjoyConnect(JNIEnv *env, jclass cls, jobject context) {
    jclass object = (*env)->FindClass(env, "java/lang/Object");
    jmethodID toString = (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;");
    report(env, "tapjoyConnect", (jstring)(*env)->CallObjectMethod(env, context, toString));
}
