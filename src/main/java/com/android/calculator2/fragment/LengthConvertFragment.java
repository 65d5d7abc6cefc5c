/*
 * Supplies the length category's data to the ConvertFragment base: a list of sixteen labelled
 * units, a map from each unit code to its amount per kilometre, a fixed three-number start array
 * and the key "length". The unit rows and the map share the same codes, so a code from a row can
 * be looked up in the map. The ratio of two map values is the factor between those units, e.g. m
 * per km = 1000 / 1 = 1000.
 */
package com.android.calculator2.fragment;

import com.android.calculator2.R;
import com.android.calculator2.beans.Unit;
import com.dalrira.android.common.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LengthConvertFragment extends ConvertFragment {
    /**
     * Codes pair with amounts by index, so both arrays must keep the same length and order; "li"
     * and "Li" stay separate keys because HashMap lookups are case-sensitive.
     */
    private String[] keys = {"nmi", "mi", "ft", "in", "li", "zh", "chi", "cun", "fen", "Li", "km", "m", "dm", "cm", "mm", "um"};
    /**
     * Amounts are per one kilometre, with km as 1, and are kept as strings; e.g. cm 100000 means 1
     * km = 100000 cm.
     */
    private String[] values = {"0.539956803", "0.621371192", "3280.8399", "39370.0787", "2", "300", "3000", "30000", "300000", "3000000", "1", "1000", "10000", "100000", "1000000", "1000000000"};
    private List<Unit> dataList = new ArrayList<>();
    private Map<String, String> unit = new HashMap<>();
    private final String SP_KEY = "length";

    @Override
    public List<Unit> initdata() {
        // Needs the fragment attached to an activity, because getActivity() returns null
        // otherwise; each row pairs a localized label with the code used as the map key.
        Unit[] data = {
                new Unit(getActivity().getResources().getString(R.string.micrometer), "um", false),
                new Unit(getActivity().getResources().getString(R.string.millimeter),"mm", false),
                new Unit(getActivity().getResources().getString(R.string.centimeter),"cm", false),
                new Unit(getActivity().getResources().getString(R.string.decimeter),"dm", false),
                new Unit(getActivity().getResources().getString(R.string.meter),"m", false),
                new Unit(getActivity().getResources().getString(R.string.kilometer),"km", false),
                new Unit(getActivity().getResources().getString(R.string.lii), "Li", false),
                new Unit(getActivity().getResources().getString(R.string.fen),"fen", false),
                new Unit(getActivity().getResources().getString(R.string.cun),"cun", false),
                new Unit(getActivity().getResources().getString(R.string.chi),"chi", false),
                new Unit(getActivity().getResources().getString(R.string.zhang),"zh", false),
                new Unit(getActivity().getResources().getString(R.string.li),"li", false),
                new Unit(getActivity().getResources().getString(R.string.inch),"in", false),
                new Unit(getActivity().getResources().getString(R.string.foot),"ft", false),
                new Unit(getActivity().getResources().getString(R.string.mile),"mi", false),
                new Unit(getActivity().getResources().getString(R.string.nautical_mile),"nmi", false)

        };
        // Appends to the field and never clears it here, so a second call would list every unit
        // twice.
        for (Unit da : data)
            dataList.add(da);
        return dataList;
    }

    @Override
    public Map<String, String> getValueMap() {
        // Each call rewrites the same sixteen keys, so repeated calls leave the map at sixteen
        // entries.
        for (int i = 0; i < keys.length; i++) {
            unit.put(keys[i], values[i]);
        }
        return unit;
    }

    @Override
    public int[] getInitValue() {
        // Builds a new array on each call, so a caller that changes it does not affect later
        // calls.
        return new int[]{14, 5, 4};
    }

    @Override
    public String getSpKey() {
        return SP_KEY;
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.i("LengthConvertFragment", "onResume", "onResume");
    }
}
