/*
 * Parses one course entry from a JSON object into plain fields, with a getter and setter for each.
 * The constructor does all the reading. String fields come through the inherited get helper. The
 * four int fields are read only when their key is present and not JSON null, and the tags string
 * is decoded into a list. Any JSONException met while parsing is rethrown as WrappedException, so
 * callers handle one exception type. CollegeIndex, CollegeSearchResult and RecommendBeanNew build
 * these objects from the items of their JSON arrays and read them back through the getters.
 */
package org.lanvavo.dingoa.schoolCollege.entity;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class CollegeContentBean extends BaseManager {

    /**
     * Int fields stay 0 when the JSON lacks their key or holds null there, so 0 also stands for
     * "absent".
     */
    private int bought_area;

    private String type;

    private String img; // 图片
    private String id; // id
    private String title; // 标题
    private String sname;
    private String price; // 价格
    private String keytype;


    private int count;
    private int is_bought;
    private String sid;
    private String titledesc;
    private String isvideo;
    private int play_num; // 播放次数

    /**
     * Raw tags text as received; only toString reads it, while callers use the parsed list.
     */
    private String tagsString;

    /**
     * Starts empty and only the constructor appends to it, so an entry without tags yields an
     * empty list, not null. getTags hands out this same list, so a caller's changes show here too;
     * setTags replaces the reference.
     */
    private ArrayList<String> tags = new ArrayList<String>();

    public int getBought_area() {
        return bought_area;
    }

    public void setBought_area(int bought_area) {
        this.bought_area = bought_area;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIs_bought() {
        return is_bought;
    }

    public void setIs_bought(int is_bought) {
        this.is_bought = is_bought;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTitledesc() {
        return titledesc;
    }

    public void setTitledesc(String titledesc) {
        this.titledesc = titledesc;
    }

    public String getIsvideo() {
        return isvideo;
    }

    public void setIsvideo(String isvideo) {
        this.isvideo = isvideo;
    }

    public int getPlay_num() {
        return play_num;
    }

    public void setPlay_num(int play_num) {
        this.play_num = play_num;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public String getKeytype() {
        // Returns "" instead of null so callers can compare or display the value without a null
        // check; getType does the same.
        if (keytype == null) {
            return "";
        }
        return keytype;
    }

    public void setKeytype(String keytype) {
        this.keytype = keytype;
    }

    public String getType() {
        if (type == null) {
            return "";
        }
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A null object is allowed and leaves every string null, every int 0 and tags empty.
     */
    public CollegeContentBean(JSONObject object) throws WrappedException {
        super();
        if (object != null) {
            try {

                img = get(object, "img");
                id = get(object, "id");
                title = get(object, "title");
                sname = get(object, "sname");
                price = get(object, "price");
                keytype = get(object, "keytype");

                type = get(object, "type");
                sid = get(object, "sid");
                titledesc = get(object, "titledesc");
                isvideo = get(object, "isvideo");
                if (!object.isNull("bought_area")) {
                    // getInt throws JSONException for a value it cannot read as a number, which
                    // ends up as WrappedException.
                    bought_area = object.getInt("bought_area");
                }

                if (!object.isNull("count")) {
                    count = object.getInt("count");
                }
                if (!object.isNull("is_bought")) {
                    is_bought = object.getInt("is_bought");
                }
                if (!object.isNull("play_num")) {
                    play_num = object.getInt("play_num");
                }
                // tags arrive as a JSON array encoded in a string
                tagsString = get(object, "tags");
                // Decoding is skipped when the value is null or empty. Otherwise the text must
                // parse as a JSON array: for example "[\"math\",\"art\"]" adds "math" then "art",
                // and text that is not an array throws JSONException.
                if (!TextUtils.isEmpty(tagsString)) {
                    JSONArray array = new JSONArray(tagsString);
                    for (int i = 0; i < array.length(); i++) {
                        tags.add(array.getString(i));
                    }
                }
            } catch (JSONException e) {
                // The first bad field aborts the whole bean, so the caller never receives a
                // half-filled object.
                throw new WrappedException(e);
            }
        }
    }

    @Override
    public String toString() {
        return "CollegeContentBean{" +
                "bought_area=" + bought_area +
                ", type='" + type + '\'' +
                ", img='" + img + '\'' +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", sname='" + sname + '\'' +
                ", price='" + price + '\'' +
                ", keytype='" + keytype + '\'' +
                ", count=" + count +
                ", is_bought=" + is_bought +
                ", sid='" + sid + '\'' +
                ", titledesc='" + titledesc + '\'' +
                ", isvideo='" + isvideo + '\'' +
                ", play_num=" + play_num +
                ", tagsString='" + tagsString + '\'' +
                ", tags=" + tags +
                '}';
    }
}
