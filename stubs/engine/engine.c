/*
 * Stand-in for the native game engine (the C++ library that EngineActivity loads as "engine").
 * Every native method of the Java layer is implemented here by logging the call and its
 * arguments through android.util.Log with the tag "engine"; nothing else happens.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *format, ...)
{
    char message[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof(message), format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL)
        return;
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "engine");
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buffer; null becomes "null". */
static const char *str(JNIEnv *env, jstring value, char *buffer, size_t size)
{
    if (value == NULL)
        return "null";
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buffer, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return buffer;
}

static const char *flag(jboolean value)
{
    return value ? "true" : "false";
}

#define FN(cls, name) JNIEXPORT void JNICALL Java_com_ralsaro_engine_##cls##_##name

/* GameRenderer */
FN(GameRenderer, nativeInit)(JNIEnv *env, jclass c, jstring sourceDir, jstring dataPath, jstring expansion)
{
    char a[256], b[256], d[256];
    logCall(env, "GameRenderer.nativeInit(%s, %s, %s)", str(env, sourceDir, a, sizeof a),
            str(env, dataPath, b, sizeof b), str(env, expansion, d, sizeof d));
}
FN(GameRenderer, nativeResize)(JNIEnv *env, jclass c, jint w, jint h) { logCall(env, "GameRenderer.nativeResize(%d, %d)", w, h); }
FN(GameRenderer, nativeRender)(JNIEnv *env, jclass c) { logCall(env, "GameRenderer.nativeRender()"); }
FN(GameRenderer, nativeReloadGLResources)(JNIEnv *env, jclass c) { logCall(env, "GameRenderer.nativeReloadGLResources()"); }

/* GameSurfaceView */
FN(GameSurfaceView, nativeKey)(JNIEnv *env, jclass c, jboolean up, jint keyCode)
{
    logCall(env, "GameSurfaceView.nativeKey(%s, %d)", flag(up), keyCode);
}
FN(GameSurfaceView, nativeTouch)(JNIEnv *env, jclass c, jint touchId, jbyte action, jfloat x, jfloat y, jbyte mouse)
{
    logCall(env, "GameSurfaceView.nativeTouch(%d, %d, %.1f, %.1f, %d)", touchId, action, x, y, mouse);
}

/* SensorHandler */
FN(SensorHandler, nativeAccelerate)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
    logCall(env, "SensorHandler.nativeAccelerate(%.2f, %.2f, %.2f)", x, y, z);
}

/* Ad networks */
FN(AdmobHandler, AdFinished)(JNIEnv *env, jclass c, jboolean awarded) { logCall(env, "AdmobHandler.AdFinished(%s)", flag(awarded)); }
FN(AdmobHandler, initializeDone)(JNIEnv *env, jclass c) { logCall(env, "AdmobHandler.initializeDone()"); }
FN(UnityAdsHandler, AdFinished)(JNIEnv *env, jclass c, jboolean awarded) { logCall(env, "UnityAdsHandler.AdFinished(%s)", flag(awarded)); }
FN(UnityAdsHandler, initializeDone)(JNIEnv *env, jclass c) { logCall(env, "UnityAdsHandler.initializeDone()"); }
FN(VungleHandler, AdFinished)(JNIEnv *env, jclass c, jboolean awarded) { logCall(env, "VungleHandler.AdFinished(%s)", flag(awarded)); }
FN(VungleHandler, initializeDone)(JNIEnv *env, jclass c) { logCall(env, "VungleHandler.initializeDone()"); }
FN(AdsConsentHandler, returnConsent)(JNIEnv *env, jclass c, jboolean consent) { logCall(env, "AdsConsentHandler.returnConsent(%s)", flag(consent)); }

/* GoogleGame */
FN(GoogleGame, loginDoneCallback)(JNIEnv *env, jclass c, jstring playerId, jstring playerName)
{
    char a[256], b[256];
    logCall(env, "GoogleGame.loginDoneCallback(%s, %s)", str(env, playerId, a, sizeof a), str(env, playerName, b, sizeof b));
}
FN(GoogleGame, requestGCFriendsDoneCallback)(JNIEnv *env, jclass c) { logCall(env, "GoogleGame.requestGCFriendsDoneCallback()"); }
FN(GoogleGame, addFriendCallback)(JNIEnv *env, jclass c, jstring playerId, jstring playerName)
{
    char a[256], b[256];
    logCall(env, "GoogleGame.addFriendCallback(%s, %s)", str(env, playerId, a, sizeof a), str(env, playerName, b, sizeof b));
}
FN(GoogleGame, updateGCFScoresCallback)(JNIEnv *env, jclass c, jstring gameId, jstring playerId, jlong score, jlong rank)
{
    char a[256], b[256];
    logCall(env, "GoogleGame.updateGCFScoresCallback(%s, %s, %lld, %lld)", str(env, gameId, a, sizeof a),
            str(env, playerId, b, sizeof b), (long long) score, (long long) rank);
}
FN(GoogleGame, updateGCSScoresCallback)(JNIEnv *env, jclass c, jstring gameId, jstring playerId, jstring playerName, jlong score, jlong rank)
{
    char a[256], b[256], d[256];
    logCall(env, "GoogleGame.updateGCSScoresCallback(%s, %s, %s, %lld, %lld)", str(env, gameId, a, sizeof a),
            str(env, playerId, b, sizeof b), str(env, playerName, d, sizeof d), (long long) score, (long long) rank);
}
FN(GoogleGame, updateGCScoresDoneCallback)(JNIEnv *env, jclass c, jstring gameId, jboolean isFriend)
{
    char a[256];
    logCall(env, "GoogleGame.updateGCScoresDoneCallback(%s, %s)", str(env, gameId, a, sizeof a), flag(isFriend));
}

/* EngineActivity */
FN(EngineActivity, nativePlayerAuthorized)(JNIEnv *env, jclass c) { logCall(env, "EngineActivity.nativePlayerAuthorized()"); }
FN(EngineActivity, nativePurchaseSucceeded)(JNIEnv *env, jclass c, jstring sku, jint value)
{
    char a[256];
    logCall(env, "EngineActivity.nativePurchaseSucceeded(%s, %d)", str(env, sku, a, sizeof a), value);
}
FN(EngineActivity, nativePurchaseFailed)(JNIEnv *env, jclass c, jstring sku, jint value)
{
    char a[256];
    logCall(env, "EngineActivity.nativePurchaseFailed(%s, %d)", str(env, sku, a, sizeof a), value);
}
FN(EngineActivity, nativePurchasePending)(JNIEnv *env, jclass c, jint value) { logCall(env, "EngineActivity.nativePurchasePending(%d)", value); }
