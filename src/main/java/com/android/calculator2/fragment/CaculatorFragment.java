/*
 * Key presses reach onClick, which sends each key to a helper that builds the new expression and
 * passes it to setBase. setBase writes it into the entry being edited and redraws through
 * updateDisplay. The flag mResultShown is shared by all of these steps. It makes shownEntry pick
 * the last finished entry, and it decides whether the next key continues the shown result or
 * starts an empty expression. onCreateView fixes the order of set-up: text-size thresholds, Logic,
 * the stored history (which also restores mResultShown), views, pager, then the first redraw. The
 * history is stored as a JSON array inside a SpUtil string map.
 */
package com.android.calculator2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calculator2.Constants;
import com.android.calculator2.R;
import com.android.calculator2.adapter.HistoryAdapter;
import com.android.calculator2.history.History;
import com.android.calculator2.history.HistoryEntry;
import com.android.calculator2.logic.Logic;
import com.android.calculator2.view.BaseActivity;
import com.android.calculator2.view.KeyBoardButton;
import com.android.calculator2.view.SelectableTextHelper;
import com.android.calculator2.view.TabPageIndicator;
import com.dalrira.android.common.utils.LOG;
import com.dalrira.android.common.utils.SpUtil;
import com.dalrira.android.common.utils.StringUtil;
import com.dalrira.android.common.utils.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calculator screen: the history list, the display, and the basic and advanced key panels
 * in a ViewPager whose tabs are BaseActivity's TabPageIndicator. The expression being edited is
 * the last entry of the History; every = keeps the expression before it. The history is stored
 * in onPause and read back when the screen is built.
 */
public class CaculatorFragment extends BaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    private static final String LOG_TAG = "CaculatorFragment";
    public static final int PANEL_BASIC = 0;
    public static final int PANEL_ADVANCED = 1;
    /** The SpUtil map holding the history between runs. */
    private static final String HISTORY_SP_NAME = "calculator_history";
    /**
     * Keys of the stored map: the JSON array of all entries, and whether a result was showing,
     * written as "true" or "false".
     */
    private static final String KEY_ENTRIES = "entries";
    private static final String KEY_RESULT_SHOWN = "result_shown";
    /**
     * Field names inside each entry's JSON object; transCN is written only when it is non-empty.
     */
    private static final String JSON_BASE = "base";
    private static final String JSON_MODE = "mode";
    private static final String JSON_TRANS_CN = "transCN";
    /** A character of the display is taken as this share of the text size wide. */
    private static final float CHAR_WIDTH = 0.55f;

    /**
     * Holds PANEL_BASIC or PANEL_ADVANCED; onPageSelected keeps it in step with the pager after
     * set-up.
     */
    private int mCurrentPanel = PANEL_BASIC;
    private Context mContext;
    private View view;
    private ViewPager mViewPager;
    private ListView mHistoryList;
    private TextView mModeView;
    private TextView mFormulaView;
    private TextView mResultView;
    private TextView mTransCNView;
    /**
     * Taken from the advanced panel in initPager and null before that, which updateMode checks.
     */
    private KeyBoardButton mRadDegButton;
    private History mHistory;
    private Logic mLogic;
    private HistoryAdapter mHistoryAdapter;
    private SelectableTextHelper mSelectableTextHelper;
    /**
     * True while the display shows the last finished entry and its result; the entry being edited
     * is then empty.
     */
    private boolean mResultShown = false;

    /**
     * The panel the pager opens on; BaseActivity sets it before the screen is shown.
     */
    public void setCurrentPanel(int panel) {
        mCurrentPanel = panel;
    }

    public int currentPanel() {
        return mCurrentPanel;
    }

    /**
     * Moves the pager to the panel; the pager's callback then records it.
     */
    public void changCurrentPanel(int panel) {
        // Before onCreateView there is no pager, so the panel is only stored and initPager opens
        // the pager on it.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(panel);
        } else {
            mCurrentPanel = panel;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.i(LOG_TAG, "onCreateView", "panel " + mCurrentPanel);
        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_calculator, container, false);
        // HistoryAdapter reads these thresholds, so they are set before it is made.
        initTextLengths();
        // Logic must exist before initView, because the HistoryAdapter is built with it.
        mLogic = new Logic(mContext);
        // loadHistory also sets mResultShown, so it has to run before the first redraw below reads
        // that flag.
        mHistory = loadHistory();
        initView();
        initPager(inflater);
        // Only expressions are stored, so a result that was showing is worked out again from the
        // finished entry in its own angle mode.
        updateDisplay(mResultShown ? mLogic.evaluate(shownEntry().getBase(),
                shownEntry().getmRadOrDegMode()) : "");
        return view;
    }

    /**
     * How many characters of the display fit one line at each of the three edit text sizes.
     */
    private void initTextLengths() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Math.min takes the short side of the screen, so the thresholds are the same in either
        // orientation; the display padding comes off both sides.
        float width = Math.min(dm.widthPixels, dm.heightPixels)
                - 2 * getResources().getDimension(R.dimen.calc_display_padding);
        float charWidth = dm.density * CHAR_WIDTH;
        Constants constants = Constants.getConstants();
        // Example: a short side of 1080 px with 24 px padding leaves 1032 px; at density 3 a
        // character unit is 1.65 px, so a text size of 40 gives 1032 / 66 = 15.6, cut to 15
        // characters.
        constants.setLargeTextLength((int) (width / (Constants.EDIT_BIG_TEXTSIZE * charWidth)));
        constants.setMiddleTextLength((int) (width / (Constants.EDIT_MIDDLE_TEXTSIZE * charWidth)));
        constants.setSmallTextLength((int) (width / (Constants.EDIT_SMALL_TEXTSIZE * charWidth)));
    }

    private void initView() {
        mHistoryList = (ListView) view.findViewById(R.id.calc_history_list);
        mModeView = (TextView) view.findViewById(R.id.calc_mode);
        mFormulaView = (TextView) view.findViewById(R.id.calc_formula);
        mResultView = (TextView) view.findViewById(R.id.calc_result);
        mTransCNView = (TextView) view.findViewById(R.id.calc_trans_cn);
        mViewPager = (ViewPager) view.findViewById(R.id.calc_pager);

        // The adapter shares mHistory itself, so entries that onEqual adds show up once it is
        // notified.
        mHistoryAdapter = new HistoryAdapter(mContext, mHistory, mLogic);
        mHistoryList.setAdapter(mHistoryAdapter);

        List<TextView> views = new ArrayList<TextView>();
        views.add(mFormulaView);
        views.add(mResultView);
        // Both display views go to the selection helper; checkPopWindowOpened closes its popup.
        mSelectableTextHelper = new SelectableTextHelper(mContext, views,
                ContextCompat.getColor(mContext, R.color.selected_text_background),
                SelectableTextHelper.CALCULATOR_WINDOW);
        mSelectableTextHelper.setOnTransListener(new SelectableTextHelper.OnTransNumToChineseListener() {
            @Override
            public void onTrans(String result) {
                // An empty result changes nothing, and any earlier text stays.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                // The text belongs to the entry whose number is shown.
                shownEntry().setmTransCN(result);
                showTransCN(result);
                // The history list shows this text as well, so it is redrawn.
                mHistoryAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initPager(LayoutInflater inflater) {
        // Each panel is inflated once and kept; the adapter below adds and removes these same
        // views and never builds new ones.
        final View[] panels = {
                inflater.inflate(R.layout.calc_pad_basic, mViewPager, false),
                inflater.inflate(R.layout.calc_pad_advanced, mViewPager, false)
        };
        final String[] titles = {
                getString(R.string.title_simple_text), getString(R.string.title_adv_text)
        };
        // Every KeyBoardButton in either panel, at any depth, gets this fragment as its click
        // listener.
        for (View panel : panels) {
            setKeyListener(panel);
        }
        mRadDegButton = (KeyBoardButton) panels[PANEL_ADVANCED].findViewById(R.id.calc_rad_deg);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return panels.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(panels[position]);
                return panels[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // false jumps straight to the panel without scrolling to it.
        mViewPager.setCurrentItem(mCurrentPanel, false);

        // The cast assumes the host is a BaseActivity. Its indicator drives the pager and passes
        // page changes on to this fragment's onPageSelected.
        BaseActivity activity = (BaseActivity) getActivity();
        TabPageIndicator indicator = activity.getTabPageIndicator();
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(this);
        // This screen has tabs, so the activity's plain title row is hidden.
        activity.getTempTitleLayout().setVisibility(View.GONE);
        activity.setCurrentViewPager(mCurrentPanel);
    }

    private void setKeyListener(View v) {
        // Views that are neither keys nor groups are skipped; groups are searched recursively.
        if (v instanceof KeyBoardButton) {
            v.setOnClickListener(this);
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                setKeyListener(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        LOG.d(LOG_TAG, "onPageSelected", "" + position);
        // Closes any popup, then tells the activity which tab is now showing.
        mCurrentPanel = position;
        checkPopWindowOpened();
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setCurrentViewPager(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // Every key press first closes an open selection popup.
        checkPopWindowOpened();
        // The key's label is the text that gets inserted, so the labels must match the strings the
        // helpers compare against (minus, mul, pi, calc_e and so on).
        String text = ((TextView) v).getText().toString();
        switch (v.getId()) {
            case R.id.calc_digit0:
            case R.id.calc_digit1:
            case R.id.calc_digit2:
            case R.id.calc_digit3:
            case R.id.calc_digit4:
            case R.id.calc_digit5:
            case R.id.calc_digit6:
            case R.id.calc_digit7:
            case R.id.calc_digit8:
            case R.id.calc_digit9:
            case R.id.calc_pi:
            case R.id.calc_e:
                insertOperand(text);
                break;
            case R.id.calc_dot:
                insertPoint();
                break;
            case R.id.calc_plus:
            case R.id.calc_minus:
            case R.id.calc_mul:
            case R.id.calc_div:
            case R.id.calc_power:
                insertOperator(text);
                break;
            case R.id.calc_percent:
            case R.id.calc_factorial:
            case R.id.calc_right_bracket:
            case R.id.calc_adv_right_bracket:
                insertPostfix(text);
                break;
            // An opening bracket and sqrt may go anywhere, like an operand; after a result they
            // start a new expression.
            case R.id.calc_left_bracket:
            case R.id.calc_adv_left_bracket:
            case R.id.calc_sqrt:
                insertOperand(text);
                break;
            case R.id.calc_sin:
            case R.id.calc_cos:
            case R.id.calc_tan:
            case R.id.calc_ln:
            case R.id.calc_log:
                // A function key adds its name followed by the left-bracket string, so the user
                // goes on typing its argument.
                insertOperand(text + getString(R.string.calc_left_bracket));
                break;
            case R.id.calc_clear:
            case R.id.calc_adv_clear:
                onClear();
                break;
            case R.id.calc_delete:
            case R.id.calc_adv_delete:
                onDelete();
                break;
            case R.id.calc_equal:
            case R.id.calc_adv_equal:
                onEqual();
                break;
            case R.id.calc_rad_deg:
                // The angle mode belongs to the entry being edited. After a result, this changes
                // the empty current entry, not the finished one on show.
                HistoryEntry current = mHistory.current();
                current.setmRadOrDegMode(current.getmRadOrDegMode() == Logic.MODE_DEG
                        ? Logic.MODE_RAD : Logic.MODE_DEG);
                updateMode();
                break;
        }
    }

    /**
     * The expression the next key builds on. After a result, the result starts it when
     * continueResult is set, else it starts empty.
     */
    private String editedBase(boolean continueResult) {
        // Every key that goes through here leaves result mode, because the flag is cleared before
        // returning.
        if (mResultShown) {
            mResultShown = false;
            if (continueResult) {
                // With continueResult set, the shown result text, passed through resultFilter,
                // becomes the start of the new expression.
                return StringUtil.resultFilter(mResultView.getText().toString());
            }
            return "";
        }
        return mHistory.current().getBase();
    }

    /**
     * A digit, a constant, an opening bracket or a function with its bracket.
     */
    private void insertOperand(String text) {
        // Operands never continue a result: after =, typing 7 starts a new expression "7".
        String base = editedBase(false);
        // Right after a digit the constant e would read as an exponent (2e+1 is 20): it is
        // multiplied in instead.
        if (text.equals(getString(R.string.calc_e)) && base.length() > 0
                && (Character.isDigit(base.charAt(base.length() - 1)) || base.endsWith("."))) {
            // Example: base "2" and key e gives 2, then the mul string, then e.
            base += getString(R.string.mul);
        }
        setBase(base + text);
    }

    private void insertPoint() {
        String base = editedBase(false);
        int i = base.length();
        // This walks back over the trailing digits to find where the last number starts.
        while (i > 0 && Character.isDigit(base.charAt(i - 1))) {
            i--;
        }
        if (i > 0 && base.charAt(i - 1) == '.') {
            // The number already has its point.
            setBase(base);
            return;
        }
        // If no digit came before the point, a leading 0 is added: "3+" becomes "3+0." and ""
        // becomes "0.", while "12" becomes "12.".
        setBase(base + (i == base.length() ? "0." : "."));
    }

    /**
     * A binary operator. It replaces an operator just typed; only a minus may open an expression
     * or a bracket.
     */
    private void insertOperator(String operator) {
        // Operators continue a result: after = shows 5, pressing + gives "5+".
        String base = editedBase(true);
        String stem = base;
        // A trailing operator is dropped so the new one replaces it: "3+" followed by the mul key
        // becomes "3" plus the mul string.
        if (stem.length() > 0 && isOperator(stem.charAt(stem.length() - 1))) {
            stem = stem.substring(0, stem.length() - 1);
        }
        // Otherwise the key is ignored: "(" followed by + stays "(", while "(" followed by minus
        // becomes "(-", and "" followed by minus becomes "-".
        if ((stem.length() > 0 && endsWithOperand(stem))
                || operator.equals(getString(R.string.minus))) {
            base = stem + operator;
        }
        setBase(base);
    }

    /**
     * %, ! and a closing bracket, which need an operand before them.
     */
    private void insertPostfix(String text) {
        String base = editedBase(true);
        // An empty base, or one ending in an operator or an opening bracket, ignores the key;
        // "(2+3" followed by ")" gives "(2+3)".
        if (base.length() > 0 && endsWithOperand(base)) {
            base += text;
        }
        setBase(base);
    }

    private boolean isOperator(char c) {
        // The char is compared as a one-character string with each operator resource.
        String s = String.valueOf(c);
        return s.equals(getString(R.string.plus)) || s.equals(getString(R.string.minus))
                || s.equals(getString(R.string.mul)) || s.equals(getString(R.string.div))
                || s.equals(getString(R.string.calc_power));
    }

    private boolean endsWithOperand(String base) {
        // Needs a non-empty base; both callers check the length first.
        char c = base.charAt(base.length() - 1);
        return Character.isDigit(c) || c == '.' || c == ')' || c == '%' || c == '!'
                || String.valueOf(c).equals(getString(R.string.pi))
                || String.valueOf(c).equals(getString(R.string.calc_e));
    }

    private void onClear() {
        // This leaves result mode and empties the entry being edited; finished entries stay in the
        // history.
        mResultShown = false;
        mHistory.current().setmTransCN(null);
        setBase("");
    }

    /**
     * Removes the last character; after a result, the shown expression becomes editable again.
     */
    private void onDelete() {
        // After a result, delete brings the finished expression back for editing instead of
        // removing a character; the finished entry stays in the history.
        if (mResultShown) {
            String base = shownEntry().getBase();
            mResultShown = false;
            setBase(base);
            return;
        }
        String base = mHistory.current().getBase();
        // An empty expression stays empty.
        if (base.length() > 0) {
            base = base.substring(0, base.length() - 1);
        }
        setBase(base);
    }

    private void onEqual() {
        // A second = on a result that is already shown does nothing.
        if (mResultShown) {
            return;
        }
        HistoryEntry current = mHistory.current();
        String base = current.getBase();
        if (base.length() == 0) {
            return;
        }
        String result = mLogic.evaluate(base, current.getmRadOrDegMode());
        LOG.i(LOG_TAG, "onEqual", base + " = " + result);
        // The error text is shown, but nothing is added to the history and the flag stays off, so
        // the user can keep editing.
        if (mLogic.isError(result)) {
            mResultView.setText(result, TextView.BufferType.SPANNABLE);
            return;
        }
        // enter places the finished expression before the current entry, so the entries become
        // [..., finished, current]; the current entry is then cleared for the next expression.
        mHistory.enter(base, current.getmRadOrDegMode());
        current.setBase("");
        current.setmTransCN(null);
        // From now on shownEntry returns the finished entry, the one second from the end.
        mResultShown = true;
        mHistoryAdapter.notifyDataSetChanged();
        // Scrolls the history list to the newest line.
        mHistoryList.setSelection(mHistoryAdapter.getCount() - 1);
        updateDisplay(result);
    }

    /**
     * Makes base the expression being edited and shows it; the Chinese text of the old one goes.
     */
    private void setBase(String base) {
        // Every key path ends here, so any edit drops the Chinese text of the entry being edited.
        HistoryEntry current = mHistory.current();
        current.setBase(base);
        current.setmTransCN(null);
        updateDisplay("");
    }

    /**
     * The entry on the display: the last finished one after a result, else the one being edited.
     */
    private HistoryEntry shownEntry() {
        // With only the entry being edited there is no finished entry, so this falls back to
        // current. Example: with [a, b, current] after =, the size is 3 and element 1, b, is
        // shown.
        if (mResultShown && mHistory.mEntries.size() > 1) {
            return mHistory.mEntries.elementAt(mHistory.mEntries.size() - 2);
        }
        return mHistory.current();
    }

    private void updateDisplay(String result) {
        HistoryEntry shown = shownEntry();
        String formula = shown.getBase();
        // Text stays Spannable so the number popup can highlight its selection.
        mFormulaView.setText(formula, TextView.BufferType.SPANNABLE);
        mResultView.setText(result, TextView.BufferType.SPANNABLE);
        // Example: a length of 12 against thresholds of 15 and 20 picks the big size; a length of
        // 17 picks the middle size.
        double length = mLogic.countFormulaLength(formula);
        int size;
        if (length <= Constants.getConstants().getLargeTextLength()) {
            size = Constants.EDIT_BIG_TEXTSIZE;
        } else if (length <= Constants.getConstants().getMiddleTextLength()) {
            size = Constants.EDIT_MIDDLE_TEXTSIZE;
        } else {
            size = Constants.EDIT_SMALL_TEXTSIZE;
        }
        // The chosen size is multiplied by density and set in pixels.
        mFormulaView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                size * getResources().getDisplayMetrics().density);
        // Shows the Chinese text of whichever entry is on the display, and hides the row when
        // there is none.
        showTransCN(shown.getmTransCN());
        updateMode();
    }

    private void showTransCN(String transCN) {
        if (TextUtils.isEmpty(transCN)) {
            mTransCNView.setText("");
            mTransCNView.setVisibility(View.GONE);
        } else {
            mTransCNView.setText(transCN);
            mTransCNView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The rad/deg key shows the angle mode of the expression being edited; the display marks
     * degree mode.
     */
    private void updateMode() {
        boolean degree = mHistory.current().getmRadOrDegMode() == Logic.MODE_DEG;
        mModeView.setVisibility(degree ? View.VISIBLE : View.INVISIBLE);
        // Before initPager there is no key to relabel.
        if (mRadDegButton != null) {
            mRadDegButton.setText(degree ? R.string.calc_deg : R.string.calc_rad);
        }
    }

    @Override
    public boolean checkPopWindowOpened() {
        boolean ret = false;
        // Returns true only when a popup was actually showing and got closed.
        if (mSelectableTextHelper != null && mSelectableTextHelper.isShowing()) {
            mSelectableTextHelper.closePopwindows();
            ret = true;
        }
        return ret;
    }

    /**
     * Stores the history. BaseActivity also calls this itself before it removes the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        LOG.i(LOG_TAG, "onPause", "onPause");
        // Any popup is closed before the history is stored.
        checkPopWindowOpened();
        saveHistory();
    }

    @Override
    public void onDestroyView() {
        // Nulling the helper makes later checkPopWindowOpened calls skip it once the views are
        // gone.
        if (mSelectableTextHelper != null) {
            mSelectableTextHelper.destroy();
            mSelectableTextHelper = null;
        }
        super.onDestroyView();
    }

    private void saveHistory() {
        // onPause can come before onCreateView has made the history; nothing is written then.
        if (mHistory == null || mContext == null) {
            return;
        }
        try {
            JSONArray entries = new JSONArray();
            // Every entry is stored, including the one still being edited as the last element.
            for (HistoryEntry entry : mHistory.mEntries) {
                JSONObject json = new JSONObject();
                json.put(JSON_BASE, entry.getBase());
                json.put(JSON_MODE, entry.getmRadOrDegMode());
                if (!TextUtils.isEmpty(entry.getmTransCN())) {
                    json.put(JSON_TRANS_CN, entry.getmTransCN());
                }
                entries.put(json);
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put(KEY_ENTRIES, entries.toString());
            map.put(KEY_RESULT_SHOWN, String.valueOf(mResultShown));
            SpUtil.putMap(mContext, HISTORY_SP_NAME, map);
        } catch (JSONException e) {
            LOG.e(LOG_TAG, "saveHistory", "" + e);
        }
    }

    /**
     * The stored history, or a new one when none is stored or it can't be read.
     */
    private History loadHistory() {
        History history = new History();
        Map<String, String> map = SpUtil.getMap(mContext, HISTORY_SP_NAME);
        // Nothing stored: a fresh History, holding one empty entry.
        if (map == null || map.get(KEY_ENTRIES) == null) {
            return history;
        }
        try {
            JSONArray entries = new JSONArray(map.get(KEY_ENTRIES));
            // An empty array also keeps the fresh History, so the at-least-one-entry rule of
            // History holds.
            if (entries.length() == 0) {
                return history;
            }
            // The default empty entry is removed; the stored last entry becomes the one being
            // edited.
            history.mEntries.clear();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject json = entries.getJSONObject(i);
                history.mEntries.add(new HistoryEntry(json.getString(JSON_BASE),
                        json.getInt(JSON_MODE), json.optString(JSON_TRANS_CN, null)));
            }
            // Result mode comes back only when a finished entry exists to show it; a missing flag
            // parses as false.
            mResultShown = Boolean.parseBoolean(map.get(KEY_RESULT_SHOWN))
                    && history.mEntries.size() > 1;
        } catch (JSONException e) {
            LOG.e(LOG_TAG, "loadHistory", "" + e);
            mResultShown = false;
            // A fresh History replaces any entries that were read before the error.
            return new History();
        }
        return history;
    }
}
