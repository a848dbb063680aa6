/*
 * Pairs a byte buffer with a separate count of its data size, as two public fields with no logic.
 */
package org.lanvavo.dingoa.util;

import java.nio.ByteBuffer;

/**
 * 音频数据缓冲
 */
public class AudioData {
    public ByteBuffer buffer;    //数据
    public int size;        //数据的大小
}
