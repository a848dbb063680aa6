/*
 * Represents a job entry parsed from either of two JSON shapes, which can be passed between
 * Android components as a Parcelable. The JSON constructor fills the fields, and the sel flag
 * tracks selection in memory. The parcel constructor rebuilds all seven fields in the same order
 * that writeToParcel writes them.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

public class CompanyJob extends BaseManager   implements Parcelable {
    private String id;
    private String name;
    private String pinyin;
    private String detail;
    private String created_at;
    private String uids;

    public CompanyJob() {
    }

    public CompanyJob(JSONObject items) {
        if (items != null) {
            try {
                // When the data is wrapped in a _source object, only id, title and content are
                // read from it, and created_at and uids stay null. Otherwise all five are read
                // from the top level. In both cases title maps to name and content maps to detail.
                if (items.has("_source")) {
                    JSONObject _source = items.getJSONObject("_source");
                    setId(get(_source, "id"));
                    setName(get(_source, "title"));
                    setDetail(get(_source, "content"));
                }else {
                    setId(get(items, "id"));
                    setName(get(items, "title"));
                    setCreated_at(get(items, "created_at"));
                    setUids(get(items, "uids"));
                    setDetail(get(items, "content"));
                }

            } catch (JSONException e) {
                // Parse errors are logged and swallowed: fields read before the failure are kept,
                // later ones stay null, and the object is still returned.
                e.printStackTrace();
                log_e("parse CompanyJob json error");
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Never read from JSON; it defaults to false and is carried through the parcel as a single
     * byte, 1 for true and 0 for false.
     */
    private boolean sel;

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUids() {
        return uids;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    /**
     * No JSON path fills pinyin, so it stays null unless it is set through the setter or restored
     * from a parcel.
     */
    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }


    protected CompanyJob(Parcel in) {
        id = in.readString();
        name = in.readString();
        created_at = in.readString();
        uids = in.readString();
        detail = in.readString();
        pinyin = in.readString();
        sel = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(created_at);
        dest.writeString(uids);
        dest.writeString(detail);
        dest.writeString(pinyin);
        dest.writeByte((byte) (sel ? 1 : 0));
    }

    public static final Parcelable.Creator<CompanyJob> CREATOR = new Parcelable.Creator<CompanyJob>() {
        @Override
        public CompanyJob createFromParcel(Parcel in) {
            return new CompanyJob(in);
        }

        @Override
        public CompanyJob[] newArray(int size) {
            return new CompanyJob[size];
        }
    };
}
