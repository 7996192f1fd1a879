/*
 * Plain stand-in for the native AAC library libaac.so (no codec here): the exports
 * com.dalravik.AacDecode and com.dalravik.AacEncode bind to. Samples pass through: "decoding"
 * copies the input bytes into the PCM buffer and "encoding" copies the PCM frame into the output
 * buffer, each returning the number of bytes written (what the Java side reads as the output
 * length). EncodeInit returns the PCM frame size in bytes the Java side buffers before each
 * Encode (one AAC frame: 1024 samples per channel, 16 bit); DecodeInit returns 0 (success);
 * release calls do nothing.
 */
#include <jni.h>

#define AAC_FRAME_SAMPLES 1024

/* Copies min(inLen, outLen, the arrays' lengths) bytes from in to out; returns the count. */
static jint copy_bytes(JNIEnv *env, jbyteArray in, jint inLen, jbyteArray out, jint outLen)
{
    if (in == NULL || out == NULL) {
        return 0;
    }
    jint n = inLen;
    if (outLen < n) n = outLen;
    if ((*env)->GetArrayLength(env, in) < n) n = (*env)->GetArrayLength(env, in);
    if ((*env)->GetArrayLength(env, out) < n) n = (*env)->GetArrayLength(env, out);
    if (n <= 0) {
        return 0;
    }
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, src);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    return n;
}

/* ---- AacDecode ---- */

JNIEXPORT jint JNICALL
Java_com_dalravik_AacDecode_DecodeInit(JNIEnv *env, jclass clazz, jint channels, jint sampleRate)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_dalravik_AacDecode_Decode(JNIEnv *env, jclass clazz, jbyteArray aacBuffer, jint aacLen,
                                   jbyteArray pcmBuffer, jint pcmLen)
{
    return copy_bytes(env, aacBuffer, aacLen, pcmBuffer, pcmLen);
}

JNIEXPORT void JNICALL
Java_com_dalravik_AacDecode_DecodeReleases(JNIEnv *env, jclass clazz)
{
}

/* ---- AacEncode ---- */

JNIEXPORT jint JNICALL
Java_com_dalravik_AacEncode_EncodeInit(JNIEnv *env, jclass clazz, jint channels, jint sampleRate,
                                       jint bitRate)
{
    return AAC_FRAME_SAMPLES * 2 * channels;
}

JNIEXPORT jint JNICALL
Java_com_dalravik_AacEncode_Encode(JNIEnv *env, jclass clazz, jbyteArray pcmBuffer, jint pcmSize,
                                   jbyteArray buffer, jint bufferSize)
{
    return copy_bytes(env, pcmBuffer, pcmSize, buffer, bufferSize);
}

JNIEXPORT void JNICALL
Java_com_dalravik_AacEncode_EncodeReleases(JNIEnv *env, jclass clazz)
{
}
