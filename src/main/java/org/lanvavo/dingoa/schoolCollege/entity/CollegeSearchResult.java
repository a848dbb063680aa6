/*
 * Parses a search response into two lists of CollegeContentBean, one from the "sp" array and one
 * from the "item" array. Each is read only when its key is present and its value passes the
 * inherited isNull check. A JSONException from either array is rethrown as WrappedException.
 */
package org.lanvavo.dingoa.schoolCollege.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class CollegeSearchResult extends BaseManager {
    private ArrayList<CollegeContentBean> sp = new ArrayList<>();

    private ArrayList<CollegeContentBean> item = new ArrayList<>();

    public CollegeSearchResult(JSONObject object) throws WrappedException {
        super();
        if (object != null) {
            JSONArray jsonArray;
            try {
                if (!object.isNull("sp") && !isNull(object.getString("sp"))) {
                    jsonArray = object.getJSONArray("sp");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        sp.add(new CollegeContentBean(jsonArray.getJSONObject(i)));
                    }
                }

                // Parsed independently of sp, so a response with only one of the two keys still
                // fills that list.
                if (!object.isNull("item") && !isNull(object.getString("item"))) {
                    jsonArray = object.getJSONArray("item");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        item.add(new CollegeContentBean(jsonArray.getJSONObject(i)));
                    }
                }

            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }
    }

    public ArrayList<CollegeContentBean> getSp() {
        // sp is null only after setSp(null). The fresh list returned then is not stored, so items
        // added to it are lost; getItem works the same way.
        if (sp == null) {
            return new ArrayList<CollegeContentBean>();
        }
        return sp;
    }

    public void setSp(ArrayList<CollegeContentBean> sp) {
        this.sp = sp;
    }


    public ArrayList<CollegeContentBean> getItem() {
        if (item == null) {
            return new ArrayList<CollegeContentBean>();
        }
        return item;
    }

    public void setItem(ArrayList<CollegeContentBean> item) {
        this.item = item;
    }

    /**
     * Leaves both lists empty.
     */
    public CollegeSearchResult() {
        super();
    }

    @Override
    public String toString() {
        return "CollegeSearchResult{" +
                "sp=" + sp +
                ", item=" + item +
                '}';
    }
}
