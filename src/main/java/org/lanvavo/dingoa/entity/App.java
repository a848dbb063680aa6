/*
 * Describes an app entry by id, name, type, icon and url. It can be built empty, from given values
 * or from a JSON object, and it passes between Android components as a Parcelable. Only name and
 * id cross a parcel, in that order, so type, icon and url are null after unparceling.
 */
package org.lanvavo.dingoa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class App extends BaseManager implements Parcelable {

    String app_id;
    String app_name;
    String type;
    String icon;
    String url;

    public App() {}

    public App(String app_name, String app_id) {
        this.app_name = app_name;
        this.app_id = app_id;
    }

    public App(String app_name, String app_id, String type, String icon, String url) {
        this.app_name = app_name;
        this.app_id = app_id;
        this.type = type;
        this.icon = icon;
        this.url = url;
    }

    /**
     * The JSON keys are "id" and "name" rather than the field names. A null object leaves every
     * field null, and a JSON error is rethrown wrapped.
     */
    public App(JSONObject object) throws WrappedException {
        if (object != null) {
            try {
                app_id= get(object, "id");
                app_name = get(object, "name");
                type = get(object, "type");
                icon = get(object, "icon");
                url = get(object, "url");
            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }
    }

    /**
     * Reads must follow the write order in writeToParcel, name first and then id, or the two
     * values swap.
     */
    protected App(Parcel in) {
        app_name = in.readString();
        app_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(app_name);
        parcel.writeString(app_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Android framework uses this to rebuild App objects and arrays from a Parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {
        @Override
        public App createFromParcel(Parcel in) {
            return new App(in);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    };

    public String getApp_id() { return app_id; }

    public String getApp_name() { return app_name; }

    public String getType() { return type; }

    public String getIcon() { return icon; }

    public String getUrl() { return url; }
}
