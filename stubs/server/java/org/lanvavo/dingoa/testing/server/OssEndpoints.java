// Part of the backend stand-in (see BackendServer): the object store (Aliyun OSS) of the app's files,
// bucket dx-dingding. The OSS SDK reaches it at the endpoint OssClientManager configures,
// oss-cn-hangzhou.aliyuncs.com, by the bucket's own host name dx-dingding.oss-cn-hangzhou.aliyuncs.com;
// the pages read the same objects by the bucket's public addresses (oss-files.example,
// files.example...). Also the app server's side of it: the STS credentials and the upload callback.
package org.lanvavo.dingoa.testing.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Objects are records of the table "oss_objects": key, data (Base64), size, etag, type, time, uid.
 * get_sts_detail gives the user of a user_secret credentials valid an hour; they are Aliyun STS's,
 * not the app server's, so they outlast the stand-in's resets (the app keeps its OSS client, and
 * the credentials it holds, for the life of the process). A
 * PUT must carry them (Authorization "OSS AccessKeyId:signature" and x-oss-security-token; the
 * signature itself is not checked), a GET may come without them (the bucket is public-read). A PUT
 * with x-oss-callback posts the callback body, its ${...} variables filled in, to the callback URL
 * and answers with what that gave; upload_callback records each such call in "workgroup_files".
 * Appends are not served: the JDK server sends x-oss-next-append-position in a case the SDK does
 * not read.
 */
final class OssEndpoints {

    private static final String[] HOSTS = {"dx-dingding.oss-cn-hangzhou.aliyuncs.com", "oss-files.example",
            "files.example", "files.app.example", "files-bucket.oss-regions.storage.example", "oss.example"};

    private static final List<JSONObject> CREDENTIALS = new ArrayList<JSONObject>();

    static void register(BackendServer server) {
        // OssClientManager's credential provider: user_secret -> {infor:[{Credentials:{...}}]}
        server.route("system_service.php?action=get_sts_detail", call -> {
            JSONObject user = call.state.find("users", "user_secret", call.param("user_secret"));
            if (user == null)
                return Call.fail("用户密钥无效");
            long expires = System.currentTimeMillis() + 3600 * 1000L;
            JSONObject credentials = new JSONObject()
                    .put("AccessKeyId", "STS." + call.state.randomHex(8))
                    .put("AccessKeySecret", call.state.randomHex(16))
                    .put("SecurityToken", call.state.randomHex(32))
                    .put("Expiration", State.isoUtc(expires));
            CREDENTIALS.add(new JSONObject(credentials.toString())
                    .put("uid", user.getString("uid")).put("expires", expires));
            return Call.ok(new JSONObject().put("Credentials", credentials));
        });
        // what the object store posts after a group file is stored (FileInputProviderEx's callbackBody)
        server.route("system_service.php?action=upload_callback",
                call -> Call.ok(call.state.insert("workgroup_files", "id", new JSONObject(call.params))));
        for (String host : HOSTS)
            server.route(host + "/*", call -> object(server, call));
    }

    private static Object object(BackendServer server, Call call) throws Exception {
        String key = call.path.replaceFirst("^/+", "");
        JSONObject object = call.state.find("oss_objects", "key", key);
        if ("GET".equals(call.method)) {
            if (call.header("Authorization") != null)
                credential(call);
            if (object == null)
                return error(404, "NoSuchKey", "The specified key does not exist.");
            return new Call.Bytes(200, object.getString("type"), Base64.getDecoder().decode(object.getString("data")))
                    .header("ETag", "\"" + object.getString("etag") + "\"")
                    .header("Last-Modified", httpDate(object.getLong("time")));
        }
        // Any method but GET and PUT, HEAD and DELETE included, gets 405 in this stub, whereas OSS
        // itself serves HEAD and DELETE on an object.
        if (!"PUT".equals(call.method) || key.isEmpty())
            return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        JSONObject credential = credential(call);
        if (object == null) {
            object = new JSONObject().put("key", key);
            call.state.table("oss_objects").add(object);
        }
        String type = call.header("Content-Type");
        object.put("data", Base64.getEncoder().encodeToString(call.body))
                .put("size", call.body.length)
                .put("etag", md5(call.body))
                .put("type", type == null ? "application/octet-stream" : type)
                .put("time", System.currentTimeMillis())
                .put("uid", credential.getString("uid"));
        byte[] body = new byte[0];
        String callback = call.header("x-oss-callback");
        if (callback != null) {
            JSONObject settings = new JSONObject(decode(callback));
            String vars = call.header("x-oss-callback-var");
            Object answer = server.answer(new Call(settings.getString("callbackUrl"),
                    fill(settings.getString("callbackBody"), object, vars == null ? new JSONObject() : new JSONObject(decode(vars))),
                    call.state));
            if (answer == null)
                return error(203, "CallbackFailed", "Error status : 404.");
            body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        }
        return new Call.Bytes(200, "application/json", body).header("ETag", "\"" + object.getString("etag") + "\"");
    }

    /** The credentials the request was signed with, or the store's refusal. */
    private static JSONObject credential(Call call) throws Exception {
        String auth = call.header("Authorization");
        String id = auth != null && auth.startsWith("OSS ") && auth.lastIndexOf(':') > 4
                ? auth.substring(4, auth.lastIndexOf(':')) : "";
        JSONObject credential = null;
        for (JSONObject issued : CREDENTIALS) {
            if (issued.getString("AccessKeyId").equals(id))
                credential = issued;
        }
        if (credential == null || !credential.getString("SecurityToken").equals(call.header("x-oss-security-token")))
            throw new Call.Reply(error(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records."));
        if (credential.getLong("expires") < System.currentTimeMillis())
            throw new Call.Reply(error(403, "SecurityTokenExpired", "The security token you provided has expired."));
        return credential;
    }

    /** The callback body with ${bucket}, ${object}, ${etag}, ${size}, ${mimeType} and ${x:...} put in. */
    private static String fill(String body, JSONObject object, JSONObject vars) throws Exception {
        body = body.replace("${bucket}", "dx-dingding")
                .replace("${object}", URLEncoder.encode(object.getString("key"), "UTF-8"))
                .replace("${etag}", object.getString("etag"))
                .replace("${size}", object.getString("size"))
                .replace("${mimeType}", URLEncoder.encode(object.getString("type"), "UTF-8"));
        for (Iterator<String> it = vars.keys(); it.hasNext(); ) {
            String name = it.next();
            body = body.replace("${" + name + "}", URLEncoder.encode(vars.getString(name), "UTF-8"));
        }
        return body;
    }

    private static Call.Bytes error(int code, String name, String message) {
        String id = Long.toHexString(System.nanoTime()).toUpperCase(Locale.US);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + name + "</Code><Message>" + message
                + "</Message><RequestId>" + id + "</RequestId><HostId>dx-dingding.oss-cn-hangzhou.aliyuncs.com</HostId></Error>";
        return new Call.Bytes(code, "application/xml", xml.getBytes(StandardCharsets.UTF_8)).header("x-oss-request-id", id);
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data))
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static String httpDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
