/*
 * Wraps the "order_string" value read from a JSON object and exposes it as the result through
 * getResult and setResult.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

public class AlipayOrderInfo extends BaseManager{

    private String order_string;

    public AlipayOrderInfo(JSONObject obj)
    {
        if(obj != null)
        {
            // A parse error here is printed and logged instead of thrown, so construction still
            // succeeds and getResult returns null.
            try {
                setResult(get(obj,"order_string"));
            } catch (JSONException e) {
                e.printStackTrace();
                log_e("parse AlipayOrderInfo json error");
            }
        }
    }

    public String getResult(){ return this.order_string; }
    public void setResult(String order_string){ this.order_string = order_string; }
}
