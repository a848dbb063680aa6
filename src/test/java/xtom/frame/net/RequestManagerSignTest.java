package xtom.frame.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.MessageDigest;
import java.util.HashMap;

/**
 * Every request is signed: timestamp and nonce are added, and sign is the MD5 digest (from the
 * native library) of the non-empty parameters sorted by name as key=value joined by '&'.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestManagerSignTest {

    /**
     * Lowercase hex of the UTF-8 bytes, so the Chinese value digests the same bytes the request
     * uses.
     */
    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void signIsTheDigestOfTheSortedNonEmptyParameters() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "7");
        params.put("name", "张三");
        params.put("empty", "");

        // Signs in place: timestamp, nonce and sign are written into the same map.
        new RequestManager(RuntimeEnvironment.getApplication()).signParams(params, 1);

        String timestamp = params.get("timestamp");
        String nonce = params.get("nonce");
        // Ten digits means seconds since the epoch; milliseconds would give 13.
        assertEquals(10, timestamp.length());
        assertTrue(nonce.matches("[0-9a-zA-Z]{16}"));
        // "empty" is left out, and the keys are in name order. The sign itself is not part of the
        // digested string.
        assertEquals(md5("name=张三&nonce=" + nonce + "&timestamp=" + timestamp + "&uid=7"), params.get("sign"));
    }
}
