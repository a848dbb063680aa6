package xtom.frame.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import xtom.frame.NetConfig;

/**
 * 流工具
 */
public class StreamUtil {
    /**
     * 读出流中全部内容并按NetConfig.charset转为字符串，读完后关闭流；流为null时返回null
     */
    public static String readString(InputStream is) throws IOException {
        if (is == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read may fill less than the buffer, so only len bytes are copied each time. -1 marks
            // the end of the stream.
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding happens once, after all bytes are gathered, so a multi-byte character split
            // across reads stays whole.
            return out.toString(NetConfig.charset);
        } finally {
            // The stream is closed even when reading or decoding throws.
            is.close();
        }
    }
}
