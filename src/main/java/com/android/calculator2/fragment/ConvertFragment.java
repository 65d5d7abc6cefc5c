/*
 * An abstract fragment that shows three linked unit converters for one category, with the unit
 * list, value map, preference key and default indices supplied by a subclass. Exactly one of the
 * three value fields is the input source, and a TextWatcher on it asks LocalConvertLogic to
 * convert its text into the other two rows. Results come back as Handler messages that write the
 * target fields. Each row's unit is picked from a single-choice dialog by index into the unit
 * list. Those indices are saved to preferences on pause and stop, and can be restored from a
 * temporary bean held by the host activity.
 */
package com.android.calculator2.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calculator2.R;
import com.android.calculator2.beans.ConvertUnitBean;
import com.android.calculator2.beans.Unit;
import com.android.calculator2.logic.ConvertpadEventListener;
import com.android.calculator2.logic.LocalConvertLogic;
import com.android.calculator2.view.BaseActivity;
import com.android.calculator2.view.ConvertTextView;
import com.android.calculator2.view.KeyBoardButton;
import com.android.calculator2.view.MyTextView;
import com.android.calculator2.view.SelectableTextHelper;
import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.android.common.utils.LOG;
import com.dalrira.android.common.utils.SpUtil;
import com.dalrira.android.common.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every unit label, selector icon and value area bound in
 * initView, and dispatches on the view id in onClick.
 */
public abstract class ConvertFragment extends BaseFragment implements View.OnClickListener{
    private static final String LOG_TAG = "ConvertFragment";
    /**
     * Target ids passed to mLogic.convert and compared by IHander against the message's "unit_id":
     * 1, 2 and 3 select value1, value2 and value3.
     */
    public static final int CONVERT_VALUE_1 = 1;
    public static final int CONVERT_VALUE_2 = 2;
    public static final int CONVERT_VALUE_3 = 3;
    /**
     * Records which unit row the open dialog is editing. It is read by the dismiss listener, the
     * item click listener and onSelectedData.
     */
    private static final int CHEANGE_UNIT_1 = 1;
    private static final int CHEANGE_UNIT_2 = 2;
    private static final int CHEANGE_UNIT_3 = 3;
    /**
     * Names the value field that is the editable source. It is also stored in ConvertUnitBean
     * through setSelected_item.
     */
    private static final int INPUT_TEXT_1 = 1;
    private static final int INPUT_TEXT_2 = 2;
    private static final int INPUT_TEXT_3 = 3;
    private View view;
    private TextView unit_1;
    private TextView unit_2;
    private TextView unit_3;
    private TextView unit_desc_1;
    private TextView unit_desc_2;
    private TextView unit_desc_3;
    private RelativeLayout unit1_layout;
    private RelativeLayout unit2_layout;
    private RelativeLayout unit3_layout;
    private RelativeLayout value1_layout;
    private RelativeLayout value2_layout;
    private RelativeLayout value3_layout;
    private TextView value_unit1;
    private TextView value_unit2;
    private TextView value_unit3;
    private TextView unitdesc_1;
    private TextView unitdesc_2;
    private TextView unitdesc_3;
    public ConvertTextView value1;
    public ConvertTextView value2;
    public ConvertTextView value3;
    private int changeTextMode = CHEANGE_UNIT_1;
    /**
     * Starts at 3 so it matches loadData, which makes value3 the source by default.
     */
    private int isInputMode = INPUT_TEXT_3;
    private boolean isFirstinput = false;
    /**
     * Indices into unitData and listData for the unit shown in each row, and the checked item when
     * the dialog opens. loadData and loadTempData call unitData.get with them, so each must be
     * below unitData.size().
     */
    private int unit1_itemId = 0;
    private int unit2_itemId = 0;
    private int unit3_itemId = 0;
    private ImageView btn_select_1;
    private ImageView btn_select_2;
    private ImageView btn_select_3;
    private RelativeLayout select1_layout;
    private RelativeLayout select2_layout;
    private RelativeLayout select3_layout;
    private ConvertpadEventListener mEventListener;
    private QKAlertDialog.Builder builder;
    /**
     * Built by the subclass. Its order defines the meaning of every stored item index.
     */
    private List<Unit> unitData;
    /**
     * Passed unchanged to every convert call as the conversion table.
     */
    private Map<String,String> valueMap;
    /**
     * Parallel to unitData: entry i is "unit desc" for unitData[i], so a dialog position is also a
     * unitData index.
     */
    private String[] listData;
    private LocalConvertLogic mLogic;
    private DialogInterface.OnClickListener onItemClickListener;
    private ConvertUnitBean mConvertUnitBean = null;
    private Context mContext = null;

    public int getIsInputMode() {
        return isInputMode;
    }

    public void setIsInputMode(int isInputMode) {
        this.isInputMode = isInputMode;
    }

    public void setUnit(ConvertUnitBean unit) {
        mConvertUnitBean = unit;
    }

    public int getChangeTextMode() {
        return changeTextMode;
    }

    public void setChangeTextMode(int changeTextMode) {
        this.changeTextMode = changeTextMode;
    }

    private SelectableTextHelper mSelectableTextHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.i(LOG_TAG, "onCreateView", "onCreateView");

        // The host must be a BaseActivity, because it is cast here and again in loadData.
        mContext = getActivity();
        // If the layout resource is missing, the method returns null before any field is set up.
        try {
            if(((BaseActivity)mContext).isMultiWindows()) {
                view = inflater.inflate(R.layout.fragment_convert_multiwindows, container, false);
            }else{
                view = inflater.inflate(R.layout.fragment_convert, container, false);
            }
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
            return null;
        }

        // initView needs the inflated view, and initData sets default indices. loadData must come
        // last because it reads unitData, the views and mLogic.
        unitData = initdata();
        valueMap = getValueMap();
        initView();
        initData();
        // For example, unit "km" with description "kilometre" gives "km kilometre". The item click
        // splits on the space, so data[0] is the unit and data[1] the description.
        listData = new String[unitData.size()];
        for (int i = 0; i < unitData.size(); i++) {
            Unit u = unitData.get(i);
            String desc = u.getUnitDesc();
            String unit = u.getUnit();
            listData[i] = unit + " " + desc;
        }
        // A single builder serves all three rows: the title is set once here and the items are
        // replaced on each show.
        builder = new QKAlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.select_unit));
        // Restores the normal colour on the unit label of the row being edited, undoing the edit
        // colour set in onClick.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getChangeTextMode() == CHEANGE_UNIT_1) {
                    unit_1.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
                } else if (getChangeTextMode() == CHEANGE_UNIT_2) {
                    unit_2.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
                } else if (getChangeTextMode() == CHEANGE_UNIT_3) {
                    unit_3.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
                }

                if (builder != null) {
                    builder.create().dismiss();
                }
            }
        });
        builder.create().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });

        // The position indexes listData. When Tools.isZh(mContext) is false, the row label shows
        // the unit symbol instead of the description, matching loadData. onSelectedData runs
        // before updateValues because conversion reads the new unit from unitdesc_n.
        onItemClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                String data[] = listData[position].split(" ");
                String unit = data[0];
                String desc = data[1];
                if (!Tools.isZh(mContext)) {
                    desc = data[0];
                }
                onSelectedData(desc, unit);
                updateValues();

                // Any mode other than rows 1 and 2 stores the position for row 3.
                if(changeTextMode == CHEANGE_UNIT_1) {
                    unit1_itemId = position;
                }else if(changeTextMode == CHEANGE_UNIT_2){
                    unit2_itemId = position;
                }else{
                    unit3_itemId = position;
                }
                if (builder != null) {
                    builder.dismiss();
                }
            }
        };

        // The three value fields are handed to SelectableTextHelper so that their text can be
        // selected through its popup.
        List<TextView> views = new ArrayList<TextView>();
        views.add(value1);
        views.add(value2);
        views.add(value3);
        mSelectableTextHelper = new SelectableTextHelper(mContext, views, ContextCompat.getColor(mContext,R.color.selected_text_background),SelectableTextHelper.CONVERT_WINDOW);
        // Restores the unit rows and the source field now that the views, mLogic and unitData all
        // exist.
        loadData();
        return view;
    }

    @Override
    public boolean checkPopWindowOpened() {
        boolean ret = false;
        if (mSelectableTextHelper != null && mSelectableTextHelper.isShowing()) {
            mSelectableTextHelper.closePopwindows();
            ret = true;
        }
        return ret;
    }
    /**
     * Subclass contract: the value map for convert, the ordered unit list, the key shared by the
     * preferences entry and the temp bean's src, and at least three default indices for rows 1 to
     * 3.
     */
    public abstract Map<String, String> getValueMap();
    public abstract List<Unit> initdata();
    public abstract String getSpKey();
    public abstract int[] getInitValue();
    /**
     * The unitdec_n ids are looked up twice, as unit_desc_n and as unitdesc_n, so both fields
     * refer to the same view. Its text is the unit symbol that updateValues uses as the conversion
     * key.
     */
    private void initView() {
        unit_1 = (TextView) view.findViewById(R.id.unit_1);
        unit_1.setOnClickListener(this);
        unit_2 = (TextView) view.findViewById(R.id.unit_2);
        unit_2.setOnClickListener(this);
        unit_3 = (TextView) view.findViewById(R.id.unit_3);
        unit_3.setOnClickListener(this);
        unit_desc_1 = (MyTextView) view.findViewById(R.id.unitdec_1);
        unit_desc_1.setOnClickListener(this);
        unit_desc_2 = (MyTextView) view.findViewById(R.id.unitdec_2);
        unit_desc_2.setOnClickListener(this);
        unit_desc_3 = (MyTextView) view.findViewById(R.id.unitdec_3);
        unit_desc_3.setOnClickListener(this);
        btn_select_1 = (ImageView) view.findViewById(R.id.selecte_1);
        btn_select_2 = (ImageView) view.findViewById(R.id.selecte_2);
        btn_select_3 = (ImageView) view.findViewById(R.id.selecte_3);
        btn_select_1.setOnClickListener(this);
        btn_select_2.setOnClickListener(this);
        btn_select_3.setOnClickListener(this);
        select1_layout = (RelativeLayout) view.findViewById(R.id.select1_layout);
        select2_layout = (RelativeLayout) view.findViewById(R.id.select2_layout);
        select3_layout = (RelativeLayout) view.findViewById(R.id.select3_layout);
        select1_layout.setOnClickListener(this);
        select2_layout.setOnClickListener(this);
        select3_layout.setOnClickListener(this);
        value1_layout = (RelativeLayout) view.findViewById(R.id.value1_layout);
        value1_layout.setOnClickListener(this);
        value1 = (ConvertTextView) view.findViewById(R.id.value_1);
        value1.setOnClickListener(this);
        value2_layout = (RelativeLayout) view.findViewById(R.id.value2_layout);
        value2_layout.setOnClickListener(this);
        value2 = (ConvertTextView) view.findViewById(R.id.value_2);
        value2.setOnClickListener(this);
        value3_layout = (RelativeLayout) view.findViewById(R.id.value3_layout);
        value3 = (ConvertTextView) view.findViewById(R.id.value_3);
        value3_layout.setOnClickListener(this);
        value3.setOnClickListener(this);
        value_unit1 = (TextView) view.findViewById(R.id.value_unit1);
        value_unit2 = (TextView) view.findViewById(R.id.value_unit2);
        value_unit3 = (TextView) view.findViewById(R.id.value_unit3);
        unitdesc_1 = (TextView) view.findViewById(R.id.unitdec_1);
        unitdesc_2 = (TextView) view.findViewById(R.id.unitdec_2);
        unitdesc_3 = (TextView) view.findViewById(R.id.unitdec_3);

        // Every id in R.array.convert_pad must resolve to a KeyBoardButton in this layout, because
        // setOnClickListener casts it.
        mEventListener = new ConvertpadEventListener(mContext);
        TypedArray buttons = getResources().obtainTypedArray(R.array.convert_pad);
        for (int i = 0; i < buttons.length(); i++) {
            setOnClickListener(view, buttons.getResourceId(i, 0));
        }
        buttons.recycle();
        // mLogic starts with value3 as its edit target, to match isInputMode. The keypad listener
        // forwards input to mLogic, and IHander holds this fragment weakly.
        mLogic = new LocalConvertLogic(mContext);
        mLogic.setCurrentEditText(value3);
        mLogic.setHandler(new IHander(this));
        mLogic.setFragment(this);
        mEventListener.setHandler(mLogic);
    }

    /**
     * Resets the three indices to the subclass defaults and makes value3 the source. It is the
     * fallback whenever restored indices are out of range.
     */
    private void initData() {
        int[] initdata = getInitValue();
        unit1_itemId = initdata[0];
        unit2_itemId = initdata[1];
        unit3_itemId = initdata[2];
        setIsInputMode(INPUT_TEXT_3);
    }

    /**
     * The same listener handles both click and long click on each keypad button.
     */
    private void setOnClickListener(View root, int id) {
        KeyBoardButton target =  (KeyBoardButton) root.findViewById(id);
        target.setOnClickListener(mEventListener);
        target.setOnLongClickListener(mEventListener);
    }
    /**
     * Detaches the watcher from all three fields first, then attaches it only to the new source
     * before resetting that field to "1". A change from the reset can then drive updateValues, and
     * results written into the other two fields cannot.
     */
    private void setInputValue(int inputmode) {
        if (!checkPopWindowOpened()) {
            if(mLogic!=null) {
                mLogic.setFistTimeInsert(true);
            }
            setIsInputMode(inputmode);
            value1.removeTextChangedListener(mTextWatcher);
            value2.removeTextChangedListener(mTextWatcher);
            value3.removeTextChangedListener(mTextWatcher);

            if (isInputMode == INPUT_TEXT_1) {
                mLogic.setCurrentEditText(value1);
                value1.setTextColor(ContextCompat.getColor(mContext, R.color.edit_result_color));
                value2.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
                value3.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
                value1.addTextChangedListener(mTextWatcher);
                mEventListener.setView(value1);
                value1.setTextAndSize("1");
            } else if (isInputMode == INPUT_TEXT_2) {
                mLogic.setCurrentEditText(value2);
                value1.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
                value2.setTextColor(ContextCompat.getColor(mContext, R.color.edit_result_color));
                value3.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
                value2.addTextChangedListener(mTextWatcher);
                mEventListener.setView(value2);
                value2.setTextAndSize("1");
            } else {
                mLogic.setCurrentEditText(value3);
                value1.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
                value2.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
                value3.setTextColor(ContextCompat.getColor(mContext, R.color.edit_result_color));
                value3.addTextChangedListener(mTextWatcher);
                mEventListener.setView(value3);
                value3.setTextAndSize("1");
            }
        }
    }


    /**
     * Each call reinstalls the items and the shared listener with this row's current index
     * checked, because the builder is shared across rows.
     */
    private void showQKAlertDialog(int item_id, int whichunit) {
        builder.setSingleChoiceItems(listData, item_id, onItemClickListener);
        builder.show();
    }

    /**
     * Four views per row open the unit dialog. A value tap switches the source only if that field
     * is not already the source, so tapping the current source does not reset its text to "1".
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id ) {
            case R.id.unit_1:
            case R.id.unitdec_1:
            case R.id.select1_layout:
            case R.id.selecte_1:
                setChangeTextMode(CHEANGE_UNIT_1);
                unit_1.setTextColor(ContextCompat.getColor(mContext, R.color.edit_result_color));
                showQKAlertDialog(unit1_itemId, CHEANGE_UNIT_1);
                break;
            case R.id.value1_layout:
            case R.id.value_1:
                if (isInputMode != INPUT_TEXT_1) {
                    setInputValue(INPUT_TEXT_1);
                }
                break;
            case R.id.unit_2:
            case R.id.unitdec_2:
            case R.id.select2_layout:
            case R.id.selecte_2:
                setChangeTextMode(CHEANGE_UNIT_2);
                unit_2.setTextColor(ContextCompat.getColor(mContext, R.color.edit_result_color));
                showQKAlertDialog(unit2_itemId, CHEANGE_UNIT_2);
                break;
            case R.id.value2_layout:
            case R.id.value_2:
                if (isInputMode != INPUT_TEXT_2) {
                    setInputValue(INPUT_TEXT_2);
                }
                break;
            case R.id.unit_3:
            case R.id.unitdec_3:
            case R.id.select3_layout:
            case R.id.selecte_3:
                setChangeTextMode(CHEANGE_UNIT_3);
                unit_3.setTextColor(ContextCompat.getColor(mContext, R.color.edit_result_color));
                showQKAlertDialog(unit3_itemId, CHEANGE_UNIT_3);
                break;
            case R.id.value3_layout:
            case R.id.value_3:
                if (isInputMode != INPUT_TEXT_3) {
                    setInputValue(INPUT_TEXT_3);
                }
                break;
        }
    }

    /**
     * unit_n gets the display text, while value_unit_n and unitdesc_n get the unit symbol. Nothing
     * changes if changeTextMode is not 1 to 3.
     */
    public void onSelectedData(String desc, String unit) {
        if (getChangeTextMode() == CHEANGE_UNIT_1) {
            unit_1.setText(desc);
            value_unit1.setText(unit);
            unitdesc_1.setText(unit);
        } else if (getChangeTextMode() == CHEANGE_UNIT_2) {
            unit_2.setText(desc);
            value_unit2.setText(unit);
            unitdesc_2.setText(unit);
        } else if (getChangeTextMode() == CHEANGE_UNIT_3) {
            unit_3.setText(desc);
            value_unit3.setText(unit);
            unitdesc_3.setText(unit);
        }
    }

    /**
     * Attached only to the current source field. The other two fields are filled by IHander
     * without a watcher, so writing a result does not start another conversion.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateValues();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Converts the source text from the source row's unit into each other row's unit. For example,
     * with source value2 = "5" and units m, km, cm, it calls convert("km","m","5",map,1) and
     * convert("km","cm","5",map,3). It does nothing once onDestroy has cleared mLogic.
     */
    private void updateValues() {
        if (mLogic != null) {
            if (isInputMode == INPUT_TEXT_1) {
                String cahngedText = value1.getText().toString();
                String fromUnit = unitdesc_1.getText().toString();
                String toUnit1 = unitdesc_2.getText().toString();
                String toUnit2 = unitdesc_3.getText().toString();
                mLogic.convert(fromUnit, toUnit1, cahngedText, valueMap, CONVERT_VALUE_2);
                mLogic.convert(fromUnit, toUnit2, cahngedText, valueMap, CONVERT_VALUE_3);
            } else if (isInputMode == INPUT_TEXT_2) {
                String cahngedText = value2.getText().toString();
                String fromUnit = unitdesc_2.getText().toString();
                String toUnit1 = unitdesc_1.getText().toString();
                String toUnit2 = unitdesc_3.getText().toString();
                mLogic.convert(fromUnit, toUnit1, cahngedText, valueMap, CONVERT_VALUE_1);
                mLogic.convert(fromUnit, toUnit2, cahngedText, valueMap, CONVERT_VALUE_3);
            } else if (isInputMode == INPUT_TEXT_3) {
                String cahngedText = value3.getText().toString();
                String fromUnit = unitdesc_3.getText().toString();
                String toUnit1 = unitdesc_1.getText().toString();
                String toUnit2 = unitdesc_2.getText().toString();
                mLogic.convert(fromUnit, toUnit1, cahngedText, valueMap, CONVERT_VALUE_1);
                mLogic.convert(fromUnit, toUnit2, cahngedText, valueMap, CONVERT_VALUE_2);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Releases the helper, the dialog and the logic. Nulling mLogic makes later updateValues calls
     * no-ops.
     */
    @Override
    public void onDestroy() {
           super.onDestroy();
        if (mSelectableTextHelper != null) {
            mSelectableTextHelper.destroy();
            mSelectableTextHelper = null;
        }
        if (builder != null) {
            builder.dismiss();
        }
        if(mLogic!=null) {
            mLogic.destory();
            mLogic = null;
        }
        if(mEventListener!=null){
            mEventListener = null;
        }
    }

    /**
     * Saves in both onPause and onStop. Each save overwrites the same three keys, so repeating it
     * is harmless.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveData();
    }
    @Override
    public void onStop() {
        super.onStop();
        saveData();
    }

    /**
     * A temp bean from the activity wins if its src equals getSpKey() and its indices are valid.
     * Otherwise the defaults apply, then any stored preference indices override them, and the rows
     * are filled with value3 as the source holding "1".
     */
    public void loadData() {
        ConvertUnitBean unit = ((BaseActivity) mContext).loadTempFragmentData();
        if (unit != null &&  unit.getSrc().equals(getSpKey())) {
            if (loadTempData(unit)) {
                return;
            }else{
                // loadTempData has already written the bean's out-of-range indices into the
                // fields, so they are reset here before preferences are consulted.
                initData();
            }
        }
        Map<String, String> mMap = SpUtil.getMap(mContext, getSpKey());
        if(mMap != null) {
            // The values are the decimal strings written by saveData under the same keys.
            unit1_itemId = Integer.parseInt(mMap.get("key_unit1"));
            unit2_itemId = Integer.parseInt(mMap.get("key_unit2"));
            unit3_itemId = Integer.parseInt(mMap.get("key_unit3"));
            // Only the upper bound is checked. For example, with 5 units and a stored unit2 of 7,
            // all three indices revert to the defaults.
            int len = unitData.size();
            // avoid modify the values manually in preference
            if ((unit1_itemId >= len)||(unit2_itemId >= len)||(unit3_itemId >= len)) {
                initData();
            }
        }

        // Ensures that after the reset only value3 carries the watcher, whichever field was the
        // source before.
        value1.removeTextChangedListener(mTextWatcher);
        value2.removeTextChangedListener(mTextWatcher);
        value3.removeTextChangedListener(mTextWatcher);
        unit_1.setText(unitData.get(unit1_itemId).getUnitDesc());
        unitdesc_1.setText(unitData.get(unit1_itemId).getUnit());
        value_unit1.setText(unitData.get(unit1_itemId).getUnit());

        unit_2.setText(unitData.get(unit2_itemId).getUnitDesc());
        unitdesc_2.setText(unitData.get(unit2_itemId).getUnit());
        value_unit2.setText(unitData.get(unit2_itemId).getUnit());

        unit_3.setText(unitData.get(unit3_itemId).getUnitDesc());
        unitdesc_3.setText(unitData.get(unit3_itemId).getUnit());
        value_unit3.setText(unitData.get(unit3_itemId).getUnit());

        value1.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
        value2.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
        value3.setTextColor(ContextCompat.getColor(mContext, R.color.edit_result_color));
        mLogic.setCurrentEditText(value3);
        value3.addTextChangedListener(mTextWatcher);
        value3.setTextAndSize("1");
        // When Tools.isZh(mContext) is false, the row labels show the unit symbol instead of the
        // description.
        if (!Tools.isZh(mContext)) {
            unit_1.setText(unitData.get(unit1_itemId).getUnit());
            unit_2.setText(unitData.get(unit2_itemId).getUnit());
            unit_3.setText(unitData.get(unit3_itemId).getUnit());
        }
    }

    /**
     * Persists only the three row indices, as strings, under the map named by getSpKey(). The
     * source field and its text are kept only by saveTempData.
     */
    public void saveData() {
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("key_unit1", "" + unit1_itemId);
        mMap.put("key_unit2", "" + unit2_itemId);
        mMap.put("key_unit3", "" + unit3_itemId);
        SpUtil.putMap(mContext, getSpKey(), mMap);
    }

    /**
     * A snapshot for loadTempData that also records the source mode, the source field's text and
     * the logic's first-insert flag. Any mode other than 1 or 2 takes the text from value3.
     */
    public ConvertUnitBean saveTempData() {
        ConvertUnitBean mUnit = new ConvertUnitBean();
        mUnit.setSrc(getSpKey());
        mUnit.setUnit1_itemId(unit1_itemId);
        mUnit.setUnit2_itemId(unit2_itemId);
        mUnit.setUnit3_itemId(unit3_itemId);
        mUnit.setSelected_item(isInputMode);
        if (isInputMode == INPUT_TEXT_1 && value1 != null) {
            mUnit.setValue(value1.getText().toString());
        } else if (isInputMode == INPUT_TEXT_2 && value2 != null) {
            mUnit.setValue(value2.getText().toString());
        } else if (value3 != null){
            mUnit.setValue(value3.getText().toString());
        }
        if(mLogic!=null){
            mUnit.setFistTimeInsert(mLogic.getFistTimeInsert());
        }
        return mUnit;
    }

    /**
     * The indices are assigned before validation. On failure the fields keep the bean's values and
     * the method returns false, so the caller must reset them.
     */
    public boolean loadTempData(ConvertUnitBean unit) {
        boolean bRestore = false;
        unit1_itemId = unit.getUnit1_itemId();
        unit2_itemId = unit.getUnit2_itemId();
        unit3_itemId = unit.getUnit3_itemId();

        int len = unitData.size();
        if ((unit1_itemId < len)&&(unit2_itemId < len)&&(unit3_itemId < len)) {
            // Any selected item other than 1 or 2 falls into the value3 branch below.
            setIsInputMode(unit.getSelected_item());

            if (!Tools.isZh(mContext)) {
                unit_1.setText(unitData.get(unit1_itemId).getUnit());
                unit_2.setText(unitData.get(unit2_itemId).getUnit());
                unit_3.setText(unitData.get(unit3_itemId).getUnit());
            } else {
                unit_1.setText(unitData.get(unit1_itemId).getUnitDesc());
                unit_2.setText(unitData.get(unit2_itemId).getUnitDesc());
                unit_3.setText(unitData.get(unit3_itemId).getUnitDesc());
            }
            unitdesc_1.setText(unitData.get(unit1_itemId).getUnit());
            value_unit1.setText(unitData.get(unit1_itemId).getUnit());
            unitdesc_2.setText(unitData.get(unit2_itemId).getUnit());
            value_unit2.setText(unitData.get(unit2_itemId).getUnit());
            unitdesc_3.setText(unitData.get(unit3_itemId).getUnit());
            value_unit3.setText(unitData.get(unit3_itemId).getUnit());

            // The watcher is detached from all fields and reattached only to the restored source
            // before its saved text is written back.
            value1.removeTextChangedListener(mTextWatcher);
            value2.removeTextChangedListener(mTextWatcher);
            value3.removeTextChangedListener(mTextWatcher);

            if (isInputMode == INPUT_TEXT_1) {
                value1.setTextColor(ContextCompat.getColor(mContext, R.color.edit_result_color));
                value2.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
                value3.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
                mLogic.setCurrentEditText(value1);
                value1.addTextChangedListener(mTextWatcher);
                value1.setTextAndSize(unit.getValue());
            } else if (isInputMode == INPUT_TEXT_2) {
                value1.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
                value2.setTextColor(ContextCompat.getColor(mContext, R.color.edit_result_color));
                value3.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));

                mLogic.setCurrentEditText(value2);
                value2.addTextChangedListener(mTextWatcher);
                value2.setTextAndSize(unit.getValue());
            } else {

                value1.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
                value2.setTextColor(ContextCompat.getColor(mContext, R.color.history_result_color));
                value3.setTextColor(ContextCompat.getColor(mContext, R.color.edit_result_color));
                mLogic.setCurrentEditText(value3);
                value3.addTextChangedListener(mTextWatcher);
                value3.setTextAndSize(unit.getValue());
            }
            // Restored after the source text is written, so the logic ends with the flag the
            // snapshot had.
            mLogic.setFistTimeInsert(unit.isFistTimeInsert());
            bRestore = true;
        }
        return bRestore;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Static, with a weak reference, so that messages still queued do not keep the fragment alive.
     * Each message's bundle carries "unit_id" and "value".
     */
    private static class IHander extends Handler {
        private final WeakReference<ConvertFragment> mfragment;

        public IHander(ConvertFragment fragment) {
            mfragment = new WeakReference<ConvertFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Bundle bundle = msg.getData();
            LOG.i(LOG_TAG, "handleMessage", bundle.getString("value"));
            // A missing "unit_id" reads as 0 and matches no branch, so the message is ignored.
            int unit_id = bundle.getInt("unit_id");

            if (unit_id == CONVERT_VALUE_1) {
                // The null checks skip the write if the fragment is gone or its views were never
                // bound.
                if (mfragment.get() != null && mfragment.get().value1 != null) {
                    mfragment.get().value1.setTextAndSize(bundle.getString("value"));
                }
            } else if (unit_id == CONVERT_VALUE_2) {

                if (mfragment.get() != null && mfragment.get().value2 != null) {
                    mfragment.get().value2.setTextAndSize(bundle.getString("value"));
                }

            }else if (unit_id == CONVERT_VALUE_3) {
                if (mfragment.get() != null && mfragment.get().value3 != null) {
                    mfragment.get().value3.setTextAndSize(bundle.getString("value"));
                }
            }
        }
    }
}
