/*
 * Bottom-anchored picker for province, city and district, backed by a JSON asset that maps each
 * parent code to an object of child code to name. Three NumberPickers are cascaded: a province
 * change reloads the cities, and a city change reloads the districts. Each list is sorted by code,
 * and each picker is reset to its first entry. The asset is parsed once and cached for the
 * process. On OK the dialog closes and the listener receives the three selected areas, with an
 * empty name and code 0 for a level that has no entries.
 */
package com.brirobex.commonview.pictimeview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import xtom.frame.R;

/**
 * 省 / 市 / 区县选择器，从底部弹出。数据在 assets/china_districts.json（按上级代码分组，"86" 为省级）。
 * 点“确定”回调 OnDistrictPickedListener，传出三级的名称和代码（没有下级时名称为空、代码为 0）。
 */
public class DistrictPicker {

    public interface OnDistrictPickedListener {
        void onDistrictTimePicked(String proviceName, int proviceCode, String cityName, int cityCode,
                                  String districName, int districCode);
    }

    static final String DATA_FILE = "china_districts.json";
    static final String ROOT_CODE = "86";

    /**
     * Parsed asset shared by all pickers; stays null until a load succeeds.
     */
    private static JSONObject sData;

    /**
     * 一级里的一项
     */
    static class Area {
        /**
         * Numeric form of the JSON key; 0 marks the placeholder for an empty level.
         */
        final int code;
        final String name;

        Area(int code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    private Dialog dialog;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker districtPicker;
    private TextView okButton;
    private List<Area> provinces;
    /**
     * Replaced wholesale at each cascade step; the picker's displayed names match this list by
     * index.
     */
    private List<Area> cities = new ArrayList<Area>();
    private List<Area> districts = new ArrayList<Area>();
    private OnDistrictPickedListener listener;

    /**
     * @param type 0：省、市、区县三级
     */
    public DistrictPicker(Activity activity, int type) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_district_picker);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        provincePicker = (NumberPicker) dialog.findViewById(R.id.district_picker_province);
        cityPicker = (NumberPicker) dialog.findViewById(R.id.district_picker_city);
        districtPicker = (NumberPicker) dialog.findViewById(R.id.district_picker_district);
        okButton = (TextView) dialog.findViewById(R.id.district_picker_ok);
        dialog.findViewById(R.id.district_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    // pick substitutes an empty area for an empty list, so the callback always
                    // gets non-null names even for levels without data.
                    Area p = pick(provinces, provincePicker);
                    Area c = pick(cities, cityPicker);
                    Area d = pick(districts, districtPicker);
                    listener.onDistrictTimePicked(p.name, p.code, c.name, c.code, d.name, d.code);
                }
            }
        });

        provinces = children(activity, ROOT_CODE);
        fill(provincePicker, provinces);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onProvinceChanged(0);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onCityChanged(0);
            }
        });
        // Fills the cities and districts for the first province. setValue does not notify the
        // change listeners, so the cascade is started by hand here and in setSelectedDistrict.
        onProvinceChanged(0);
    }

    public void setOnDistrictPickedListener(OnDistrictPickedListener listener) {
        this.listener = listener;
    }

    public void setOkButtonColor(int color) {
        okButton.setTextColor(color);
    }

    /**
     * 预先选中给定代码的省、市、区县；找不到的一级选第一项
     */
    public void setSelectedDistrict(int provinceCode, int cityCode, int districtCode) {
        // Order matters. The province is set first, then onProvinceChanged selects the city and
        // reloads that city's districts, and only then can the district index be found in the new
        // list. A district code not under the chosen city falls back to index 0.
        provincePicker.setValue(indexOf(provinces, provinceCode));
        onProvinceChanged(cityCode);
        districtPicker.setValue(indexOf(districts, districtCode));
    }

    public void show() {
        dialog.show();
    }

    private void onProvinceChanged(int selectCityCode) {
        cities = children(dialog.getContext(), String.valueOf(pick(provinces, provincePicker).code));
        fill(cityPicker, cities);
        cityPicker.setValue(indexOf(cities, selectCityCode));
        onCityChanged(0);
    }

    private void onCityChanged(int selectDistrictCode) {
        Area city = pick(cities, cityPicker);
        // With no cities the placeholder code 0 is picked, and 0 is not looked up as a parent, so
        // the districts stay empty.
        districts = city.code == 0 ? new ArrayList<Area>() : children(dialog.getContext(), String.valueOf(city.code));
        fill(districtPicker, districts);
        districtPicker.setValue(indexOf(districts, selectDistrictCode));
    }

    private static Area pick(List<Area> list, NumberPicker picker) {
        if (list.isEmpty()) {
            return new Area(0, "");
        }
        // The wheel value is clamped to the list's last index before it is read.
        return list.get(Math.min(picker.getValue(), list.size() - 1));
    }

    private static int indexOf(List<Area> list, int code) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).code == code) {
                return i;
            }
        }
        // A missing code, including 0, selects the first entry.
        return 0;
    }

    private static void fill(NumberPicker picker, List<Area> list) {
        // There is always at least one slot, so an empty list shows a single blank entry. For
        // example, 3 names give values 0..2, and no names give 0..0 showing "".
        String[] names = new String[Math.max(1, list.size())];
        names[0] = "";
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).name;
        }
        // 换数据前先清掉旧的显示值，否则 setMaxValue 会因长度不符抛异常
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setWrapSelectorWheel(false);
        picker.setValue(0);
    }

    /**
     * parentCode 下的各项，按代码排序
     */
    static List<Area> children(Context context, String parentCode) {
        List<Area> list = new ArrayList<Area>();
        // A parent code absent from the data yields an empty list, as does a failed asset load.
        JSONObject group = data(context).optJSONObject(parentCode);
        if (group != null) {
            Iterator<String> keys = group.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys must parse as integers and values must be strings; other entries are
                // skipped.
                try {
                    list.add(new Area(Integer.parseInt(key), group.getString(key)));
                } catch (NumberFormatException | JSONException e) {
                    // 跳过不合格的项
                }
            }
        }
        Collections.sort(list, new Comparator<Area>() {
            @Override
            public int compare(Area a, Area b) {
                // Sorting by numeric code fixes the display order independently of the JSON key
                // iteration order.
                return a.code < b.code ? -1 : (a.code == b.code ? 0 : 1);
            }
        });
        return list;
    }

    /**
     * Synchronized so that concurrent first calls parse the asset only once.
     */
    private static synchronized JSONObject data(Context context) {
        if (sData == null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(DATA_FILE);
                // The whole asset is copied into memory first, since the JSONObject constructor
                // needs the complete text.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                sData = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                // A failed load is not cached: this call gets an empty object, and the next call
                // tries the asset again.
                return new JSONObject();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return sData;
    }
}
