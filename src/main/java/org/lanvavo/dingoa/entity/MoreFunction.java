/*
 * Describes one selectable function entry parsed from JSON. Every value is kept as a string,
 * including the choice flag and the needed-user count. A null object leaves all fields null, and a
 * JSONException is rethrown as WrappedException.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;
import xtom.frame.BaseManager;

public class MoreFunction extends BaseManager {

    private String id;
    private String func_img;
    private String func_str;
    private String func_seled;
    private String numberhas;
    /**
     * Keys differ from field names: func_img comes from "image", func_str from "function_name",
     * func_seled from "is_choose" and numberhas from "need_user_num".
     */
    public MoreFunction(JSONObject obj) throws WrappedException {
        if (null != obj){
            try {
                id = get(obj,"id");
                func_img = get(obj,"image");
                func_str = get(obj,"function_name");
                func_seled=get(obj,"is_choose");
                numberhas=get(obj,"need_user_num");
            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }
    }
    public String getid() {
        return id;
    }
    public String getfunc_img() {
        return func_img;
    }
    public String getfunc_str()  {
        return func_str;
    }
    public String getfunc_seled() {return func_seled;}
    public String getnumberhas() {return numberhas;}

}
