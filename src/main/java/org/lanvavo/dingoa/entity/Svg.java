/*
 * Holds the base64 text of an SVG image taken from the JSON key "svg". Decoding is left to whoever
 * calls getSvg_base64.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 封装 svg
 */
public class Svg extends BaseManager {

    /**
     * svg 的 base64 内容
     */
    private String svg_base64;

    /**
     * A null object leaves the value null, and a JSONException is rethrown as WrappedException.
     */
    public Svg(JSONObject json) throws WrappedException {
        if (json == null)
            return;
        try {
            this.svg_base64 = get(json, "svg");
        } catch (JSONException e) {
            throw new WrappedException(e);
        }
    }

    public String getSvg_base64() {
        return svg_base64;
    }
}
