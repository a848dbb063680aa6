/*
 * Holds one queued network request: an id for its type, the path, string params, optional upload
 * files, a description, a creation time, a retry count and a runNewest flag. Many constructors
 * chain to the three-argument one, which stores the caller's maps without copying, so later
 * changes to the map change the request. Subclasses implement parse to turn the server's JSON into
 * a result object.
 */
package xtom.frame.net;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 网络请求
 */
public abstract class NetRequest extends BaseManager {
    /**
     * Tells apart what kind of request this is; it is set only in the constructors.
     */
    private int id;//请求类型的唯一标识
    private HashMap<String, String> params;//请求的参数
    private String path;//请求的路径
    private HashMap<String, String> files;//传递文件的列表
    /**
     * Starts at 0 and changes only through setTryTimes; callers track retries with it.
     */
    private int tryTimes=0;//尝试请求的次数
    private String description;//请求的描述
    /**
     * Stays 0 unless a constructor that takes create_time is used.
     */
    private long create_time;
    private boolean runNewest=false;

    public NetRequest(int id, String path, HashMap<String, String> params) {
        this.id = id;
        this.path = path;
        this.params = params;
    }
    /**
     * 参数以其他 Map 给出时（如 Map&lt;String, String&gt;、HashMap&lt;String, Object&gt;），值转为字符串另存
     */
    public NetRequest(int id, String path, Map<String, ?> params) {
        // Starts with an empty map and fills it, so params must not be null. Each value is
        // converted with String.valueOf, and null values stay null.
        this(id, path, new HashMap<String, String>());
        for (Map.Entry<String, ?> e : params.entrySet())
            this.params.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
    }
    public NetRequest(int id, String path, HashMap<String, String> params,long create_time) {
        this.id = id;
        this.path = path;
        this.params = params;
        this.create_time = create_time;
    }
    public NetRequest(int id, String path, HashMap<String, String> params,String description,long create_time){
        this.id = id;
        this.path = path;
        this.params = params;
        this.create_time = create_time;
        this.description = description;
    }

    public NetRequest(int id, String path, HashMap<String, String> params,String description) {
        this(id, path,params);
        this.description=description;
    }
    public NetRequest(int id, String path, HashMap<String, String> params,String description,boolean runNewest) {
        this(id, path,params,description);
        this.runNewest = runNewest;
    }
    public NetRequest(int id, String path, HashMap<String, String> params,HashMap<String, String> files,String description) {
        // Delegates to the files constructor, which in turn runs the three-argument one.
        this(id, path, params,files);
        this.description = description;
    }
    public NetRequest(int id, String path, HashMap<String, String> params,HashMap<String, String> files,String description,long create_time){
        this(id, path, params,files);
        this.description = description;
        this.create_time = create_time;
    }
    public NetRequest(int id, String path, HashMap<String, String> params,HashMap<String, String> files) {
        this(id,path,params);
        this.files = files;
    }
    public int getId() {
        return id;
    }
    /**
     * Returns the stored map itself, so markers such as "dx_get" or "access_token" put into it
     * affect how HttpUtil sends this request.
     */
    public HashMap<String, String> getParams() {
        return params;
    }
    public String getPath() {
        return path;
    }
    public HashMap<String, String> getFiles() {
        return files;
    }
    public int getTryTimes() {
        return tryTimes;
    }
    public void setTryTimes(int tryTimes) {
        this.tryTimes = tryTimes;
    }
    public String getDescription() {
        return description;
    }
    public long getCreate_time() {
        return create_time;
    }
    /**
     * Returns false unless runNewest was set through the matching constructor or setRunNewst.
     */
    public boolean getRunNewst() {
        return runNewest;
    }

    public void setRunNewst(boolean runNewest) {
        this.runNewest = runNewest;
    }

    /**
     * 对结果进行解析
     */
    public abstract Object parse(JSONObject data) throws WrappedException;
}
