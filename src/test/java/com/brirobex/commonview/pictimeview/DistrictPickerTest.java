package com.brirobex.commonview.pictimeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The address picker of CommonWebActivity's h5ShowAddressPicker: it preselects the codes the page
 * sends and hands back names and codes of the three levels picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DistrictPickerTest {

    @Test
    public void preselectedCodesComeBackWithTheirNamesAndAProvinceChangeReloadsCities() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> picked = new ArrayList<String>();
        DistrictPicker picker = new DistrictPicker(activity, 0);
        // The codes are set before show. Confirming without touching the wheels returns them
        // together with their names.
        picker.setSelectedDistrict(440000, 440300, 440305);
        picker.setOnDistrictPickedListener(new DistrictPicker.OnDistrictPickedListener() {
            @Override
            public void onDistrictTimePicked(String proviceName, int proviceCode, String cityName, int cityCode,
                                             String districName, int districCode) {
                picked.add(proviceName + proviceCode + cityName + cityCode + districName + districCode);
            }
        });
        picker.show();
        // This same dialog is used for the second show below, so the picker reuses one Dialog
        // across show calls.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.district_picker_ok).performClick();
        // Confirming closes the dialog.
        assertFalse(dialog.isShowing());
        // The listener gets province, city and district names, each followed by its code.
        assertEquals("广东省440000深圳市440300南山区440305", picked.get(0));

        // An unknown code falls back to the first entry of its level.
        picker.setSelectedDistrict(110000, 999999, 0);
        // The province changed, so the city wheel must be reloaded before the unknown city code
        // falls back.
        picker.show();
        NumberPicker cities = (NumberPicker) dialog.findViewById(R.id.district_picker_city);
        assertEquals("市辖区", cities.getDisplayedValues()[cities.getValue()]);
        dialog.findViewById(R.id.district_picker_ok).performClick();
        // District code 0 also falls back to the first district of the city.
        assertEquals("北京市110000市辖区110100东城区110101", picked.get(1));
    }
}
