package com.android.calculator2.fragment;

import com.android.calculator2.R;
import com.android.calculator2.beans.Unit;
import com.dalrira.android.common.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Area units relative to one square kilometre, the unit whose value is "1". Each value is how many
 * of that unit cover one square kilometre. For example, 1 km² = 1000000 m² and 1500 mu, so 1 mu =
 * 1000000 / 1500 ≈ 666.67 m².
 */
public class AreaConvertFragment extends ConvertFragment {
    /**
     * Each key must match a symbol passed to Unit in initdata, superscript ² included.
     */
    private String[] keys = {"mi²", "acre", "yd²", "ft²", "in²", "mu", "km²", "ha", "a", "m²", "dm²", "cm²", "mm²"};
    /**
     * Values are aligned by index with keys.
     */
    private String[] values = {"0.3861021585424459", "247.10538146716533", "1195990.0463010804", "10763910.416709721", "1550003100.0062", "1500", "1", "100", "10000", "1000000", "100000000", "10000000000", "1000000000000"};
    private List<Unit> dataList = new ArrayList<>();
    private Map<String, String> unit = new HashMap<>();
    private final String SP_KEY = "area";

    @Override
    public List<Unit> initdata() {
        // Display order: metric from smallest to largest, then mu, then the imperial units.
        Unit[] data = {
                new Unit(getActivity().getResources().getString(R.string.square_millimeter), "mm²", false),
                new Unit(getActivity().getResources().getString(R.string.square_centimeter), "cm²", false),
                new Unit(getActivity().getResources().getString(R.string.square_decimeter), "dm²", false),
                new Unit(getActivity().getResources().getString(R.string.square_meter), "m²", false),
                new Unit(getActivity().getResources().getString(R.string.are), "a", false),
                new Unit(getActivity().getResources().getString(R.string.hectare), "ha", false),
                new Unit(getActivity().getResources().getString(R.string.square_kilometer), "km²", false),
                new Unit(getActivity().getResources().getString(R.string.mu), "mu", false),
                new Unit(getActivity().getResources().getString(R.string.square_inch), "in²", false),
                new Unit(getActivity().getResources().getString(R.string.square_foot), "ft²", false),
                new Unit(getActivity().getResources().getString(R.string.square_yard), "yd²", false),
                new Unit(getActivity().getResources().getString(R.string.acre), "acre", false),
                new Unit(getActivity().getResources().getString(R.string.square_mile), "mi²", false)
        };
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
        // Positions in the list built in initdata: acre, hectare and square metre.
        return new int[]{11, 5, 3};
    }

    @Override
    public String getSpKey() {
        return SP_KEY;
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.i("AreaConvertFragment", "onResume", "onResume");
    }
}
