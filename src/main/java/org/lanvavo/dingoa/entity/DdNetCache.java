/*
 * LitePal-persisted pair of a web_path string and a result string, stored and read back through
 * plain accessors with no checks.
 */
package org.lanvavo.dingoa.entity;

import org.litepal.crud.LitePalSupport;

public class DdNetCache extends LitePalSupport{

    private String web_path;
    private String result;

    public String getWeb_path() {
        return web_path;
    }

    public void setWeb_path(String web_path) {
        this.web_path = web_path;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
