/*
 * Robolectric tests that start BaseActivity, whose current fragment is a CaculatorFragment, and
 * drive its basic and advanced panels by clicking keys found by id. press clicks its keys and then
 * idles the main looper, so the formula, the result and the history adapter, read back through
 * text and history, are up to date. The tests trace results and error cases, moving between panels
 * by tab and by back key, degree mode, the panel kept across a multi-window rebuild, and history
 * kept across restart and recreation. They also cover the result popup's copy and Chinese amount,
 * and call Logic, StringUtil and NumberToCN directly.
 */
package com.android.calculator2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.calculator2.R;
import com.android.calculator2.adapter.HistoryAdapter;
import com.android.calculator2.history.HistoryEntry;
import com.android.calculator2.logic.Logic;
import com.android.calculator2.view.BaseActivity;
import com.dalrira.android.common.utils.NumberToCN;
import com.dalrira.android.common.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Issue 4: the calculator screen, each job started from BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class CaculatorFragmentTest {

    /**
     * Kept so that tests can pause, stop, restart and destroy the same activity.
     */
    private ActivityController<BaseActivity> controller;
    private BaseActivity activity;

    private void start() {
        // setup runs create, start and resume. Idling afterwards lets posted fragment work finish
        // before any view is looked up.
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CaculatorFragment fragment() {
        // The activity's current fragment; the cast fails if another screen is shown.
        return (CaculatorFragment) activity.mCurrontFragment;
    }

    private void press(int... ids) {
        for (int id : ids) {
            // Each key is looked up with plain findViewById, and performClick must report that a
            // listener ran.
            assertTrue(activity.findViewById(id).performClick());
        }
        // The looper is idled once after all the keys, so anything the clicks posted has run
        // before the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private HistoryAdapter history() {
        // The history list's adapter, whose count is the number of stored results.
        return (HistoryAdapter) ((ListView) activity.findViewById(R.id.calc_history_list)).getAdapter();
    }

    @Test
    public void basicPanelBuildsAndWorksOutExpressions() {
        start();
        // Pressing × twice leaves a single × in the formula.
        press(R.id.calc_digit1, R.id.calc_digit2, R.id.calc_digit3, R.id.calc_digit4, R.id.calc_plus,
                R.id.calc_digit5, R.id.calc_mul, R.id.calc_mul, R.id.calc_digit2);
        assertEquals("1234+5×2", text(R.id.calc_formula));
        press(R.id.calc_equal);
        // 1234+5×2 = 1234+10 = 1244, shown with a grouping comma.
        assertEquals("1,244", text(R.id.calc_result));

        // An operator goes on from the result; a digit starts anew.
        press(R.id.calc_div, R.id.calc_digit4, R.id.calc_equal);
        // The formula continues from the ungrouped result: 1244÷4 = 311.
        assertEquals("1244÷4", text(R.id.calc_formula));
        assertEquals("311", text(R.id.calc_result));
        press(R.id.calc_digit1, R.id.calc_div, R.id.calc_digit3, R.id.calc_equal);
        // A digit after a result starts a new formula, and 1÷3 shows ten decimal places.
        assertEquals("0.3333333333", text(R.id.calc_result));

        // The second point is dropped, and a point with no digit before it gets a leading 0, which
        // gives (2.5+0.5)×50%. Then 3×0.5 = 1.5.
        press(R.id.calc_left_bracket, R.id.calc_digit2, R.id.calc_dot, R.id.calc_dot, R.id.calc_digit5,
                R.id.calc_plus, R.id.calc_dot, R.id.calc_digit5, R.id.calc_right_bracket,
                R.id.calc_mul, R.id.calc_digit5, R.id.calc_digit0, R.id.calc_percent);
        assertEquals("(2.5+0.5)×50%", text(R.id.calc_formula));
        press(R.id.calc_equal);
        assertEquals("1.5", text(R.id.calc_result));

        // Delete removes the last character of 98, and clear empties the formula.
        press(R.id.calc_digit9, R.id.calc_digit8, R.id.calc_delete);
        assertEquals("9", text(R.id.calc_formula));
        press(R.id.calc_clear);
        assertEquals("", text(R.id.calc_formula));

        // A stray bracket, a trailing operator and a division by zero show the error, not a result.
        press(R.id.calc_digit2, R.id.calc_right_bracket, R.id.calc_left_bracket, R.id.calc_digit3,
                R.id.calc_right_bracket, R.id.calc_right_bracket, R.id.calc_equal);
        // The formula keeps the unmatched brackets as typed; the error shows only in the result.
        assertEquals("2)(3))", text(R.id.calc_formula));
        assertEquals(activity.getString(R.string.error), text(R.id.calc_result));
        press(R.id.calc_clear, R.id.calc_digit3, R.id.calc_plus, R.id.calc_equal);
        assertEquals(activity.getString(R.string.error), text(R.id.calc_result));
        press(R.id.calc_clear, R.id.calc_digit3, R.id.calc_div, R.id.calc_digit0, R.id.calc_equal);
        assertEquals(activity.getString(R.string.error), text(R.id.calc_result));
        // Equal was pressed seven times, but only the four that gave a number added a row.
        assertEquals(4, history().getCount());
    }

    @Test
    public void advancedPanelByTabAndBackInDegreesAndSurvivesRebuild() {
        start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.calc_pager);
        // The tab indicator's first child holds one view per tab, and tab 1 is the advanced panel.
        ViewGroup tabs = (ViewGroup) activity.getTabPageIndicator().getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals(activity.getString(R.string.title_adv_text), ((TextView) tabs.getChildAt(1)).getText());
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // The pager, the fragment and the activity must all agree on the panel index.
        assertEquals(1, fragment().currentPanel());
        assertEquals(1, activity.getCurrentViewPager());

        press(R.id.calc_sin, R.id.calc_digit3, R.id.calc_digit0, R.id.calc_adv_right_bracket, R.id.calc_adv_equal);
        // Radians are the default: sin(30) = −0.988031624.
        assertEquals("−0.988031624", text(R.id.calc_result));
        press(R.id.calc_rad_deg);
        // The mode key's label switches to the degree text.
        assertEquals(activity.getString(R.string.calc_deg), text(R.id.calc_rad_deg));
        press(R.id.calc_sin, R.id.calc_digit3, R.id.calc_digit0, R.id.calc_adv_right_bracket, R.id.calc_plus,
                R.id.calc_cos, R.id.calc_digit9, R.id.calc_digit0, R.id.calc_adv_equal);
        // cos(90 is left open. In degrees, sin(30)+cos(90) = 0.5+0 = 0.5.
        assertEquals("sin(30)+cos(90", text(R.id.calc_formula));
        assertEquals("0.5", text(R.id.calc_result));
        // After a digit, e is multiplied in, not read as an exponent.
        press(R.id.calc_digit2, R.id.calc_pi, R.id.calc_plus, R.id.calc_digit2, R.id.calc_e, R.id.calc_adv_equal);
        // 2π+2×e = 6.283185307+5.436563657 = 11.719748964. A × is put in before e but not before
        // π.
        assertEquals("2π+2×e", text(R.id.calc_formula));
        assertEquals("11.719748964", text(R.id.calc_result));

        // Back moves the pager from panel 1 to panel 0.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, activity.getCurrentViewPager());

        // A swipe to the advanced panel, then the rebuild of leaving multi-window: it stays there.
        pager.setCurrentItem(1);
        // Leaving multi-window rebuilds the fragment; the rebuilt one starts on panel 1 and is
        // still in degree mode.
        activity.onMultiWindowModeChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
        CaculatorFragment rebuilt = fragment();
        assertEquals(1, rebuilt.currentPanel());
        assertEquals(1, ((ViewPager) rebuilt.getView().findViewById(R.id.calc_pager)).getCurrentItem());
        assertEquals(activity.getString(R.string.calc_deg), text(R.id.calc_rad_deg));
    }

    @Test
    public void historyListsEveryResultAndOutlivesARestart() {
        start();
        // Two calculations, 2+3 = 5 and 4×5 = 20, make two history rows.
        press(R.id.calc_digit2, R.id.calc_plus, R.id.calc_digit3, R.id.calc_equal,
                R.id.calc_digit4, R.id.calc_mul, R.id.calc_digit5, R.id.calc_equal);
        assertEquals(2, history().getCount());
        ListView list = (ListView) activity.findViewById(R.id.calc_history_list);
        // Rows come in calculation order, so row 1, built here with no recycled view, is 4×5.
        View row = history().getView(1, null, list);
        assertEquals("4×5", ((TextView) row.findViewById(R.id.historyExpr)).getText().toString());
        assertEquals("20", ((TextView) row.findViewById(R.id.historyResult)).getText().toString());

        // Leaving and coming back rebuilds the screen in onStart.
        CaculatorFragment left = fragment();
        // restart runs onRestart and onStart, and a new fragment replaces the old one while the
        // history count stays the same.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(left, fragment());
        assertEquals(2, history().getCount());

        // After the activity is destroyed, a new one still shows both history rows and the last
        // formula and result.
        controller.pause().stop().destroy();
        start();
        assertEquals(2, history().getCount());
        row = history().getView(0, null, (ListView) activity.findViewById(R.id.calc_history_list));
        assertEquals("2+3", ((TextView) row.findViewById(R.id.historyExpr)).getText().toString());
        assertEquals("5", ((TextView) row.findViewById(R.id.historyResult)).getText().toString());
        assertEquals("4×5", text(R.id.calc_formula));
        assertEquals("20", text(R.id.calc_result));
    }

    /**
     * The zh-rCN qualifier runs this test in a Chinese locale, where the popup shows the
     * Chinese-amount button.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void numberPopupCopiesAndWritesChineseAmount() {
        start();
        press(R.id.calc_digit1, R.id.calc_digit2, R.id.calc_digit3, R.id.calc_digit4, R.id.calc_digit5,
                R.id.calc_dot, R.id.calc_digit5, R.id.calc_equal);
        // 12345.5 shows as 12,345.5.
        assertEquals("12,345.5", text(R.id.calc_result));

        PopupWindow popup = openPopup();
        popup.getContentView().findViewById(R.id.pop_copy).performClick();
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the result text on the clipboard, comma included.
        assertEquals("12,345.5", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // The result is clicked again to get a popup for the conversion.
        popup = openPopup();
        View toChinese = popup.getContentView().findViewById(R.id.pop_changechn);
        assertEquals(View.VISIBLE, toChinese.getVisibility());
        toChinese.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The converted text shows under the result and is also stored on history entry 0 and
        // shown in its row.
        String cn = "壹万贰仟叁佰肆拾伍元伍角整";
        assertEquals(cn, text(R.id.calc_trans_cn));
        assertEquals(cn, ((HistoryEntry) history().getItem(0)).getmTransCN());
        View row = history().getView(0, null, (ListView) activity.findViewById(R.id.calc_history_list));
        assertEquals(cn, ((TextView) row.findViewById(R.id.historyCN)).getText().toString());
    }

    private PopupWindow openPopup() {
        // Clicking the result opens the popup. getLatestPopupWindow returns the last popup the
        // application showed.
        activity.findViewById(R.id.calc_result).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** Rules the screen rests on: Logic's input filtering and angle mode, and the Chinese amounts. */
    @Test
    public void logicAndChineseAmountRules() {
        Logic logic = new Logic(RuntimeEnvironment.getApplication());
        // Empty input evaluates to an empty string.
        assertEquals("", logic.evaluate("", Logic.MODE_RAD));
        // Grouping commas in the input are ignored: 2000×3 = 6000, shown grouped as 6,000.
        assertEquals("6,000", logic.evaluate("2,000×3", Logic.MODE_RAD));
        assertEquals("0", logic.evaluate("sin(180)", Logic.MODE_DEG));
        // Very small results use exponent form with the minus-sign character.
        assertEquals("1e−20", logic.evaluate("1÷10^20", Logic.MODE_DEG));
        // 123456789×10^6 = 1.23456789e14, which is shown rounded to 1.2345679e14.
        assertEquals("1.2345679e14", logic.evaluate("123456789×1000000", Logic.MODE_RAD));
        // an angle left open converts up to the end; a digit run longer than a long is grouped
        Context app = RuntimeEnvironment.getApplication();
        // The argument of sin is wrapped and multiplied by π÷180. With no closing bracket in the
        // input, the conversion runs to the end.
        assertEquals("sin((30)×π÷180", StringUtil.findSubStrings(app, "sin(30", "sin"));
        // Twenty digits are more than the nineteen of Long.MAX_VALUE, yet the grouping is still
        // correct.
        assertEquals("12,345,678,901,234,567,890", StringUtil.SplitWithComma("12345678901234567890", app));

        // These cases cover zeros inside the amount, at its end and before the cents. A lone zero
        // gets its own text, and input that contains a letter gives an empty string.
        assertEquals("壹仟零壹元伍角整", NumberToCN.number2CNMontrayUnit("1001.5"));
        assertEquals("壹亿零壹元整", NumberToCN.number2CNMontrayUnit("100000001"));
        assertEquals("壹拾万零壹拾元整", NumberToCN.number2CNMontrayUnit("100010"));
        assertEquals("壹拾元零伍分", NumberToCN.number2CNMontrayUnit("10.05"));
        assertEquals("伍分", NumberToCN.number2CNMontrayUnit("0.05"));
        assertEquals("零元整", NumberToCN.number2CNMontrayUnit("0"));
        assertEquals("", NumberToCN.number2CNMontrayUnit("12a"));
    }
}
