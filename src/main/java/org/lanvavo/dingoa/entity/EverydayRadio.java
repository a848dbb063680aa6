/*
 * Parses a radio entry from JSON: radioid and date become strings, and the itemlist and history
 * arrays are turned element by element into RadioItemlistBean objects held in two lists.
 */
package org.lanvavo.dingoa.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class EverydayRadio extends BaseManager {

    private String radioid;//电台id
    private String date;
    private ArrayList<RadioItemlistBean> itemlist;
    private ArrayList<RadioItemlistBean> history;

    public EverydayRadio(JSONObject items) throws WrappedException {
        // Both lists are created before the null check, so even null input yields empty lists
        // rather than null ones.
        itemlist = new ArrayList<>();
        history = new ArrayList<>();
        if (items != null) {
            try {
                radioid = get(items, "radioid");
                date = get(items, "date");
                // The array is read only when the key is present and not JSON null, and the
                // BaseManager isNull check on its string form is false; otherwise the list stays
                // empty.
                if (!items.isNull("itemlist") && !isNull(items.getString("itemlist"))) {
                    JSONArray itemlisstArr = items.getJSONArray("itemlist");
                    int count = itemlisstArr.length();
                    for (int i = 0; i < count; i++) {
                        // Each element becomes one bean in array order. A JSONException from any
                        // element stops parsing and is rethrown wrapped, so no partial instance is
                        // returned.
                        itemlist.add(new RadioItemlistBean(itemlisstArr.getJSONObject(i)));
                    }
                }
                if (!items.isNull("history") && !isNull(items.getString("history"))) {
                    JSONArray itemlisstArr = items.getJSONArray("history");
                    int count = itemlisstArr.length();
                    for (int i = 0; i < count; i++) {
                        history.add(new RadioItemlistBean(itemlisstArr.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }
    }

    public String getRadioid() {
        return radioid;
    }

    public void setRadioid(String radioid) {
        this.radioid = radioid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<RadioItemlistBean> getItemlist() {
        return itemlist;
    }

    public void setItemlist(ArrayList<RadioItemlistBean> itemlist) {
        this.itemlist = itemlist;
    }

    public ArrayList<RadioItemlistBean> getHistory() {
        return history;
    }

    public void setHistory(ArrayList<RadioItemlistBean> history) {
        this.history = history;
    }
}
