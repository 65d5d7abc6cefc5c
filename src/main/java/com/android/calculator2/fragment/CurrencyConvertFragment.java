/*
 * Shows three currency rows, each with a flag, currency code, country name and value field, and
 * converts the value typed in one row into the other two. onCreateView builds the currency list,
 * wires views and the keypad to LocalConvertLogic, then reads rates from a content provider into
 * valueMap and restores the chosen rows. Each edit of the input field runs updateValues, which
 * asks mLogic to convert into the other two rows; results come back as message 0 to IHander. A
 * content observer re-reads rates on a worker thread and posts message 3 to recompute. Row choices
 * are saved to preferences on pause and stop, and can also travel through a ConvertUnitBean.
 */
package com.android.calculator2.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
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
import com.android.calculator2.beans.FlagBean;
import com.android.calculator2.logic.ConvertpadEventListener;
import com.android.calculator2.logic.LocalConvertLogic;
import com.android.calculator2.view.BaseActivity;
import com.android.calculator2.view.ConvertTextView;
import com.android.calculator2.view.KeyBoardButton;
import com.android.calculator2.view.SelectableTextHelper;
import com.dalrira.android.app.QKAlertDialog;
import com.dalrira.android.common.utils.LOG;
import com.dalrira.android.common.utils.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrencyConvertFragment extends BaseFragment implements View.OnClickListener {
	
    private static final String LOG_TAG = "CurrencyConvertFragment";

    private static final int INPUT_TEXT_1 = 1;

    private static final int INPUT_TEXT_2 = 2;

    private static final int INPUT_TEXT_3 = 3;

    /**
     * Row the currency picker dialog is editing, compared with the CHEANGE_UNIT constants;
     * onSelectedData and the dismiss listener use it to decide which row's flag and code to touch.
     */
    private int changeTextMode = INPUT_TEXT_1;

    /**
     * Row (1 to 3) whose field is the input; updateValues reads from it and converts into the
     * other two. It is compared with the CONVERT_VALUE constants, which share the values 1 to 3
     * with the INPUT_TEXT constants.
     */
    private int isInputMode = INPUT_TEXT_3;

    /**
     * One entry per currency, in the same order as listData, so a dialog position or a stored unit
     * item id indexes both lists.
     */
    private List<FlagBean> flagData = null;

    /**
     * Maps currency code to rate text, taken from columns 1 and 2 of the provider rows. It stays
     * null until a query returns at least one row, and updateData replaces it whole.
     */
    private Map<String, String> valueMap = null;

    private LocalConvertLogic mLogic;

    private ConvertpadEventListener mEventListener;

    private RelativeLayout value1_layout, value2_layout, value3_layout;

    private RelativeLayout unit1_layout, unit2_layout, unit3_layout;

    private RelativeLayout select1_layout, select2_layout, select3_layout;

    private QKAlertDialog dialog = null;

    private QKAlertDialog.Builder builder;

    /**
     * Dialog labels, each made of code and country joined by three spaces, in flagData order.
     */
    private String[] listData;

    private ConvertTextView value1, value2, value3;

    /**
     * CONVERT_VALUE ids are passed to mLogic.convert as the target row and come back as unit_id in
     * message 0.
     */
    private static final int CONVERT_VALUE_1 = 1;

    private static final int CONVERT_VALUE_2 = 2;

    private static final int CONVERT_VALUE_3 = 3;

    private View view;

    private DialogInterface.OnClickListener onItemClickListener;

    private TextView value_unit1, value_unit2, value_unit3;
    private ImageView flag1, flag2, flag3;

    private TextView flag1_str, flag2_str, flag3_str;

    private static final int CHEANGE_UNIT_1 = 1;

    private static final int CHEANGE_UNIT_2 = 2;

    private static final int CHEANGE_UNIT_3 = 3;

    private ImageView btn_select_1, btn_select_2, btn_select_3;
    /**
     * Manages the text-selection popup shared by the three value fields; checkPopWindowOpened
     * closes it before any change of input row.
     */
    private SelectableTextHelper mSelectableTextHelper;

    public void setUnit(ConvertUnitBean unit) {
        this.mConvertUnitBean = unit;
    }

    public int getChangeTextMode() {
        return changeTextMode;
    }

    public void setChangeTextMode(int changeTextMode) {
        this.changeTextMode = changeTextMode;
    }

    /**
     * Positions in flagData of the currency shown in rows 1 to 3. They are set by initData, by
     * preferences, by a temp bean or by a dialog pick, and saved by saveData.
     */
    private int unit1_itemId = 0;

    private int unit2_itemId = 0;

    private int unit3_itemId = 0;
    CurrencyContentObserver observer = null;
    ContentResolver resolver = null;
    private ConvertUnitBean mConvertUnitBean = null;
    private Context mContext = null;
    /**
     * Created when the fragment is constructed, so its messages run on that thread's Looper,
     * including those posted from updateData's worker thread.
     */
    private IHander mHandler = new IHander();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.i(LOG_TAG, "onCreateView", "onCreateView");
        mContext = getActivity();
        // Picks the multi-window layout when the hosting BaseActivity reports multi-window mode;
        // both layouts must hold the same view ids that initView looks up.
        if (((BaseActivity)mContext).isMultiWindows()) {
            view = inflater.inflate(R.layout.fragment_convert_currency_multiwindows, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_convert_currency, container, false);
        }
        // CurrencyData holds parallel arrays of keys, flag drawables and country string ids, all
        // read at the same index i.
        final CurrencyData data = new CurrencyData();
        int mLength = data.currencyKeys.length;
        flagData = new ArrayList<FlagBean>();
        listData = new String[mLength];
        for (int i = 0; i < mLength; i++) {
            FlagBean bean = new FlagBean();
            int srcid = data.currencyFlags[i];
            String country = getString(data.countrys[i]);
            String cty = data.currencyKeys[i];
            bean.setFlagSrcID(srcid);
            bean.setFlagText(cty);
            bean.setCountry(country);
            flagData.add(bean);
            // For a key at index i the label is the key, three spaces, then the country string, so
            // dialog position i matches flagData.get(i).
            listData[i] = cty + "   " + country;

        }

        // initView must run before initData and the dialog setup, because later steps use the
        // views and mLogic it creates.
        initView();
        initData();
       
        builder = new QKAlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.select_currency));
        // When the picker closes, the code text of the row being edited goes back from the
        // highlight color to the normal color.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getChangeTextMode() == CHEANGE_UNIT_1) {
                    flag1_str.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));
                } else if (getChangeTextMode() == CHEANGE_UNIT_2) {
                    flag2_str.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));
                } else if (getChangeTextMode() == CHEANGE_UNIT_3) {
                    flag3_str.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));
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
        // On a pick, onSelectedData runs first so the row's code text is new before updateValues
        // reads it; after that the position is stored as that row's item id.
        onItemClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSelectedData(which);
                updateValues();
                if (changeTextMode == CHEANGE_UNIT_1) {
                    unit1_itemId = which;
                } else if (changeTextMode == CHEANGE_UNIT_2) {
                    unit2_itemId = which;
                } else {
                    unit3_itemId = which;
                }
                // Dismisses through the builder, the same object whose show opened the dialog.
                if (null != builder) {
                    builder.dismiss();
                }
            }
        };
        
      // The three value fields get selection handling in convert-window mode.
      List<TextView> views = new ArrayList<TextView>();
        views.add(value1);
        views.add(value2);
        views.add(value3);
      mSelectableTextHelper = new SelectableTextHelper(mContext, views,
              ContextCompat.getColor(mContext, R.color.selected_text_background), SelectableTextHelper.CONVERT_WINDOW);
      // A null handler means onChange runs on a binder thread; updateData then queries on its own
      // thread.
      observer = new CurrencyContentObserver(null);
      resolver = mContext.getContentResolver();
      Uri uri = Uri.parse("content://com.android.calculator2.database/currency");
      // Passing true also reports changes to URIs below the currency path.
      resolver.registerContentObserver(uri, true, observer);
      // Runs last because loading rates ends in loadData, which needs the views, flagData and
      // mLogic set up above.
      loadDatabaseData();
        return view;
    }

    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean checkPopWindowOpened() {
        // Returns true only when a popup was open and has been closed; setInputValue then drops
        // the tap, so the first tap just dismisses the popup.
        boolean openned = false;
        if (mSelectableTextHelper != null
                && mSelectableTextHelper.isShowing()) {
            mSelectableTextHelper.closePopwindows();
            openned = true;
        }
        return openned;
    }

    private void initView() {

        // Each row has five click targets (layout, select layout, select icon, flag, code) that
        // onClick sends to the same picker branch, plus two that make it the input row.
        flag1 = (ImageView) view.findViewById(R.id.flag1);
        flag2 = (ImageView) view.findViewById(R.id.flag2);
        flag3 = (ImageView) view.findViewById(R.id.flag3);
        flag1.setOnClickListener(this);
        flag2.setOnClickListener(this);
        flag3.setOnClickListener(this);

        flag1_str = (TextView) view.findViewById(R.id.flag1_str);
        flag2_str = (TextView) view.findViewById(R.id.flag2_str);
        flag3_str = (TextView) view.findViewById(R.id.flag3_str);
        flag1_str.setOnClickListener(this);
        flag2_str.setOnClickListener(this);
        flag3_str.setOnClickListener(this);

        unit1_layout = (RelativeLayout) view.findViewById(R.id.unit1_layout);
        unit2_layout = (RelativeLayout) view.findViewById(R.id.unit2_layout);
        unit3_layout = (RelativeLayout) view.findViewById(R.id.unit3_layout);

        unit1_layout.setOnClickListener(this);
        unit2_layout.setOnClickListener(this);
        unit3_layout.setOnClickListener(this);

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

        // Created before the keypad loop because each key button is given this listener for clicks
        // and long clicks.
        mEventListener = new ConvertpadEventListener(mContext);

        // convert_pad lists keypad view ids; each must be a KeyBoardButton in the inflated layout,
        // or the cast in setOnClickListener fails.
        TypedArray buttons = getResources().obtainTypedArray(R.array.convert_pad);
        for (int i = 0; i < buttons.length(); i++) {
            setOnClickListener(view, buttons.getResourceId(i, 0));
        }

        // A TypedArray must be recycled once its ids have been read.
        buttons.recycle();
        // Key events flow from mEventListener to mLogic, which edits its current text field
        // (value3 at first) and replies through mHandler.
        mLogic = new LocalConvertLogic(mContext);
        mLogic.setCurrentEditText(value3);
        mLogic.setHandler(mHandler);
        mLogic.setFragment(this);
        mEventListener.setHandler(mLogic);
    }

    private void initData() {
        // Only resets the three item ids and the input row; the views are filled later by
        // loadData.
        int[] initdata = getInitValue();
        this.unit1_itemId = initdata[0];
        this.unit2_itemId = initdata[1];
        this.unit3_itemId = initdata[2];
        // The bottom field starts as the input, matching mLogic.setCurrentEditText(value3) in initView.
        this.isInputMode = CONVERT_VALUE_3;
    }

    /**
     * Default flagData positions for rows 1, 2 and 3.
     */
    public int[] getInitValue() {
        return new int[] {
                3, 7, 0
        };
    }

    /**
     * Preference name used by saveData and loadData, and the src tag that loadData checks on a
     * temp bean.
     */
    public String getSpKey() {
        return "currency";
    }

    private void setOnClickListener(View root, int id) {
        // The cast requires every convert_pad id to point at a KeyBoardButton.
        KeyBoardButton target = (KeyBoardButton)root.findViewById(id);
        target.setOnClickListener(mEventListener);
        target.setOnLongClickListener(mEventListener);
    }

    private void setInputValue(int inputmode) {
        
        if (checkPopWindowOpened()) {
            return;
        }
        
        if (null != mLogic) {
            // Setting the first-insert flag on mLogic marks that the newly chosen field has had no
            // key input yet.
            mLogic.setFistTimeInsert(true);
        }

        isInputMode = inputmode;
        // The watcher is taken off all three fields and put back only on the new input, so results
        // that mLogic writes into the other fields do not start a new conversion.
        value1.removeTextChangedListener(mTextWatcher);
        value2.removeTextChangedListener(mTextWatcher);
        value3.removeTextChangedListener(mTextWatcher);

        if (isInputMode == CONVERT_VALUE_1) {
            mLogic.setCurrentEditText(value1);
            value1.setTextColor(ContextCompat.getColor(mContext,R.color.edit_result_color));
            value2.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));
            value3.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));

            value1.addTextChangedListener(mTextWatcher);
            mEventListener.setView(value1);
            // The watcher is attached before the text is set to "1", so this assignment runs
            // updateValues at once; for example, choosing row 1 shows 1 of its currency converted
            // into rows 2 and 3.
            value1.setTextAndSize("1");
        } else if (isInputMode == CONVERT_VALUE_2) {
            mLogic.setCurrentEditText(value2);
            value1.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));
            value2.setTextColor(ContextCompat.getColor(mContext,R.color.edit_result_color));
            value3.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));

            value2.addTextChangedListener(mTextWatcher);
            mEventListener.setView(value2);
            value2.setTextAndSize("1");
        } else {
            mLogic.setCurrentEditText(value3);
            value1.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));
            value2.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));
            value3.setTextColor(ContextCompat.getColor(mContext,R.color.edit_result_color));

            value3.addTextChangedListener(mTextWatcher);
            mEventListener.setView(value3);
            value3.setTextAndSize("1");
        }
    }

    /**
     * item_id preselects the row's current currency in the single-choice list; the same builder is
     * reused for every row.
     */
    private void showQKAlertDialog(int item_id, int whichunit) {
        builder.setSingleChoiceItems(listData, item_id, onItemClickListener);
        builder.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.unit1_layout:
            case R.id.select1_layout:
            case R.id.selecte_1:
            case R.id.flag1:
            case R.id.flag1_str:
                setChangeTextMode(CHEANGE_UNIT_1);
                flag1_str.setTextColor(ContextCompat.getColor(mContext,R.color.edit_result_color));
                showQKAlertDialog(unit1_itemId, CHEANGE_UNIT_1);
                break;
            case R.id.value1_layout:
            case R.id.value_1:

                // Tapping the field that is already the input does nothing, so its text is not
                // reset to "1".
                if (isInputMode != CONVERT_VALUE_1) {
                    setInputValue(CONVERT_VALUE_1);
                }
                break;
            case R.id.unit2_layout:

            case R.id.select2_layout:
            case R.id.selecte_2:
            case R.id.flag2:
            case R.id.flag2_str:
                setChangeTextMode(CHEANGE_UNIT_2);
                flag2_str.setTextColor(ContextCompat.getColor(mContext,R.color.edit_result_color));
                showQKAlertDialog(unit2_itemId, CHEANGE_UNIT_2);
                break;
            case R.id.value2_layout:

            case R.id.value_2:
                if (isInputMode != CONVERT_VALUE_2) {
                    setInputValue(CONVERT_VALUE_2);
                }
                break;
            case R.id.unit3_layout:

            case R.id.select3_layout:
            case R.id.selecte_3:
            case R.id.flag3:
            case R.id.flag3_str:
                setChangeTextMode(CHEANGE_UNIT_3);
                flag3_str.setTextColor(ContextCompat.getColor(mContext,R.color.edit_result_color));
                showQKAlertDialog(unit3_itemId, CHEANGE_UNIT_3);
                break;
            case R.id.value3_layout:
            case R.id.value_3:
                if (isInputMode != CONVERT_VALUE_3) {
                    setInputValue(CONVERT_VALUE_3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * position is a flagData index; the row updated is the one in changeTextMode, and any other
     * mode value changes nothing.
     */
    private void onSelectedData(int position) {
        if (getChangeTextMode() == CHEANGE_UNIT_1) {
            flag1.setImageResource(flagData.get(position).getFlagSrcID());
            flag1_str.setText(flagData.get(position).getFlagText());
            value_unit1.setText(flagData.get(position).getCountry());
        } else if (getChangeTextMode() == CHEANGE_UNIT_2) {
            flag2.setImageResource(flagData.get(position).getFlagSrcID());
            flag2_str.setText(flagData.get(position).getFlagText());
            value_unit2.setText(flagData.get(position).getCountry());
        } else if (getChangeTextMode() == CHEANGE_UNIT_3) {
            flag3.setImageResource(flagData.get(position).getFlagSrcID());
            flag3_str.setText(flagData.get(position).getFlagText());
            value_unit3.setText(flagData.get(position).getCountry());
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Fires on every edit of the input field, the only field with the watcher attached.
            updateValues();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };
    
    /**
     * Uses the code texts shown in the rows as unit names and valueMap as rates. For example, with
     * row 2 as input it converts value2 from flag2's code into flag1's code for row 1 and into
     * flag3's code for row 3.
     */
    private void updateValues(){
        // Returns without converting after onDestroy has cleared mLogic.
        if(mLogic == null){
            LOG.i(LOG_TAG,"","mLogic is null");
            return;
        }
        String changedText;
        String fromUnit;
        String toUnit1;
        String toUnit2;
        if(isInputMode == CONVERT_VALUE_1){
            changedText = value1.getText().toString();
            fromUnit = flag1_str.getText().toString();
            toUnit1 = flag2_str.getText().toString();
            toUnit2 = flag3_str.getText().toString();
            // valueMap can still be null here if the provider returned no rows.
            mLogic.convert(fromUnit, toUnit1, changedText, valueMap,
                    CONVERT_VALUE_2);
            mLogic.convert(fromUnit, toUnit2, changedText, valueMap,
                    CONVERT_VALUE_3);
        }else if(isInputMode == CONVERT_VALUE_2){
            changedText = value2.getText().toString();
            fromUnit = flag2_str.getText().toString();
            toUnit1 = flag1_str.getText().toString();
            toUnit2 = flag3_str.getText().toString();
            mLogic.convert(fromUnit, toUnit1, changedText, valueMap,
                    CONVERT_VALUE_1);
            mLogic.convert(fromUnit, toUnit2, changedText, valueMap,
                    CONVERT_VALUE_3);
        }else if(isInputMode == CONVERT_VALUE_3){
            changedText = value3.getText().toString();
            fromUnit = flag3_str.getText().toString();
            toUnit1 = flag1_str.getText().toString();
            toUnit2 = flag2_str.getText().toString();
            mLogic.convert(fromUnit, toUnit1, changedText, valueMap,
                    CONVERT_VALUE_1);
            mLogic.convert(fromUnit, toUnit2, changedText, valueMap,
                    CONVERT_VALUE_2);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Dismisses the picker, releases mLogic and the selection helper and unregisters the observer,
     * so no late callback uses the released objects.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != builder) {
            builder.dismiss();
            builder = null;
        }

        if (null != mLogic) {
            mLogic.destory();
            mLogic = null;
        }

        if (null != mEventListener) {
            mEventListener = null;
        }

        // Failures while unregistering are printed and ignored so the rest of the cleanup still
        // runs.
        try {
            if (null != resolver) {
                resolver.unregisterContentObserver(observer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mSelectableTextHelper != null) {
            mSelectableTextHelper.destroy();
            mSelectableTextHelper = null;
        }
        
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the row choices on pause and again on stop, so either lifecycle step persists
        // them.
        saveData();
    }

  @Override
  public void onStop() {
        saveData();
        super.onStop();
  }

  /**
   * A temp bean from the activity wins when its src matches this fragment's key and loadTempData
   * accepts it. If it is refused, initData resets the ids it overwrote, then saved preferences, if
   * any, override the ids. This path always ends with row 3 as the input.
   */
  private void loadData() {
        ConvertUnitBean tmp = ((BaseActivity) mContext).loadTempFragmentData();
        if (tmp != null) {
            if (tmp.getSrc().equals(getSpKey())) {
                if (loadTempData(tmp)) {
                    return;
                }
                initData();
            }
        }
        // Values are stored as decimal strings by saveData under key_unit1 to key_unit3 and parsed
        // back to flagData positions.
        Map<String, String> map = SpUtil.getMap(mContext, getSpKey());
        if (map != null) {
            unit1_itemId = Integer.parseInt(map.get("key_unit1"));
            unit2_itemId = Integer.parseInt(map.get("key_unit2"));
            unit3_itemId = Integer.parseInt(map.get("key_unit3"));
        }

        value1.removeTextChangedListener(mTextWatcher);
        value2.removeTextChangedListener(mTextWatcher);
        value3.removeTextChangedListener(mTextWatcher);
        // Each id indexes flagData, so preference values must stay below its size.
        flag1.setImageResource(flagData.get(unit1_itemId).getFlagSrcID());
        flag1_str.setText(flagData.get(unit1_itemId).getFlagText());
        value_unit1.setText(flagData.get(unit1_itemId).getCountry());

        flag2.setImageResource(flagData.get(unit2_itemId).getFlagSrcID());
        flag2_str.setText(flagData.get(unit2_itemId).getFlagText());
        value_unit2.setText(flagData.get(unit2_itemId).getCountry());

        flag3.setImageResource(flagData.get(unit3_itemId).getFlagSrcID());
        flag3_str.setText(flagData.get(unit3_itemId).getFlagText());
        value_unit3.setText(flagData.get(unit3_itemId).getCountry());
        
        value1.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));
        value2.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));
        value3.setTextColor(ContextCompat.getColor(mContext,R.color.edit_result_color));

        // Setting value3 to "1" after the watcher is attached starts the first conversion into
        // rows 1 and 2.
        mLogic.setCurrentEditText(value3);
        value3.addTextChangedListener(mTextWatcher);
        value3.setTextAndSize("1");
    }

    /**
     * Saves only the three item ids; values and the input row are kept only by saveTempData.
     */
    private void saveData() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("key_unit1", unit1_itemId + "");
        data.put("key_unit2", unit2_itemId + "");
        data.put("key_unit3", unit3_itemId + "");
        SpUtil.putMap(mContext, getSpKey(), data);
    }

    /**
     * Snapshot for loadTempData: src key, item ids, input row, the input field's text and mLogic's
     * first-insert flag. It needs mLogic, so it must not be called after onDestroy.
     */
    public ConvertUnitBean saveTempData() {
        ConvertUnitBean tmpunit = new ConvertUnitBean();
        tmpunit.setSrc(getSpKey());
        tmpunit.setUnit1_itemId(unit1_itemId);
        tmpunit.setUnit2_itemId(unit2_itemId);
        tmpunit.setUnit3_itemId(unit3_itemId);
        tmpunit.setSelected_item(isInputMode);
        if(isInputMode == CONVERT_VALUE_1){
            tmpunit.setValue(value1.getText().toString());
        }else if(isInputMode == CONVERT_VALUE_2){
            tmpunit.setValue(value2.getText().toString());
        }else{
            tmpunit.setValue(value3.getText().toString());
        }
        tmpunit.setFistTimeInsert(mLogic.getFistTimeInsert());
        return tmpunit;
    }

    /**
     * Returns false only when an item id is not below flagData's size, for example 10 with 10
     * currencies. By then the ids are already overwritten, which is why loadData calls initData
     * after a refusal. A null bean changes nothing and still returns true.
     */
    public boolean loadTempData(ConvertUnitBean bean) {
        if (bean != null) {
            unit1_itemId = bean.getUnit1_itemId();
            unit2_itemId = bean.getUnit2_itemId();
            unit3_itemId = bean.getUnit3_itemId();
            int len = flagData.size();
            if ((unit1_itemId >= len) || (unit2_itemId >= len)
                    || (unit3_itemId >= len)) {
                return false;
            }
            // Any value other than 1 or 2 falls to the else branch and makes row 3 the input.
            isInputMode = bean.getSelected_item();

            flag1.setImageResource(flagData.get(unit1_itemId).getFlagSrcID());
            flag1_str.setText(flagData.get(unit1_itemId).getFlagText());
            value_unit1.setText(flagData.get(unit1_itemId).getCountry());

            flag2.setImageResource(flagData.get(unit2_itemId).getFlagSrcID());
            flag2_str.setText(flagData.get(unit2_itemId).getFlagText());
            value_unit2.setText(flagData.get(unit2_itemId).getCountry());

            flag3.setImageResource(flagData.get(unit3_itemId).getFlagSrcID());
            flag3_str.setText(flagData.get(unit3_itemId).getFlagText());
            value_unit3.setText(flagData.get(unit3_itemId).getCountry());

            value1.removeTextChangedListener(mTextWatcher);
            value2.removeTextChangedListener(mTextWatcher);
            value3.removeTextChangedListener(mTextWatcher);
            if (isInputMode == CONVERT_VALUE_1) {
                value1.setTextColor(ContextCompat.getColor(mContext,R.color.edit_result_color));
                value2.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));
                value3.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));

                mLogic.setCurrentEditText(value1);
                value1.addTextChangedListener(mTextWatcher);
                // Restoring the saved text with the watcher attached recomputes the other two rows
                // from current rates.
                value1.setTextAndSize(bean.getValue());
            } else if (isInputMode == CONVERT_VALUE_2) {
                value1.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));
                value2.setTextColor(ContextCompat.getColor(mContext,R.color.edit_result_color));
                value3.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));

                mLogic.setCurrentEditText(value2);
                value2.addTextChangedListener(mTextWatcher);
                value2.setTextAndSize(bean.getValue());
            } else {
                value1.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));
                value2.setTextColor(ContextCompat.getColor(mContext,R.color.history_result_color));
                value3.setTextColor(ContextCompat.getColor(mContext,R.color.edit_result_color));

                mLogic.setCurrentEditText(value3);
                value3.addTextChangedListener(mTextWatcher);
                value3.setTextAndSize(bean.getValue());
            }
            // Runs after the text is set, so the restored first-insert flag is not affected by the
            // restore itself.
            mLogic.setFistTimeInsert(bean.isFistTimeInsert());
        }
        return true;
    }

    /**
     * 加载数据库资源
     */
    private void loadDatabaseData() {
        // Queries on the calling thread, which is the UI thread during onCreateView.
        Cursor cursor = null;
        ContentResolver resolver = mContext.getContentResolver();
        Uri selectUri = Uri
                .parse("content://com.android.calculator2.database/currency");
        try {
            cursor = resolver.query(selectUri, null, null, null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Column 1 gives the currency code and column 2 the rate text; if a code repeats, the last
        // row wins.
        if (cursor != null && cursor.getCount() > 0) {
            Map<String, String> data = new HashMap<String, String>();
            while (cursor.moveToNext()) {
                String symple = cursor.getString(1);
                String currency = cursor.getString(2);
                data.put(symple, currency);
            }
            valueMap = data;
        }
        if (cursor != null) {
            cursor.close();
        }
        // valueMap is non-null only if this or an earlier query returned rows; only then are the
        // rows filled and message 1 sent.
        if (valueMap != null) {
            loadData();
            mHandler.sendEmptyMessage(1);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reacts to any change under the currency URI by reloading the rates.
     */
    class CurrencyContentObserver extends ContentObserver {
       
        public CurrencyContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            LOG.i(LOG_TAG, "onChange", selfChange + "1");
            updateData();
        }

    }

    /**
     * Queries on a new thread to keep the UI thread free. valueMap is replaced only when rows were
     * read, and message 3 makes the handler run updateValues on its own thread.
     */
    private void updateData() {
        final Thread thr = new Thread() {
            @Override
            public void run() {
                Cursor cursor = null;
                // Uses mContext, which onCreateView sets, so this needs the view to have been
                // created.
                ContentResolver resolver = mContext.getContentResolver();
                Uri selectUri = Uri
                        .parse("content://com.android.calculator2.database/currency");
                try {
                    cursor = resolver.query(selectUri, null, null, null,
                            null);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return;
                }
                if (cursor != null && cursor.getCount() > 0) {
                    Map<String, String> data = new HashMap<String, String>();
                    while (cursor.moveToNext()) {
                        String symple = cursor.getString(1);
                        String currency = cursor.getString(2);
                        data.put(symple, currency);
                    }
                    if (data.size() > 0) {
                        valueMap = data;
                        mHandler.sendEmptyMessage(3);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        };
        thr.start();
    }

    /**
     * Runs work on the thread that owns mHandler: message 0 writes a converted value, message 1
     * makes a provider call, and message 3 reruns the conversion.
     */
    private class IHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Expects a Bundle holding "value" (the text to show) and "unit_id" (a
                    // CONVERT_VALUE id); other ids are ignored.
                    Bundle bundle = msg.getData();
                    LOG.i(LOG_TAG, "handleMessage", bundle.getString("value"));
                    int unit_id = bundle.getInt("unit_id");
                    if (unit_id == CONVERT_VALUE_1) {
                        value1.setTextAndSize(bundle.getString("value"));
                    } else if (unit_id == CONVERT_VALUE_2) {
                        value2.setTextAndSize(bundle.getString("value"));
                    } else if (unit_id == CONVERT_VALUE_3) {
                        value3.setTextAndSize(bundle.getString("value"));
                    }
                    break;
                case 1:{
                    // Calls the provider's "loadPromotData" method on the database authority; it
                    // is sent once from loadDatabaseData after rates load.
                    ContentResolver resolver = mContext.getContentResolver();
                    Uri uri = Uri
                            .parse("content://com.android.calculator2.database");
                    resolver.call(uri, "loadPromotData", null, null);
                }break;
                case 3:
                    // Recomputes the output rows from the current input using the new valueMap.
                    updateValues();
                    break;
            }

        }

    }

}
