package com.dalravik;

import com.taltalia.qvlib.util.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AacEncode {

	private static boolean isInit = false;
	private static int pcmSize;
	private static ByteBuffer byteBufferTemp;
	private static byte[] aacTemp;
	private static byte[] aacBuffer;
	
	static {
		System.loadLibrary("aac");
	}
	
	public static byte[] Encode(byte[] pcmData) {
		if (!isInit) {
			LogUtil.e("not init!");
			return null;
		}
		
		// Input is queued until a full frame of pcmSize bytes is buffered; a call may return null
		// only because data is still short.
		if (byteBufferTemp.remaining() < pcmData.length) {
			// A chunk larger than the free room moves the queue into a buffer that holds both.
			ByteBuffer queued = (ByteBuffer) ((Buffer) byteBufferTemp).flip();
			byteBufferTemp = ByteBuffer.allocate(queued.remaining() + pcmData.length).put(queued);
		}
		byteBufferTemp.put(pcmData, 0, pcmData.length);
		if (byteBufferTemp.position() < pcmSize) {
			return null;
		}
		
		((Buffer) byteBufferTemp).flip();
		byte[] aac = new byte[0];
		// Every whole frame queued is encoded and its output appended; aacBuffer is reused per frame.
		while (byteBufferTemp.remaining() >= pcmSize) {
			byteBufferTemp.get(aacTemp, 0, pcmSize);
			int aacLen = Encode(aacTemp, aacTemp.length, aacBuffer, aacBuffer.length);
			aac = Arrays.copyOf(aac, aac.length + aacLen);
			System.arraycopy(aacBuffer, 0, aac, aac.length - aacLen, aacLen);
		}
		// compact() keeps the bytes past the last whole frame for the next call.
		byteBufferTemp.compact();
		if (aac.length == 0) {
			return null;
		}
		return aac;
	}
	
	public static int Init(int channels, int sampleRate, int bitRate) {
		if (isInit) {
			return 0;
		}
		// Set before the native init, so a second Init returns 0, not the frame size.
		isInit = true;
		pcmSize = EncodeInit(channels, sampleRate, bitRate);
		LogUtil.i("run: pcmSize = " + pcmSize);
		// Room for two frames; the whole frames queued are taken out once pcmSize bytes are queued.
		byteBufferTemp = ByteBuffer.allocate(pcmSize * 2);
		aacTemp = new byte[pcmSize];
		aacBuffer = new byte[pcmSize * 2];
		return pcmSize;
	}

	public static void Releases() {
		if (isInit) {
			EncodeReleases();
			pcmSize = 0;
			byteBufferTemp = null;
			aacTemp = null;
			aacBuffer = null;
			isInit = false;
		}
	}

	private static native int Encode(byte[] pcmBuffer, int pcmSize, byte[] buffer, int bufferSize);
	private static native int EncodeInit(int channels, int sampleRate, int bitRate);
	private static native void EncodeReleases();
}
