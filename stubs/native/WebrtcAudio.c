/*
 * Plain stand-in for the native WebRTC audio library libWebrtcAudio.so (no codec or audio
 * processing here): the exports com.quavito.WebrtcAudio binds to. Echo cancellation (AECM),
 * gain control (AGC) and noise suppression (NS) pass the samples through unchanged: each
 * processing call copies its input samples to its output buffer. Create/init/config calls succeed
 * (0, WebRTC's success code), process calls return 0 (success), release calls do nothing.
 */
#include <jni.h>

/* Copies min(len(in), len(out), limit) samples from in to out; limit < 0 means no limit. */
static void copy_samples(JNIEnv *env, jshortArray in, jshortArray out, jint limit)
{
    if (in == NULL || out == NULL) {
        return;
    }
    jsize n = (*env)->GetArrayLength(env, in);
    jsize m = (*env)->GetArrayLength(env, out);
    if (m < n) {
        n = m;
    }
    if (limit >= 0 && limit < n) {
        n = limit;
    }
    if (n <= 0) {
        return;
    }
    jshort *src = (*env)->GetShortArrayElements(env, in, NULL);
    (*env)->SetShortArrayRegion(env, out, 0, n, src);
    (*env)->ReleaseShortArrayElements(env, in, src, JNI_ABORT);
}

/* ---- AECM ---- */

JNIEXPORT void JNICALL
Java_com_quavito_WebrtcAudio_CreateAecm(JNIEnv *env, jclass clazz)
{
}

JNIEXPORT jint JNICALL
Java_com_quavito_WebrtcAudio_initAecm(JNIEnv *env, jclass clazz, jint sampleRate)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_quavito_WebrtcAudio_AecmSetConfig(JNIEnv *env, jclass clazz)
{
    return 0;
}

/* The far-end (playback) samples are taken and not used: nothing is cancelled. */
JNIEXPORT jint JNICALL
Java_com_quavito_WebrtcAudio_BufferFarend(JNIEnv *env, jclass clazz, jshortArray audio, jint size)
{
    return 0;
}

/* outs receives the near-end samples unchanged (the whole buffer, as the caller copies it all back). */
JNIEXPORT jint JNICALL
Java_com_quavito_WebrtcAudio_AecmProcess(JNIEnv *env, jclass clazz, jshortArray nearends,
                                         jshortArray loopbacks, jshortArray outs,
                                         jshort arrayLen, jshort compensatedDelay)
{
    copy_samples(env, nearends, outs, -1);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_quavito_WebrtcAudio_FreeAecm(JNIEnv *env, jclass clazz)
{
    return 0;
}

/* ---- AGC ---- */

JNIEXPORT jint JNICALL
Java_com_quavito_WebrtcAudio_initAgc(JNIEnv *env, jclass clazz, jint minLevel, jint maxLevel,
                                     jint sampleRate)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_quavito_WebrtcAudio_agcSetConfig(JNIEnv *env, jclass clazz, jint mode,
                                          jint agcTargetLevel, jint agcCompressionGain)
{
    return 0;
}

/* out receives frameSize samples of farend unchanged. */
JNIEXPORT jint JNICALL
Java_com_quavito_WebrtcAudio_agcProcess(JNIEnv *env, jclass clazz, jshortArray farend,
                                        jshortArray out, jint frameSize)
{
    copy_samples(env, farend, out, frameSize);
    return 0;
}

JNIEXPORT void JNICALL
Java_com_quavito_WebrtcAudio_releasesAgc(JNIEnv *env, jclass clazz)
{
}

/* ---- NS ---- */

JNIEXPORT jint JNICALL
Java_com_quavito_WebrtcAudio_initNs(JNIEnv *env, jclass clazz, jint sampleRate, jint policy)
{
    return 0;
}

/* out receives the frame of in unchanged. */
JNIEXPORT void JNICALL
Java_com_quavito_WebrtcAudio_nsProcessNoise(JNIEnv *env, jclass clazz, jshortArray in,
                                            jshortArray out)
{
    copy_samples(env, in, out, -1);
}

JNIEXPORT void JNICALL
Java_com_quavito_WebrtcAudio_releaseNs(JNIEnv *env, jclass clazz)
{
}
