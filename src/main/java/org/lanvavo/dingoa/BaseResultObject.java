/*
 * Thin result base for single-object payloads; it adds nothing and hands the json straight to
 * MResult's constructor.
 */
package org.lanvavo.dingoa;

import org.json.JSONObject;

import xtom.frame.error.WrappedException;

/**
 * infor 为单个对象的旧接口结果（大学首页、分类数目、搜索结果等），解析规则同 MResult，
 * getObjects() 中只有这一个对象。
 */
public abstract class BaseResultObject<T> extends MResult<T> {

    public BaseResultObject(JSONObject json) throws WrappedException {
        super(json);
    }
}
