/*
 * Holds one membership card's image, id, price, xy_id and two date strings, filled either from a
 * JSON object or directly from constructor arguments. JSON parsing trims both date strings to
 * their first ten characters, while the argument constructor stores values unchanged. Getters
 * return "" in place of null.
 */
package org.lanvavo.dingoa.schoolCollege.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class MembershipCard extends BaseManager {
    private String img; // 图片
    private String id;
    private String price; // 价格
    private String xy_id;
    private String regdate;
    private String expire_time;

    public MembershipCard(JSONObject object) throws WrappedException {
        super();
        // A null object leaves every field null, which the getters then report as "".
        if (object != null) {
            try {
                img = get(object, "img");
                id = get(object, "id");
                price = get(object, "price");
                xy_id = get(object, "xy_id");
                regdate = get(object, "regdate");
                expire_time = get(object, "expire_time");
                // keep only the date part
                if (!TextUtils.isEmpty(regdate) && regdate.length() > 10) {
                    regdate = regdate.substring(0, 10);
                }
                if (!TextUtils.isEmpty(expire_time) && expire_time.length() > 10) {
                    expire_time = expire_time.substring(0, 10);
                }
            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }
    }

    /**
     * Performs no trimming or checks, so callers must pass dates already in the form they want
     * shown.
     */
    public MembershipCard(String id, String img, String price, String xy_id, String regdate, String expire_time) {
        this.id = id;
        this.img = img;
        this.price = price;
        this.xy_id = xy_id;
        this.regdate = regdate;
        this.expire_time = expire_time;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img == null ? "" : img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPrice() {
        return price == null ? "" : price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getXy_id() {
        return xy_id == null ? "" : xy_id;
    }

    public void setXy_id(String xy_id) {
        this.xy_id = xy_id;
    }

    public String getRegdate() {
        return regdate == null ? "" : regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }

    public String getExpire_time() {
        return expire_time == null ? "" : expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }
}
