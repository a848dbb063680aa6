package xtom.frame.net;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingoa.entity.DdNetCache;

import xtom.frame.NetConfig;
import xtom.frame.util.FileUtil;
import xtom.frame.util.JsonUtil;
import xtom.frame.util.LogUtil;
import xtom.frame.util.StreamUtil;
import xtom.frame.error.ChainedException;
import xtom.frame.error.WrappedException;

/**
 * Holds only the name=value part of the last Set-Cookie header seen, shared by every request in
 * the process and sent back as the Cookie header on later POSTs; GET requests neither send nor
 * update it.
 */
public class HttpUtil {
    public static String cookie=null;

    /**
     * 上传多个文件,并得到一个JSONObject
     * @param url 传入的路径
     * @param files 要上传的文件，其中key为要命名的键,value为本地的路径
     * @param params 参数列表
     * @param charset 要使用的charset，一般为UTF-8或GBK
     * @throws ChainedException 当有函数产生错误是，将抛出异常
     */
    public static JSONObject postMultipartJson(String url, HashMap<String, String> files, HashMap<String, String> params,
                                               String charset) throws WrappedException,
            ChainedException {
        String data = postMultipartString(url, files, params, charset);
        return JsonUtil.parseJson(data);
    }

    /**
     * 上传多个文件并获得一个返回字符串
     * @param url 传入的路径
     * @param files 要上传的文件，其中key为要命名的键,value为本地的路径
     * @param params 参数列表
     * @param charset 要使用的charset，一般为UTF-8或GBK
     * @return 返回的字符串
     * @throws ChainedException 当有函数产生错误是，将抛出异常
     */
    public static String postMultipartString(String url, HashMap<String, String> files,
                                             HashMap<String, String> params, String charset) throws ChainedException {
        // This boundary must match the literal "yztdhr" used by writeFormFields and writeFiles;
        // changing it here alone would make the body unparseable.
        String randomString = "yztdhr";

        HttpURLConnection httpConn = null;
        InputStream responseStream = null;
        DataOutputStream dos = null;
        try {
            URL httpUrl = new URL(url);
            LogUtil.logDebug("XtomHttpUtil", "The HttpUrl is \n" + url);
            httpConn = (HttpURLConnection) httpUrl.openConnection();
            httpConn.setConnectTimeout(NetConfig.connectTimeout);
            httpConn.setReadTimeout(NetConfig.connectTimeout);
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type",
                "multipart/form-data;" + "boundary=" + randomString);
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setRequestProperty("Charset", charset);
            if(cookie!=null){
                httpConn.setRequestProperty("Cookie", cookie);
            }
            // 向服务端发送数据
            dos = new DataOutputStream(httpConn.getOutputStream());
            // Form fields are written before files, so the server sees text parts first in the
            // multipart body.
            writeFormFields(dos, params, charset);
            writeFiles(dos, files);
            // One closing delimiter ends the body, after the last part.
            dos.writeBytes("--" + "yztdhr" + "--" + "\r\n");

            dos.flush();
            dos.close();
            // The cookie is read after the body is closed, because reading response headers ends
            // the request phase of HttpURLConnection.
            String cookies = httpConn.getHeaderField("set-cookie");
            if(cookies!=null){
                int cookieEnd = cookies.indexOf(";");
                // Keeps only the text before the first ';', e.g. "PHPSESSID=ab12; path=/" becomes
                // "PHPSESSID=ab12", dropping attributes such as path and expiry.
                cookie = cookieEnd >= 0 ? cookies.substring(0, cookieEnd) : cookies;
            }
            // On a status other than 200, readResponse gives null and the returned string depends
            // on how StreamUtil.readString handles a null stream.
            responseStream = readResponse(httpConn);
            String data = StreamUtil.readString(responseStream);
            LogUtil.logDebug("XtomHttpUtil", "The back data is \n" + data);
            return data;
        } catch (Exception e) {
            throw new ChainedException(e);
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

    }

    /**
     * 写附件列表的信息
     */
    private static void writeFiles(DataOutputStream dos,
                                   HashMap<String, String> files) throws IOException {

        for (java.util.Map.Entry<java.lang.String, java.lang.String> fileEntry : files
            .entrySet()) {
            FileInputStream fs = null;
            try {
                dos.writeBytes("--yztdhr\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\""
                               + fileEntry.getKey() + "\";" + "filename=\"" + fileEntry.getValue()
                               + "\"\r\n");
                String float_path = fileEntry.getValue();
                LogUtil.logDebug("XtomHttpUtil", "The file path is \n" + float_path);
                String float_type = FileUtil.getFileType(float_path);
                LogUtil.logDebug("XtomHttpUtil", "The file type is " + float_type);
                dos.writeBytes("Content-type: " + float_type + "\r\n");
                dos.writeBytes("\r\n");
                byte[] buf = new byte[1024 * 10];
                int len = 0;
                File file = new File(fileEntry.getValue());
                fs = new FileInputStream(file);
                while ((len = fs.read(buf)) != -1) {
                    dos.write(buf, 0, len);
                }
                dos.writeBytes("\r\n");
            } finally {
                if (fs != null) {
                    fs.close();
                }
            }
        }
    }

    /**
     * 写普通字段列表
     */
    public static void writeFormFields(DataOutputStream dos,
                                       HashMap<String, String> fields, String charset) throws IOException {
        if (fields == null || fields.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (java.util.Map.Entry<java.lang.String, java.lang.String> e : fields.entrySet()) {
            sb.append(e.getKey()).append("=");
            sb.append(e.getValue());
            sb.append("&");
            if (e.getValue() != null) {
                dos.writeBytes("--yztdhr" + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n");
                dos.writeBytes("\r\n");
                dos.write(e.getValue().getBytes(charset));
                dos.writeBytes("\r\n");
            }
        }
        // Removes the trailing '&'; the early return for an empty map keeps this from running on
        // an empty builder.
        sb.deleteCharAt(sb.length() - 1);
        LogUtil.logDebug("XtomHttpUtil", "The send data is \n" + sb.toString());
    }

    /**
     * 请求一个返回的是json类型的结果
     * @param path 请求的路径
     * @param params 请求的参数
     * @param charset 请求使用的编码
     * @return 返回的结果
     * @throws WrappedException
     * @throws ChainedException
     */
    public static JSONObject postJson(String path, HashMap<String, String> params, String charset,
                                      String cacheTag) throws WrappedException, ChainedException {
        String result = postForm(path, params, charset, cacheTag);
        return JsonUtil.parseJson(result);
    }

    /**
     * 请求返回字符串
     * @param path 请求的URL
     * @param params 参数列表
     * @param charset 请求使用的编码
     * @return 返回的结果
     * @throws ChainedException
     */
    public static String postForm(String path, HashMap<String, String> params, String charset,
                                  String cacheTag) throws ChainedException {
        // Any map holding the key "dx_get" is sent as a GET by getRequest, which leaves that key out
        // of the URL but in the caller's map, so a retry is a GET again.
        if (
            params != null
            && params.containsKey("dx_get")) {
            return getRequest(path, params, charset, cacheTag);
        }
        String access_token = null;
        if (
            params != null
            && params.containsKey("access_token")) {
            access_token = params.get("access_token");
        }

        StringBuilder builder = new StringBuilder();

        LogUtil.logDebug("XtomHttpUtil", "The HttpUrl is \n" + path);
        // params is dereferenced here before the null check below, so a null map throws
        // NullPointerException at this point.
        boolean isAttendance = params.get("httptype") != null
                               && params.get("httptype").equals("attendance") ? true : false;
        boolean isCrm = params.get("httptype") != null
                        && params.get("httptype").equals("crm") ? true : false;
        if (params != null && !params.isEmpty()) {
            List<java.util.Map.Entry<java.lang.String, java.lang.String>> list = new ArrayList<java.util.Map.Entry<java.lang.String, java.lang.String>>(
                params.entrySet());
            // Keys are sorted so the same parameters always yield the same string, which the cache
            // key relies on; hasCachedResult does not sort, so its key can differ for the same
            // map.
            Collections.sort(list,
                new Comparator<Map.Entry<String, String>>() {

                    @Override
                    public int compare(Map.Entry<String, String> lhs, Map.Entry<String, String> rhs) {
                        return lhs.getKey().compareTo(rhs.getKey());
                    }
                });
            for (java.util.Map.Entry<java.lang.String, java.lang.String> e : list) {
                String value = e.getValue();
                // Any key containing "access_token", including longer names, is left out of the
                // body.
                if (e.getKey().contains("access_token")) {
                    // access_token 通过 Authorization 头发送，不拼入参数
                } else if (value != null) {
                    builder.append(e.getKey()).append("=");
                    // Attendance requests send values unescaped; others escape %, +, & and ; so
                    // those characters survive form decoding.
                    if (!isAttendance) {
                        value = value.replace("%", "%25").replace("+", "%2b").
                            replace("&", "%26").replace(";", "%3b");
                    }
                    builder.append(value);
                    builder.append("&");
                } else {
                    builder.append(e.getKey()).append("=");
                    builder.append("&");
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            LogUtil.logDebug("XtomHttpUtil", "The send data is \n" + builder.toString());
        }

        String q = builder.toString();
        // Signing fields are removed only from q, which is used for the cache key; the body sent
        // below is still built from builder and keeps them. Because the search is for "token=" as
        // a substring, a key such as "xtoken" would also match.
        if (builder != null && builder.length() > 1) {
            if (q.contains("token=")) {
                int tokenIndex = q.indexOf("token=");
                int tokenEnd = q.indexOf("&", tokenIndex);
                // Remove "token=" and the preceding "&" (if exists)
                tokenIndex = tokenIndex > 0 ? tokenIndex - 1 : tokenIndex;
                if (tokenEnd < q.length() && tokenEnd > 0) {
                    // If "token=" is not at the end, remove "token=" and the following "&"
                    q = q.substring(0, tokenIndex) + q.substring(tokenEnd);
                } else {
                    // If "token=" is at the end, just remove "token=" and the preceding "&" (if exists)
                    q = q.substring(0, tokenIndex);
                }
            }
            if (q.contains("timestamp=")) {
                q = removeQueryParam(q, "timestamp");
            }
            if (q.contains("sign=")) {
                q = removeQueryParam(q, "sign");
            }

        }

        // A leading '&' is added, so "a=1" becomes "&a=1" and the key reads like path + "&a=1".
        if(!TextUtils.isEmpty(q) && !q.startsWith("&")){
            q = "&"+q;
        }
        // 缓存的键由 cacheTag、路径和去掉签名参数后的参数组成
        String cacheKey;
        boolean useCache;
        if(path.endsWith("index.php?action=get_init")
           ||path.endsWith("webservice.php?m=Webservice&c=Public&a=login")
           ||path.endsWith("webservice.php?m=Webservice&c=Public&a=login_weixin")
           ||path.endsWith("webservice.php?m=Webservice&c=Public&a=login_qq")){
            cacheKey = path+q;
            useCache = true;
        }else{
            cacheKey = cacheTag+path+q;
            useCache = false;
        }
        if(isCrm){
            useCache=false;
        }
        if(!TextUtils.isEmpty(cacheTag)){
            useCache=true;
        }
        if(path.endsWith("system_service.php?action=get_task_todo_data")){
            useCache=false;
        }
        String data = "";
        HttpURLConnection httpConn = null;
        InputStream responseStream = null;
        DataOutputStream dos = null;
        Exception error;
        try {
            URL httpUrl = new URL(path);
            httpConn = (HttpURLConnection) httpUrl.openConnection();
            httpConn.setConnectTimeout(NetConfig.connectTimeout);
            httpConn.setReadTimeout(NetConfig.connectTimeout);
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            if(!TextUtils.isEmpty(access_token)){
                httpConn.setRequestProperty("Authorization", "Bearer "+access_token);
            }
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Charset", charset);
            byte[] data1;
            String jsonBody = null;
            // jsonBody is always null, so the form-encoded branch is the one that runs.
            if(!TextUtils.isEmpty(jsonBody)){
                data1 = jsonBody.getBytes();
                httpConn.setRequestProperty("Content-Type",
                        "application/json");
            }else{
                // getBytes() uses the platform default charset, not the charset argument, and
                // Content-Length is taken from these bytes.
                data1 = builder.toString().getBytes();
                httpConn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
            }

            httpConn.setRequestProperty("Content-Length", String.valueOf(data1.length));
            if (cookie != null) {
                httpConn.setRequestProperty("Cookie", cookie);
                LogUtil.logDebug("XtomHttpUtil", "set Cookie");
            }
            // 向服务端发送数据
            dos = new DataOutputStream(httpConn.getOutputStream());
            dos.write(data1);
            dos.flush();
            dos.close();
            String sessionID = httpConn.getHeaderField("set-cookie");
            if (sessionID != null) {
                int cookieEnd = sessionID.indexOf(";");
                cookie = cookieEnd >= 0 ? sessionID.substring(0, cookieEnd) : sessionID;
            }
            int rcode = httpConn.getResponseCode();
            LogUtil.logDebug("XtomHttpUtil", "The responsecode is " + rcode);
            // A status other than 200 is not treated as an error, so the result is still returned
            // and may be cached if it is non-empty.
            if (rcode == 200) {
                responseStream = httpConn.getInputStream();
            } else {
                responseStream = null;
            }
            data = StreamUtil.readString(responseStream);
            if (NetConfig.enabled) {
                LogUtil.logDebug("XtomHttpUtil", "path is " + path + " The back data is \n" + data);

            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
            // Only non-empty responses shorter than 10000 characters are stored, each one
            // replacing any earlier entry with the same key.
            if (!TextUtils.isEmpty(data) && useCache && data.length() < 10000) {
                DdNetCache netCache = LitePal
                    .where("web_path = ?", cacheKey)
                    .findFirst(DdNetCache.class);
                if (netCache == null) {
                    netCache = new DdNetCache();
                    netCache.setWeb_path(cacheKey);
                    netCache.setResult(data);
                    netCache.save();
                } else {
                    netCache.setResult(data);
                    netCache.save();

                }
            }
            return data;
        } catch (Exception e) {
            error = e;
        }
        if (httpConn != null) {
            httpConn.disconnect();
        }
        // 请求失败时尝试返回缓存的结果
        if (useCache) {
            try {
                DdNetCache netCache = LitePal
                    .where("web_path = ?", cacheKey)
                    .findFirst(DdNetCache.class);
                if (netCache != null) {
                    return netCache.getResult();

                }
            } catch (Exception e) {
                e.printStackTrace();
                return data;
            }

        }
        throw new ChainedException(error);
    }

    /**
     * Builds a GET URL from path and params.
     */
    public static String getRequest(String path, HashMap<String, String> params, String charset,
                                    String cacheTag) throws ChainedException {
        String access_token = null;
        if (
            params != null
            && params.containsKey("access_token")) {
            access_token = params.get("access_token");
        }

        StringBuilder builder = new StringBuilder();
        builder.append(path);
        if (params != null && !params.isEmpty()) {
            try {
                List<java.util.Map.Entry<java.lang.String, java.lang.String>> list = new ArrayList<java.util.Map.Entry<java.lang.String, java.lang.String>>(
                    params.entrySet());

                int i = 0;
                for (java.util.Map.Entry<java.lang.String, java.lang.String> e : list) {
                    if (e.getKey().contains("access_token") || "dx_get".equals(e.getKey())) {
                        // access_token 通过 Authorization 头发送，不拼入参数
                    } else {
                        // Assumes path has no query string yet; if it already has one, a second
                        // '?' is added.
                        if (i == 0) {
                            builder.append("?");
                        }
                        String value = e.getValue();
                        if (value != null && value.length() > 0) {
                            // The result of replace is discarded, so only URLEncoder.encode
                            // escapes the value; a null value throws there, and the catch below
                            // sends the URL built so far.
                            value.replace("%", "%25").replace("+", "%2b").
                                replace("&", "%26");
                        }

                        builder.append(e.getKey()).append("=");
                        // A trailing '&' is left on the URL after the last parameter.
                        builder.append(URLEncoder.encode(e.getValue(), "utf-8"));
                        builder.append("&");
                        i++;
                    }

                }
            } catch (Exception ex) {
                // 拼接出错时按已拼接的部分请求
            }
        }
        if (NetConfig.enabled) {
            LogUtil.logDebug("XtomHttpUtil", "The send data is \n" + builder);
        }

        String data = "";
        HttpURLConnection httpConn = null;
        InputStream responseStream = null;
        try {
            URL httpUrl = new URL(builder.toString());
            httpConn = (HttpURLConnection) httpUrl.openConnection();
            httpConn.setConnectTimeout(NetConfig.connectTimeout);
            httpConn.setReadTimeout(NetConfig.connectTimeout);
            httpConn.setRequestMethod("GET");

            if (!TextUtils.isEmpty(access_token)) {
                httpConn.setRequestProperty("Authorization", "Bearer " + access_token);
            }

            int rcode = httpConn.getResponseCode();
            LogUtil.logDebug("XtomHttpUtil", "The responsecode is " + rcode);
            if (rcode == 200) {
                responseStream = httpConn.getInputStream();
            } else {
                responseStream = null;
            }
            data = StreamUtil.readString(responseStream);
            if (NetConfig.enabled) {
                LogUtil.logDebug("XtomHttpUtil", "The back data is \n" + data);
            }
            return data;
        } catch (Exception e) {
            throw new ChainedException(e);
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    /**
     * 读取回调的输入流
     */
    private static InputStream readResponse(HttpURLConnection httpConn) throws IOException {
        int rcode = httpConn.getResponseCode();
        LogUtil.logDebug("XtomHttpUtil", "The responsecode is " + rcode + ",tid="
                                         + Thread.currentThread().getId());
        if (rcode == 200) {
            return httpConn.getInputStream();
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the cache key of postForm without sorting and without stripping names such as
     * "xtoken", so it matches only when key order and names line up; with no cacheTag, only the
     * init and login paths can hit.
     */
    public static boolean hasCachedResult(String path, HashMap<String, String> params,
                                          String cacheTag) {
        boolean isAttendance = false;
        StringBuilder builder = new StringBuilder();
        LogUtil.logDebug("XtomHttpUtil", "The HttpUrl is \n" + path);

        if (params != null && !params.isEmpty()) {
            isAttendance = params.get("httptype") != null
                           && params.get("httptype").equals("attendance") ? true : false;
            Set<Map.Entry<String, String>> entrySet = params.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                String value = entry.getValue();
                String key = entry.getKey();
                if ("token".equals(key) || "sign".equals(key) || "timestamp".equals(key)) {
                    continue;
                }
                if (value != null) {
                    builder.append(key).append("=");
                    if (!isAttendance) {
                        value = value.replace("%", "%25").replace("+", "%2b").replace("&", "%26");
                    }
                    builder.append(value);
                    builder.append("&");
                } else {
                    builder.append(key).append("=");
                    builder.append("&");
                }
            }
            if (builder.length() > 1) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }

        String q = builder.toString();
        if (!TextUtils.isEmpty(q) && !q.startsWith("&")) {
            q = "&" + q;
        }

        String cacheKey = "";
        if (path.endsWith("index.php?action=get_init")
            || path.endsWith("webservice.php?m=Webservice&c=Public&a=login")
            || path.endsWith("webservice.php?m=Webservice&c=Public&a=login_weixin")
            || path.endsWith("webservice.php?m=Webservice&c=Public&a=login_qq")) {
            cacheKey = path + q;
        } else {
            if (TextUtils.isEmpty(cacheTag)) {
                return false;
            }
            cacheKey = cacheTag + path + q;
        }

        if (path.endsWith("system_service.php?action=get_task_todo_data")) {
            return false;
        }

        DdNetCache netCache;
        netCache = LitePal
            .where("web_path = ?", cacheKey)
            .findFirst(DdNetCache.class);
        if (netCache == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Removes the first "param=" entry together with one neighbouring '&', e.g. "&a=1&sign=x&b=2"
     * becomes "&a=1&b=2". The match is on a substring, so "xsign=" would also match "sign=".
     */
    public static String removeQueryParam(String query, String param) {
        int paramIndex = query.indexOf(param + "=");
        int paramEnd = query.indexOf("&", paramIndex);
        // Remove param= and the preceding "&" (if exists)
        paramIndex = paramIndex > 0 ? paramIndex - 1 : paramIndex;
        if (paramEnd < query.length() && paramEnd > 0) {
            // If param= is not at the end, remove param= and the following "&"
            return query.substring(0, paramIndex) + query.substring(paramEnd);
        } else {
            // If param= is at the end, just remove param= and the preceding "&" (if exists)
            return query.substring(0, paramIndex);
        }

    }
}
