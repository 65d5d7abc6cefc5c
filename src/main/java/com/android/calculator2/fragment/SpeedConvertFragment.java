/*
 * Supplies the speed category to the ConvertFragment base: five labelled units, a map from each
 * unit code to its amount per mach, a fixed three-number start array and the key "speed". The
 * ratio of two map values is the factor between units.
 */
package com.android.calculator2.fragment;

import com.android.calculator2.R;
import com.android.calculator2.beans.Unit;
import com.dalrira.android.common.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedConvertFragment extends ConvertFragment {
    /**
     * Codes match the values below by index, e.g. ma with 1 and m/s with 340.3; as values are per
     * mach, km/h 1225.08 equals 340.3 m/s × 3.6.
     */
    private String[] keys = {"ma","kts","mph","km/h","m/s"};
    //地球上音速是340.3m/s
    private String[] values = {"1","661.490281","761.22942","1225.08","340.3"};
    private Map<String, String> unit = new HashMap<>();
    private List<Unit> dataList = new ArrayList<>();

    private final String SP_KEY = "speed";

    @Override
    public List<Unit> initdata() {
        // Requires an attached activity for getActivity(); each code here must also appear in
        // keys, or a map lookup for it finds nothing.
        Unit[] data = {
                new Unit(getActivity().getResources().getString(R.string.meter_per_second),"m/s", false),    // * 米/秒
                new Unit(getActivity().getResources().getString(R.string.kilometer_per_hour),"km/h", false),    // * 公里/小时
                new Unit(getActivity().getResources().getString(R.string.mile_per_hour),"mph", false),  // * 英里/小时
                new Unit(getActivity().getResources().getString(R.string.knots_per_hour),"kts", false),  // * 节
                new Unit(getActivity().getResources().getString(R.string.mach),"ma", false)  // * 马赫
        };
        // Appends to the field list, so calling again repeats all five units.
        for (Unit da : data)
            dataList.add(da);
        return dataList;
    }

    @Override
    public Map<String, String> getValueMap() {
        // The same keys are rewritten on each call, so the map stays at five entries.
        for (int i = 0; i < keys.length; i++) {
            unit.put(keys[i], values[i]);
        }
        return unit;
    }

    @Override
    public int[] getInitValue() {
        return new int[]{4, 1, 0};
    }

    @Override
    public String getSpKey() {
        return SP_KEY;
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.i("SpeedConvertFragment", "onResume", "onResume");
    }
}
