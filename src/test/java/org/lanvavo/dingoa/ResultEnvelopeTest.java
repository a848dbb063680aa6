/*
 * Builds the answer wrappers from hand-written JSON and checks the status, error code, message and
 * item list each exposes. The two helpers make anonymous subclasses whose parse reads "name" from
 * each item. mresult's parse fails on a missing name, while gresult's reads it as empty text. A
 * plain Application is configured, so the app's own startup does not run.
 */
package org.lanvavo.dingoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xtom.frame.error.WrappedException;

/** The three answer envelopes the pages parse: old PHP (MResult), organization gateway (GResult), new API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResultEnvelopeTest {

    private static MResult<String> mresult(String json) throws Exception {
        return new MResult<String>(new JSONObject(json)) {
            @Override
            public String parse(JSONObject item) throws WrappedException {
                // getString throws when "name" is absent, and the wrapped exception is what the
                // last case of the first test expects.
                try {
                    return item.getString("name");
                } catch (JSONException e) {
                    throw new WrappedException(e);
                }
            }
        };
    }

    private static GResult<String> gresult(String json) throws Exception {
        return new GResult<String>(new JSONObject(json)) {
            @Override
            public String parse(JSONObject item) {
                // optString gives "" for a missing name instead of failing.
                return item.optString("name");
            }
        };
    }

    @Test
    public void oldEnvelopeGivesStatusAndParsedItems() throws Exception {
        // The infor array holds two objects and the string "skipped". Only the objects become
        // items, so index 1 is "b".
        MResult<String> ok = mresult("{\"status\":1,\"error_code\":0,\"msg\":\"ok\",\"current_time\":\"1700000000\","
                + "\"workmate_time\":\"42\",\"infor\":[{\"name\":\"a\"},\"skipped\",{\"name\":\"b\"}]}");
        assertEquals(1, ok.getStatus());
        assertFalse(ok.isNewApi());
        assertEquals("only object items are parsed", 2, ok.getObjects().size());
        assertEquals("b", ok.getObjects().get(1));
        assertEquals("42", ok.getWorkmate_time());
        assertEquals("1700000000", ok.getCurrent_time());

        MResult<String> single = mresult("{\"status\":1,\"infor\":{\"name\":\"only\"}}");
        assertEquals("an object infor is one item", "only", single.getObjects().get(0));

        // The old envelope uses error_code 200 with status 0 for an expired token, whereas the
        // gateway's errcode 200 means success.
        MResult<String> expired = mresult("{\"status\":0,\"error_code\":200,\"msg\":\"token expired\"}");
        assertEquals(0, expired.getStatus());
        assertEquals(200, expired.getError_code());
        assertEquals("token expired", expired.getMsg());
        assertTrue(expired.getObjects().isEmpty());
        // getMsgStr, unlike the raw field, gives "" when msg is absent.
        assertEquals("no msg reads as empty text", "", mresult("{\"status\":0}").getMsgStr());

        try {
            mresult("{\"status\":1,\"infor\":[{\"title\":\"no name\"}]}");
            fail("an item its parse rejects fails the whole answer");
        } catch (WrappedException expected) {
        }
    }

    @Test
    public void newApiEnvelopeIsKeptRaw() throws Exception {
        // There is no status field but there is an errcode, so the answer counts as the new API.
        String json = "{\"errcode\":0,\"msg\":\"\",\"data\":{\"number\":3}}";
        MResult<String> result = mresult(json);
        assertTrue(result.isNewApi());
        assertTrue("items are not parsed from a new-API answer", result.getObjects().isEmpty());
        // Both sides are re-serialized from a JSONObject, so formatting differences in the literal
        // do not matter.
        assertEquals(new JSONObject(json).toString(), result.getJsonString());
        BaseResult plain = new BaseResult(new JSONObject("{\"status\":1,\"errcode\":0}"));
        assertFalse("a status field makes it the old envelope", plain.isNewApi());
    }

    @Test
    public void gatewayEnvelopeMapsErrcodes() throws Exception {
        // Gateway errcode 200 maps to status 1, and an array under data is the item list.
        GResult<String> list = gresult("{\"errcode\":200,\"msg\":\"\",\"current_time\":\"t\",\"data\":[{\"name\":\"x\"},{\"name\":\"y\"}]}");
        assertEquals(1, list.getStatus());
        assertEquals(2, list.getObjects().size());
        // A paged data object gives its totalCount string "5" as the int 5 and takes the items
        // from listItems.
        GResult<String> paged = gresult("{\"errcode\":200,\"data\":{\"totalCount\":\"5\",\"listItems\":[{\"name\":\"p\"}]}}");
        assertEquals(5, paged.getTotalCount_int());
        assertEquals("p", paged.getObjects().get(0));
        assertTrue("a zero total is not parsed",
                gresult("{\"errcode\":200,\"data\":{\"totalCount\":\"0\",\"listItems\":[{\"name\":\"p\"}]}}").getObjects().isEmpty());
        // A 401 maps to status 0 and error code 1401, while other codes such as 404 pass through
        // unchanged.
        GResult<String> unauthorized = gresult("{\"errcode\":401,\"msg\":\"unauthorized\"}");
        assertEquals(0, unauthorized.getStatus());
        assertEquals("401 becomes the OAuth-expired code", 1401, unauthorized.getError_code());
        assertEquals(404, gresult("{\"errcode\":404}").getError_code());
    }
}
