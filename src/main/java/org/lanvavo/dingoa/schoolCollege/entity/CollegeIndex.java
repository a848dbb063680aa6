/*
 * Builds the index page model from a JSON object: a list of banners and a list of recommendation
 * groups, each group holding its own list of CollegeContentBean items. Parsing runs top-down in
 * the constructors, so a JSONException anywhere, including inside a nested bean, surfaces as a
 * WrappedException from the outer constructor. A third list, data, is never filled from JSON.
 * Callers add entries to it through adddata, and because it holds BaseManager it can mix element
 * types.
 */
package org.lanvavo.dingoa.schoolCollege.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class CollegeIndex extends BaseManager {

    private ArrayList<BannerBean> banner = new ArrayList<>();
    private ArrayList<RecommendBean> recommend = new ArrayList<>();

    /**
     * Only adddata fills this list; neither constructor writes to it.
     */
    private ArrayList<BaseManager> data = new ArrayList<>();

    /**
     * Leaves all three lists empty, for callers that build the model by hand.
     */
    public CollegeIndex() {
        super();
    }

    public CollegeIndex(JSONObject object) throws WrappedException {
        super();
        if (object != null) {
            JSONArray jsonArray;
            try {
                // An array is read only when the key is present, is not JSON null, and its string
                // form passes the inherited isNull check. The value must then be an array of
                // objects, or getJSONArray or getJSONObject throws.
                if (!object.isNull("banner") && !isNull(object.getString("banner"))) {
                    jsonArray = object.getJSONArray("banner");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        // Items keep the order of the JSON array.
                        banner.add(new BannerBean(jsonArray.getJSONObject(i)));
                    }
                }

                if (!object.isNull("recommend") && !isNull(object.getString("recommend"))) {
                    jsonArray = object.getJSONArray("recommend");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        recommend.add(new RecommendBean(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }
    }

    public ArrayList<BaseManager> getData() {
        return data;
    }

    /**
     * Appends without checks, so duplicates and null entries are kept.
     */
    public void adddata(BaseManager data2) {
        this.data.add(data2);
    }

    public ArrayList<BannerBean> getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<BannerBean> banner) {
        this.banner = banner;
    }

    public ArrayList<RecommendBean> getRecommend() {
        return recommend;
    }

    public void setRecommend(ArrayList<RecommendBean> recommend) {
        this.recommend = recommend;
    }

    /**
     * Holds one banner's pic and url, read through the inherited get helper.
     */
    public static class BannerBean extends BaseManager {

        public BannerBean(JSONObject object) throws WrappedException {
            // A null object leaves both fields null; this class has no no-argument constructor.
            if (object != null) {
                try {
                    pic = get(object, "pic");
                    url = get(object, "url");
                } catch (JSONException e) {
                    throw new WrappedException(e);
                }
            }
        }

        private String pic;
        private String url;

        @Override
        public String toString() {
            return "BannerBean{" +
                    "pic='" + pic + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * One recommendation group: its title, type and style plus the courses under it.
     */
    public static class RecommendBean extends BaseManager {

        private String title;
        private String type;
        private String style;

        private ArrayList<CollegeContentBean> content = new ArrayList<>();

        public RecommendBean() {
            super();
        }

        public RecommendBean(JSONObject object) throws WrappedException {
            super();
            if (object != null) {
                try {
                    title = get(object, "title");
                    type = get(object, "type");
                    style = get(object, "style");
                    // Same guard as the outer arrays: a missing, null or rejected content key
                    // leaves the list empty.
                    if (!object.isNull("content") && !isNull(object.getString("content"))) {
                        JSONArray jsonArray = object.getJSONArray("content");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            // A failure inside CollegeContentBean is already a WrappedException
                            // and passes through this catch, which handles only JSONException.
                            content.add(new CollegeContentBean(jsonArray.getJSONObject(i)));
                        }
                    }
                } catch (JSONException e) {
                    throw new WrappedException(e);
                }
            }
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

        @Override
        public String toString() {
            return "RecommendBeanNew{" +
                    "title='" + title + '\'' +
                    ", type='" + type + '\'' +
                    ", style='" + style + '\'' +
                    ", content=" + content +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "CollegeIndex{" +
                "banner=" + banner +
                ", recommend=" + recommend +
                '}';
    }

}
