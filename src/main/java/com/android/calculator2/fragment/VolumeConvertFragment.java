/*
 * Supplies the volume category to the ConvertFragment base: eleven labelled units, a map from each
 * unit code to its amount per cubic metre, a fixed three-number start array and the key "volume".
 * Lookups go by code, and the ratio of two values is the factor between units, e.g. cm³ per litre
 * = 1000000 / 1000 = 1000.
 */
package com.android.calculator2.fragment;

import com.android.calculator2.R;
import com.android.calculator2.beans.Unit;
import com.dalrira.android.common.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VolumeConvertFragment extends ConvertFragment {
    /**
     * Here "ft" and "in" are the codes of the cubic foot and cubic inch rows; they share spelling
     * with length codes but live in this fragment's own map.
     */
    private String[] keys = {"bbl","gal","ft","in","m³","hl","l","dl","cl","cm³","mm³"};
    /**
     * Amounts are per one cubic metre, with m³ as 1, matched to keys by index, so both arrays must
     * stay the same length.
     */
    private String[] values = {"6.2899466650262","264.17205235815","35.314666721489","61023.744094732","1","10","1000","10000","100000","1000000","1000000000"};
    private Map<String, String> unit = new HashMap<>();
    private List<Unit> dataList = new ArrayList<>();

    private final String SP_KEY = "volume";

    @Override
    public List<Unit> initdata() {
        // Needs the fragment attached, because getActivity() returns null otherwise; each row's
        // code must match a key for its amount to be found.
        Unit[] data = {
                new Unit(getActivity().getResources().getString(R.string.cubic_millimeter),"mm³", false),    // * 立方毫米
                new Unit(getActivity().getResources().getString(R.string.cubic_centimeter),"cm³", false),    // * 立方厘米
                new Unit(getActivity().getResources().getString(R.string.centiliter),"cl", false),  // * 厘升
                new Unit(getActivity().getResources().getString(R.string.deciliter),"dl", false),  // * 分升
                new Unit(getActivity().getResources().getString(R.string.liter),"l", false),  // * 公升
                new Unit(getActivity().getResources().getString(R.string.hectoliter),"hl", false),  // * 百公升
                new Unit(getActivity().getResources().getString(R.string.cubic_meter),"m³", false), //* 立方米
                new Unit(getActivity().getResources().getString(R.string.cubic_inch),"in", false), //* 立方英寸
                new Unit(getActivity().getResources().getString(R.string.cubic_foot),"ft", false), //* 立方英尺
                new Unit(getActivity().getResources().getString(R.string.gallon),"gal", false),    // * 加仑（美）
                new Unit(getActivity().getResources().getString(R.string.barrel),"bbl", false)    // * 桶（石油）
        };
        // Appends to the field list without clearing it, so calling again would repeat all eleven
        // units.
        for (Unit da : data)
            dataList.add(da);
        return dataList;
    }

    @Override
    public Map<String, String> getValueMap() {
        for (int i = 0; i < keys.length; i++) {
            unit.put(keys[i], values[i]);
        }
        return unit;
    }

    @Override
    public int[] getInitValue() {
        // Builds a new array on each call, so a caller that changes it does not affect later
        // calls.
        return new int[]{9, 6, 4};
    }

    @Override
    public String getSpKey() {
        return SP_KEY;
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.i("VolumeConvertFragment", "onResume", "onResume");
    }
}
