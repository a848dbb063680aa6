// Stand-in for VoAACEncoder (com.sinaapp.bashell.VoAACEncoder), a JNI wrapper of a native AAC
// encoder. The native encoder is not available here: Init reports failure and Enc produces no
// encoded bytes, so a recording made through it stays empty.
package com.sinaapp.bashell;

public class VoAACEncoder {

    /** -1: the native encoder could not be set up. */
    public int Init(int sampleRate, int bitRate, short channels, short adtsUsed) {
        return -1;
    }

    public byte[] Enc(byte[] pcm) {
        return new byte[0];
    }

    public void Uninit() {
    }
}
