// Stands in for the RongCloud IM SDK (not served): a location message (latitude, longitude, place
// name, map snapshot URI, extra).
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:LBSMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class LocationMessage extends MessageContent {
    private double lat;
    private double lng;
    private String poi;
    private Uri imgUri;
    private String extra;

    private LocationMessage() {
    }

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage message = new LocationMessage();
        message.lat = lat;
        message.lng = lng;
        message.poi = poi;
        message.imgUri = imgUri;
        return message;
    }

    public LocationMessage(byte[] data) {
        JSONObject json = ContentJson.read(this, data);
        lat = json.optDouble("latitude");
        lng = json.optDouble("longitude");
        poi = ContentJson.string(json, "poi");
        String img = ContentJson.string(json, "imgUri");
        imgUri = img == null ? null : Uri.parse(img);
        extra = ContentJson.string(json, "extra");
    }

    @Override
    public byte[] encode() {
        return ContentJson.write(this, "latitude", lat, "longitude", lng, "poi", poi,
                "imgUri", imgUri == null ? null : imgUri.toString(), "extra", extra);
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<LocationMessage> CREATOR = new Creator<LocationMessage>() {
        @Override
        public LocationMessage createFromParcel(Parcel in) {
            return new LocationMessage(in.createByteArray());
        }

        @Override
        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };
}
