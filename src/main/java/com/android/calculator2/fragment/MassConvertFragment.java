/*
 * Supplies the mass category to the ConvertFragment base: eight labelled units, a map from each
 * unit code to its amount per ounce, a fixed three-number start array and the key "mass". A unit's
 * factor to another is the ratio of their map values, e.g. g per lb = 28.3495231 / 0.0625 ≈
 * 453.59.
 */
package com.android.calculator2.fragment;

import com.android.calculator2.R;
import com.android.calculator2.beans.Unit;
import com.dalrira.android.common.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MassConvertFragment extends ConvertFragment {
    private String[] keys = {"oz","lb","jin","li","qian","kg","g","mg"};
    /**
     * Amounts are per one ounce, with oz as 1, and match keys by index, so both arrays must stay
     * aligned and equal in length.
     */
    private String[] values = {"1","0.0625","0.0566990462","0.566990462","5.66990462","0.0283495231","28.3495231","28349.5231"};
    private Map<String, String> unit = new HashMap<>();
    private List<Unit> dataList = new ArrayList<>();

    private final String SP_KEY = "mass";

    @Override
    public List<Unit> initdata() {
        // The liang row uses code "li", which is the map key paired with 0.566990462; needs an
        // attached activity for getActivity().
        Unit[] data = {
                new Unit(getActivity().getResources().getString(R.string.milligram),"mg", false),  // * 毫克
                new Unit(getActivity().getResources().getString(R.string.gram),"g", false),   // * 克
                new Unit(getActivity().getResources().getString(R.string.kilogram),"kg", false),  // * 公斤
                new Unit(getActivity().getResources().getString(R.string.qian),"qian", false),   // * 钱
                new Unit(getActivity().getResources().getString(R.string.liang),"li", false),    // * 两
                new Unit(getActivity().getResources().getString(R.string.jin),"jin", false),     // * 斤
                new Unit(getActivity().getResources().getString(R.string.pound),"lb", false),    // * 磅
                new Unit(getActivity().getResources().getString(R.string.ounce),"oz", false)     // * 盎司
        };
        // Appends to the field list without clearing it, so repeated calls add the units again.
        for (Unit da : data)
            dataList.add(da);
        return dataList;
    }

    @Override
    public int[] getInitValue() {
        return new int[]{6, 2, 1};
    }

    @Override
    public String getSpKey() {
        return SP_KEY;
    }

    @Override
    public Map<String, String> getValueMap() {
        // Each call puts the same keys again, so the map stays at eight entries.
        for (int i = 0; i < keys.length; i++) {
            unit.put(keys[i], values[i]);
        }
        return unit;
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.i("MassConvertFragment", "onResume", "onResume");
    }
}
