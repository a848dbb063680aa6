/*
 * Downloads a resource over HTTP GET and returns its whole body as a byte array, or null if
 * anything fails.
 */
package org.lanvavo.dingoa.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetNetImage {
    /**
     * Any exception, such as a malformed URL, a connect timeout after 5000 ms or an HTTP error
     * stream, is printed and makes the result null.
     */
    public static byte[] getNetImageData(String urlPath) {
        byte[] data = null;
        InputStream inputStream;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            inputStream = conn.getInputStream();
            data = readInputStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    //从输入流中获取字节数组
    public static byte[] readInputStream(InputStream inputStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Copies the stream in chunks of up to 1024 bytes until read returns -1, so the result
        // holds the full body however long it is.
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }
}
