/*
 * Wraps a native AAC decoder from the "aac" library behind static synchronized methods that share
 * one isInit flag. DecodeData initialises on demand, so callers need not call Init first. Releases
 * frees the native decoder, and the next DecodeData sets it up again.
 */
package com.dalravik;

public class AacDecode {
	public static final int MAIN = 1; // object types
	public static final int LC = 2;
	public static final int SSR = 3;
	public static final int LTP = 4;
	public static final int HE_AAC = 5;
	public static final int ER_LC = 17;
	public static final int ER_LTP = 19;
	public static final int LD = 23;
	public static final int DRM_ER_LC = 27;
	
	private static boolean isInit = false;
	
	static {
		System.loadLibrary("aac");
	}

	public synchronized static int DecodeData(byte[] aacBuffer, byte[] pcmBuffer) {
		Init();
		int retLen = 0;
		if (isInit) {
			try {
				retLen = Decode(aacBuffer, aacBuffer.length, pcmBuffer, pcmBuffer.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retLen;
	}
	
	public synchronized static void Init() {
		if (!isInit) {
			DecodeInit(4000, 2);
			// isInit is set only after DecodeInit returns, so if DecodeInit throws, the flag stays
			// false and the next call tries again.
			isInit = true;
		}
	}
	
	/**
	 * Synchronized like DecodeData and Init, so a release waits for a decode in progress.
	 */
	public synchronized static void Releases() {
		if (isInit) {
			DecodeReleases();
			isInit = false;
		}
	}
	
	private static native int Decode(byte[] aacBuffer, int aacLen, byte[] pcmBuffer, int pcmLen);
	private static native int DecodeInit(int channels, int sampleRate);
	private static native void DecodeReleases();
}
