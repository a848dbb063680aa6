/*
 * Models one row of a recommendation list. A row can be a group with a title and a list of
 * courses, a single course copied from a CollegeContentBean, or a title-only row. Five
 * constructors fill different subsets of fields, and the rest keep null, 0 or false, which the
 * string getters turn into "". Rows built from other beans take over their lists by reference, so
 * later changes to a source bean's content or tags list show in this row too. Several constructors
 * take a style argument that replaces any style the source carries.
 */
package org.lanvavo.dingoa.schoolCollege.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class RecommendBeanNew extends BaseManager {

    private String title;
    private String type;
    private String style;
    private String id;
    private int is_bought;
    private String sname;
    private String price;
    private String img;
    private String sid;
    private String titledesc;
    private String isvideo;
    private int play_num;
    private int count;
    private String keytype;

    /**
     * Points at the source bean's list when built from a CollegeContentBean; otherwise starts
     * empty.
     */
    private ArrayList<String> tags = new ArrayList<String>();

    private ArrayList<CollegeContentBean> content = new ArrayList<>();

    /**
     * Package-private and read through isShowLine; only the single-course constructor and the
     * setter set it, and it is false otherwise.
     */
    boolean isShowLine;
    boolean isBottomCourseTitle = false;

    /**
     * Parses the same keys as CollegeIndex.RecommendBean: title, type, style and the content
     * array. Course-level fields such as id and price stay unset, and a null object leaves the row
     * empty apart from its two lists.
     */
    public RecommendBeanNew(JSONObject object) throws WrappedException {
        super();
        if (object != null) {
            try {
                title = get(object, "title");
                type = get(object, "type");
                style = get(object, "style");
                if (!object.isNull("content") && !isNull(object.getString("content"))) {
                    JSONArray jsonArray = object.getJSONArray("content");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        content.add(new CollegeContentBean(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }
    }

    /**
     * Builds a title-only row with a fixed title and no content; type stays null.
     */
    public RecommendBeanNew(boolean courseTitle, String style) {
        super();
        isBottomCourseTitle = courseTitle;
        this.style = style;
        this.title = "精品课";
    }

    /**
     * Copies title, type and the content list from the group but replaces its style with the given
     * one.
     */
    public RecommendBeanNew(CollegeIndex.RecommendBean recommendBeans, String style) {
        super();
        title = recommendBeans.getTitle();
        type = recommendBeans.getType();
        content = recommendBeans.getContent();
        this.style = style;
    }

    /**
     * Copies one course's fields but not its type or bought_area. keytype arrives as "" rather
     * than null because getKeytype never returns null.
     */
    public RecommendBeanNew(CollegeContentBean recommendBeans, String style, boolean isShowLine) {
        super();
        id = recommendBeans.getId();
        is_bought = recommendBeans.getIs_bought();
        sname = recommendBeans.getSname();
        price = recommendBeans.getPrice();
        img = recommendBeans.getImg();
        sid = recommendBeans.getSid();
        title = recommendBeans.getTitle();
        titledesc = recommendBeans.getTitledesc();
        isvideo = recommendBeans.getIsvideo();
        play_num = recommendBeans.getPlay_num();
        count = recommendBeans.getCount();
        this.style = style;
        tags = recommendBeans.getTags();
        this.isShowLine = isShowLine;
        keytype = recommendBeans.getKeytype();
    }

    /**
     * Like the group constructor above, but keeps the group's own style.
     */
    public RecommendBeanNew(CollegeIndex.RecommendBean recommendBeans) {
        super();
        title = recommendBeans.getTitle();
        type = recommendBeans.getType();
        style = recommendBeans.getStyle();
        content = recommendBeans.getContent();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public ArrayList<CollegeContentBean> getContent() {
        return content;
    }

    public void setContent(ArrayList<CollegeContentBean> content) {
        this.content = content;
    }

    /**
     * Prints only the group fields; course-level fields do not appear.
     */
    @Override
    public String toString() {
        return "RecommendBeanNew{" +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", style='" + style + '\'' +
                ", content=" + content +
                '}';
    }

    /**
     * Course-level getters return "" for null, since most constructors leave these fields unset.
     */
    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSname() {
        return sname == null ? "" : sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getPrice() {
        return price == null ? "" : price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImg() {
        return img == null ? "" : img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSid() {
        return sid == null ? "" : sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTitledesc() {
        return titledesc == null ? "" : titledesc;
    }

    public void setTitledesc(String titledesc) {
        this.titledesc = titledesc;
    }

    public String getIsvideo() {
        return isvideo == null ? "" : isvideo;
    }

    public void setIsvideo(String isvideo) {
        this.isvideo = isvideo;
    }

    public ArrayList<String> getTags() {
        // tags becomes null only through setTags(null), and the empty list returned then is not
        // stored.
        return tags == null ? new ArrayList<String>() : tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public int getPlay_num() {
        return play_num;
    }

    public void setPlay_num(int play_num) {
        this.play_num = play_num;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isBottomCourseTitle() {
        return isBottomCourseTitle;
    }

    public void setBottomCourseTitle(boolean bottomCourseTitle) {
        isBottomCourseTitle = bottomCourseTitle;
    }

    public boolean isShowLine() {
        return isShowLine;
    }

    public void setShowLine(boolean showLine) {
        isShowLine = showLine;
    }

    public int getIs_bought() {
        return is_bought;
    }

    public void setIs_bought(int is_bought) {
        this.is_bought = is_bought;
    }

    public String getKeytype() {
        if (keytype == null) {
            return "";
        }
        return keytype;
    }

    public void setKeytype(String keytype) {
        this.keytype = keytype;
    }
}
