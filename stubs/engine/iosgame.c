/*
 * Stand-in for the native game engine libiosgame (not the real engine): every native method of
 * org.cs.lib.CrazySpriteLib, each printing one line to stderr that names the call and its
 * arguments, and returning 0, false or an empty string. stdout is left to the test runner. When
 * the environment names a file in IOSGAME_LOG, each line is appended there too, for tests to read.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void say(const char *fmt, ...)
{
    char line[4096];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    fprintf(stderr, "[iosgame] %s\n", line);
    const char *log = getenv("IOSGAME_LOG");
    FILE *f = log ? fopen(log, "a") : NULL;
    if (f) {
        fprintf(f, "%s\n", line);
        fclose(f);
    }
}

#define FN(name) Java_org_cs_lib_CrazySpriteLib_##name

static void say_str(JNIEnv *env, const char *call, jstring s)
{
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    say("%s(%s)", call, c ? c : "null");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void say_two(JNIEnv *env, const char *call, jstring a, jstring b)
{
    const char *ca = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *cb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    say("%s(%s, %s)", call, ca ? ca : "null", cb ? cb : "null");
    if (ca) (*env)->ReleaseStringUTFChars(env, a, ca);
    if (cb) (*env)->ReleaseStringUTFChars(env, b, cb);
}

JNIEXPORT jboolean JNICALL FN(nativeInit)(JNIEnv *env, jclass c, jint w, jint h)
{ say("nativeInit(%d, %d)", w, h); return JNI_FALSE; }
JNIEXPORT void JNICALL FN(nativeResize)(JNIEnv *env, jclass c, jint w, jint h)
{ say("nativeResize(%d, %d)", w, h); }
JNIEXPORT void JNICALL FN(nativeRender)(JNIEnv *env, jclass c)
{ say("nativeRender()"); }
JNIEXPORT void JNICALL FN(nativeDone)(JNIEnv *env, jclass c)
{ say("nativeDone()"); }
JNIEXPORT void JNICALL FN(nativePointerPressed)(JNIEnv *env, jclass c, jint i, jint x, jint y)
{ say("nativePointerPressed(%d, %d, %d)", i, x, y); }
JNIEXPORT void JNICALL FN(nativePointerReleased)(JNIEnv *env, jclass c, jint i, jint x, jint y)
{ say("nativePointerReleased(%d, %d, %d)", i, x, y); }
JNIEXPORT void JNICALL FN(nativePointerDragged)(JNIEnv *env, jclass c, jint i, jint x, jint y)
{ say("nativePointerDragged(%d, %d, %d)", i, x, y); }
JNIEXPORT void JNICALL FN(nativeSetPaths)(JNIEnv *env, jclass c, jstring p)
{ say_str(env, "nativeSetPaths", p); }
JNIEXPORT void JNICALL FN(nativeSetDefaultAssetPath)(JNIEnv *env, jclass c, jstring a, jstring d)
{ say_two(env, "nativeSetDefaultAssetPath", a, d); }
JNIEXPORT void JNICALL FN(nativeSetDefaultPath)(JNIEnv *env, jclass c, jstring p)
{ say_str(env, "nativeSetDefaultPath", p); }
JNIEXPORT void JNICALL FN(nativeSetUserPath)(JNIEnv *env, jclass c, jstring p)
{ say_str(env, "nativeSetUserPath", p); }
JNIEXPORT void JNICALL FN(nativeOnBackKeyDown)(JNIEnv *env, jclass c)
{ say("nativeOnBackKeyDown()"); }
JNIEXPORT jboolean JNICALL FN(nativeCheckSafeFinish)(JNIEnv *env, jclass c)
{ say("nativeCheckSafeFinish()"); return JNI_FALSE; }
JNIEXPORT void JNICALL FN(nativeReload)(JNIEnv *env, jclass c)
{ say("nativeReload()"); }
JNIEXPORT void JNICALL FN(nativeSetEditboxText)(JNIEnv *env, jclass c, jbyteArray text)
{
    jsize n = text ? (*env)->GetArrayLength(env, text) : 0;
    jbyte *b = text ? (*env)->GetByteArrayElements(env, text, NULL) : NULL;
    say("nativeSetEditboxText(%.*s)", (int)n, b ? (const char *)b : "");
    if (b) (*env)->ReleaseByteArrayElements(env, text, b, JNI_ABORT);
}
JNIEXPORT void JNICALL FN(nativeGuiControlCancelFocus)(JNIEnv *env, jclass c)
{ say("nativeGuiControlCancelFocus()"); }
JNIEXPORT void JNICALL FN(nativeSendAPKVersion)(JNIEnv *env, jclass c, jint platformId, jstring versionName,
        jint versionCode, jint param1, jint param2)
{
    const char *v = versionName ? (*env)->GetStringUTFChars(env, versionName, NULL) : NULL;
    say("nativeSendAPKVersion(%d, %s, %d, %d, %d)", platformId, v ? v : "null",
            versionCode, param1, param2);
    if (v) (*env)->ReleaseStringUTFChars(env, versionName, v);
}
JNIEXPORT void JNICALL FN(nativeSendGameEvent)(JNIEnv *env, jclass c, jstring key, jstring value)
{ say_two(env, "nativeSendGameEvent", key, value); }
JNIEXPORT void JNICALL FN(nativeSendResult)(JNIEnv *env, jclass c, jstring r)
{ say_str(env, "nativeSendResult", r); }
JNIEXPORT void JNICALL FN(nativeDumpConfig)(JNIEnv *env, jclass c)
{ say("nativeDumpConfig()"); }
JNIEXPORT void JNICALL FN(nativeSetPushSwitchInfo)(JNIEnv *env, jclass c, jobjectArray keys, jstring info)
{
    jsize n = keys ? (*env)->GetArrayLength(env, keys) : 0;
    const char *ci = info ? (*env)->GetStringUTFChars(env, info, NULL) : NULL;
    char titles[3072] = "";
    size_t used = 0;
    for (jsize i = 0; i < n && used < sizeof titles; i++) {
        jstring k = (jstring)(*env)->GetObjectArrayElement(env, keys, i);
        const char *ck = k ? (*env)->GetStringUTFChars(env, k, NULL) : NULL;
        used += snprintf(titles + used, sizeof titles - used, "%s%s", i ? ", " : "", ck ? ck : "null");
        if (ck) (*env)->ReleaseStringUTFChars(env, k, ck);
    }
    say("nativeSetPushSwitchInfo([%s], %s)", titles, ci ? ci : "null");
    if (ci) (*env)->ReleaseStringUTFChars(env, info, ci);
}
JNIEXPORT void JNICALL FN(nativeNotifyRepairComplete)(JNIEnv *env, jclass c)
{ say("nativeNotifyRepairComplete()"); }
JNIEXPORT jstring JNICALL FN(nativeGetMessage)(JNIEnv *env, jclass c)
{ say("nativeGetMessage()"); return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL FN(nativeSetUnzipPackProgress)(JNIEnv *env, jclass c, jint index, jfloat res)
{ say("nativeSetUnzipPackProgress(%d, %.1f)", index, res); }
JNIEXPORT jint JNICALL FN(nativeGetPackFileAmount)(JNIEnv *env, jclass c, jint index)
{ say("nativeGetPackFileAmount(%d)", index); return 0; }
JNIEXPORT void JNICALL FN(nativeSetRepairMode)(JNIEnv *env, jclass c)
{ say("nativeSetRepairMode()"); }
