/*
 * Tests the drawer and unit converters of BaseActivity under Robolectric. start keeps the
 * controller so that tests can later pause, destroy or reconfigure the activity. openFromDrawer
 * opens the drawer from the toolbar button, runs the slide to its end, taps a row and settles
 * again, asserting the drawer state each time. converter, view, text and press all resolve through
 * activity.mCurrontFragment, so they follow whatever fragment is current, even after a rebuild.
 * Conversions finish off the main thread, so expected results are read through waitFor, and
 * conversions reaches the worker executor by reflection.
 */
package com.android.calculator2.view;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.calculator2.R;
import com.android.calculator2.fragment.AreaConvertFragment;
import com.android.calculator2.fragment.CaculatorFragment;
import com.android.calculator2.fragment.ConvertFragment;
import com.android.calculator2.fragment.LengthConvertFragment;
import com.android.calculator2.fragment.MassConvertFragment;
import com.android.calculator2.fragment.SpeedConvertFragment;
import com.android.calculator2.fragment.VolumeConvertFragment;
import com.android.calculator2.logic.LocalConvertLogic;
import com.dalrira.android.adapter.QuarticBezierInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 3: the drawer and the unit converters, each job started from BaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConvertersTest {

    /**
     * Kept so tests can drive later lifecycle steps and configuration changes on the same
     * activity.
     */
    private ActivityController<BaseActivity> controller;
    private BaseActivity activity;

    private void start() {
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
    }

    /** Drives the drawer's slide, which only moves on computeScroll. */
    private void settleDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Sixty 16 ms frames advance the clock about 0.96 s. Each frame runs computeScroll to move
        // the slide one step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private boolean drawerOpen() {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
    }

    /**
     * Asserting open before the tap and closed after it shows that the row both ran and closed the
     * drawer.
     */
    private void openFromDrawer(int row) {
        activity.findViewById(R.id.toolbar_menu).performClick();
        settleDrawer();
        assertTrue(drawerOpen());
        activity.findViewById(row).performClick();
        settleDrawer();
        assertFalse(drawerOpen());
    }

    private ConvertFragment converter() {
        // Throws ClassCastException while the calculator is current, so it is used only after a
        // converter row has been opened.
        return (ConvertFragment) activity.mCurrontFragment;
    }

    private TextView view(int id) {
        return (TextView) converter().getView().findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    private void press(int... keys) {
        for (int key : keys) {
            // Unlike the Tips press helper, this one does not assert that the click was handled.
            converter().getView().findViewById(key).performClick();
        }
    }

    /** Waits for the conversions, which run off the main thread. */
    private void waitFor(int id, String expected) throws InterruptedException {
        // Up to 300 rounds of 10 ms, about 3 s. Sleeping gives the worker thread time, and idle
        // runs the results it posted to the main looper. The final assertEquals reports the last
        // text if none matched.
        for (int i = 0; i < 300 && !expected.equals(text(id)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, text(id));
    }

    /** The thread a converter's conversions run on. */
    private static ExecutorService conversions(ConvertFragment fragment) throws Exception {
        // Private field names are read reflectively. If either name stops matching,
        // getDeclaredField throws NoSuchFieldException.
        Field logic = ConvertFragment.class.getDeclaredField("mLogic");
        logic.setAccessible(true);
        Field executor = LocalConvertLogic.class.getDeclaredField("executor");
        executor.setAccessible(true);
        return (ExecutorService) executor.get(logic.get(fragment));
    }

    @Test
    public void drawerRowsShowTheirScreens() {
        start();
        assertTrue(activity.mCurrontFragment instanceof CaculatorFragment);
        View indicator = activity.findViewById(R.id.indicator);
        TextView title = activity.findViewById(R.id.local_convert_title);
        assertEquals(View.VISIBLE, indicator.getVisibility());

        // rows, screens and titles are parallel arrays; entry i of each belongs to the same
        // converter.
        int[] rows = {R.id.menu_area_layout, R.id.menu_length_layout, R.id.menu_volume_layout,
                R.id.menu_mass_layout, R.id.menu_speed_layout};
        Class<?>[] screens = {AreaConvertFragment.class, LengthConvertFragment.class,
                VolumeConvertFragment.class, MassConvertFragment.class, SpeedConvertFragment.class};
        String[] titles = {"Area", "Length", "Volume", "Mass", "Speed"};
        for (int i = 0; i < rows.length; i++) {
            openFromDrawer(rows[i]);
            assertTrue(screens[i].isInstance(activity.mCurrontFragment));
            assertTrue(activity.mCurrontFragment.isVisible());
            assertEquals(titles[i], title.getText().toString());
            assertEquals(View.GONE, indicator.getVisibility());
        }

        openFromDrawer(R.id.menu_calculator_layout);
        assertTrue(activity.mCurrontFragment instanceof CaculatorFragment);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(View.GONE, title.getVisibility());

        // Back closes an open drawer and stays in the app.
        activity.findViewById(R.id.toolbar_menu).performClick();
        settleDrawer();
        // With the drawer open, Back only closes it, and the activity does not finish.
        activity.onBackPressed();
        settleDrawer();
        assertFalse(drawerOpen());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void currencyRowHiddenAbroad() {
        // The override is set before start because the drawer row visibility is checked right
        // after the activity is built.
        ShadowSystemProperties.override("persist.qiku.operators.isabroad", "1");
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.menu_currency_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_length_layout).getVisibility());
    }

    @Test
    public void converterFollowsThePadAndKeepsItsUnits() throws Exception {
        start();
        openFromDrawer(R.id.menu_length_layout);
        // Defaults mile, kilometre, metre with 1 in the third row.
        assertEquals("1", text(R.id.value_3));
        assertEquals("m", text(R.id.value_unit3));
        // 1 m is 0.001 km, and 0.000621371192 mile.
        waitFor(R.id.value_2, "0.001");
        waitFor(R.id.value_1, "0.000621371192");

        // Tapping a row makes it the input; the pad edits it and the others follow.
        view(R.id.value_2).performClick();
        // Reading 1,000 m means the tapped kilometre row now holds 1 as the input.
        waitFor(R.id.value_3, "1,000");
        press(R.id.convert_clear, R.id.convert_digit2, R.id.convert_digit5, R.id.convert_dot,
                R.id.convert_digit5);
        assertEquals("25.5", text(R.id.value_2));
        // 25.5 km gives 25,500 m, shown with a grouping comma.
        waitFor(R.id.value_3, "25,500");
        // Delete takes the last digit and the point it leaves at the end.
        press(R.id.convert_delete);
        // Deleting from "25.5" removes the 5, and the point it leaves at the end goes too, giving
        // "25".
        assertEquals("25", text(R.id.value_2));
        waitFor(R.id.value_3, "25,000");

        // Holding delete keeps deleting.
        View delete = converter().getView().findViewById(R.id.convert_delete);
        delete.setPressed(true);
        // The key stays pressed while a second of looper time runs, so the repeated deletes empty
        // the value to "0". After that the key is released.
        delete.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        delete.setPressed(false);
        assertEquals("0", text(R.id.value_2));

        // Past 15 characters the tip shows and nothing is added.
        for (int i = 0; i < 16; i++) {
            press(R.id.convert_digit9);
        }
        // The first 9 replaces the 0, and the next fourteen presses reach fifteen digits. The
        // sixteenth press is refused and shows the toast. With commas the fifteen digits are 19
        // characters.
        assertEquals("999,999,999,999,999", text(R.id.value_2));
        assertEquals("Up to 15 digits", ShadowToast.getTextOfLatestToast());

        // The unit dialog changes the first row's unit to kilometre.
        press(R.id.convert_clear, R.id.convert_digit3);
        view(R.id.unit_1).performClick();
        Dialog units = ShadowDialog.getLatestDialog();
        ListView list = units.findViewById(android.R.id.list);
        // List position 5 is the entry that the next assertion shows is kilometre.
        list.performItemClick(null, 5, 5);
        assertFalse(units.isShowing());
        assertEquals("km", text(R.id.value_unit1));
        // With 3 km as the input in row 2, row 1 in km also reads 3.
        waitFor(R.id.value_1, "3");

        // Leaving the app and coming back keeps the units.
        controller.pause().stop().destroy();
        start();
        openFromDrawer(R.id.menu_length_layout);
        assertEquals("km", text(R.id.value_unit1));
        assertEquals("km", text(R.id.value_unit2));
        // Units survive, but the input does not: 1 m in row 3 again gives 0.001 km.
        waitFor(R.id.value_1, "0.001");
    }

    @Test
    public void longPressCopiesTheValue() throws Exception {
        start();
        openFromDrawer(R.id.menu_area_layout);
        // Acre, hectare, square metre with 1 m².
        waitFor(R.id.value_1, "0.0002471053815");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view(R.id.value_1).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.pop_changechn).getVisibility());
        popup.getContentView().findViewById(R.id.pop_copy).performClick();
        assertFalse(popup.isShowing());
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The copied clip text equals the shown value exactly.
        assertEquals("0.0002471053815", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rebuildKeepsUnitsInputRowAndText() throws Exception {
        start();
        openFromDrawer(R.id.menu_volume_layout);
        view(R.id.value_1).performClick();
        press(R.id.convert_digit4, R.id.convert_digit2);
        view(R.id.unit_2).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list))
                .performItemClick(null, 4, 4);
        // 42 gal in litres.
        waitFor(R.id.value_2, "158.9872949");
        ConvertFragment before = converter();
        // The executor is taken before the change, so the test can check afterwards that the old
        // fragment shut it down.
        ExecutorService conversions = conversions(before);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric rebuilds the activity for this change, and the comparison below checks that
        // a new fragment instance replaced the old one.
        controller.configurationChange(landscape);
        assertTrue(converter() != before);
        // the screen given up ends its conversion thread
        assertTrue(conversions.isShutdown());
        // Row 1 stays the input row, as it was tapped before the rebuild.
        assertEquals(1, converter().getIsInputMode());
        assertEquals("42", text(R.id.value_1));
        assertEquals("l", text(R.id.value_unit2));
        waitFor(R.id.value_2, "158.9872949");

        // In multi-window mode the screen is rebuilt, and again on leaving.
        before = converter();
        // The shadow flag and the callback are set together, so the activity sees the same state
        // whether it queries isInMultiWindowMode or reacts to the callback.
        shadowOf(activity).setInMultiWindowMode(true);
        activity.onMultiWindowModeChanged(true);
        controller.pause().resume();
        assertTrue(converter() != before);
        assertEquals("42", text(R.id.value_1));
        before = converter();
        shadowOf(activity).setInMultiWindowMode(false);
        activity.onMultiWindowModeChanged(false);
        assertTrue(converter() != before);
        assertEquals("42", text(R.id.value_1));
        assertEquals("l", text(R.id.value_unit2));
        waitFor(R.id.value_2, "158.9872949");
    }

    @Test
    public void configurationChangeKeepsTheTopBarOfTheScreen() {
        start();
        openFromDrawer(R.id.menu_mass_layout);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        TextView title = activity.findViewById(R.id.local_convert_title);
        assertEquals("Mass", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topbar_div_line).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.indicator).getVisibility());

        openFromDrawer(R.id.menu_calculator_layout);
        // The configuration is copied with no change, yet it still triggers a rebuild. On the
        // calculator that rebuild must hide the title and show the indicator.
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(View.GONE, activity.findViewById(R.id.local_convert_title).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());
        ((ViewGroup) activity.getTabPageIndicator().getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.calc_pager)).getCurrentItem());
    }

    @Test
    public void quarticBezierInterpolatorFollowsItsCurve() {
        QuarticBezierInterpolator ease = new QuarticBezierInterpolator();
        // setParams returns true when it accepts the control points. The ends stay at 0 and 1, and
        // this ease-out curve is already past 0.75 at the halfway point.
        assertTrue(ease.setParams(0.25f, 0.1f, 0.25f, 1f));
        assertEquals(0f, ease.getInterpolation(0f), 0.01f);
        assertEquals(1f, ease.getInterpolation(1f), 0.01f);
        assertTrue(ease.getInterpolation(0.5f) > 0.75f);

        // A straight line through the joint point interpolates to itself.
        QuarticBezierInterpolator line = new QuarticBezierInterpolator();
        // All five points lie on y = x, so the output equals the input.
        assertTrue(line.setQuarticParams(0.1f, 0.1f, 0.3f, 0.3f, 0.5f, 0.5f, 0.7f, 0.7f, 0.9f, 0.9f));
        assertEquals(0.25f, line.getInterpolation(0.25f), 0.01f);
        assertEquals(0.8f, line.getInterpolation(0.8f), 0.01f);
    }

    @Test
    public void padRules() throws Exception {
        start();
        openFromDrawer(R.id.menu_speed_layout);
        // Mach, km/h, m/s with 1 m/s.
        waitFor(R.id.value_2, "3.6");
        // The first key replaces the shown value; a lone 0 is replaced by a digit but keeps a point.
        press(R.id.convert_digit0);
        assertEquals("0", text(R.id.value_3));
        press(R.id.convert_digit7);
        assertEquals("7", text(R.id.value_3));
        press(R.id.convert_clear, R.id.convert_dot, R.id.convert_dot, R.id.convert_digit5);
        assertEquals("0.5", text(R.id.value_3));
        // 0.5 m/s times 3.6 is 1.8 km/h.
        waitFor(R.id.value_2, "1.8");
        // Grouping commas are shown but not converted.
        press(R.id.convert_clear, R.id.convert_digit1, R.id.convert_digit2, R.id.convert_digit3, R.id.convert_digit4);
        assertEquals("1,234", text(R.id.value_3));
        // 1234 m/s times 3.6 is 4,442.4 km/h, so the comma shown in the input did not reach the
        // conversion.
        waitFor(R.id.value_2, "4,442.4");
    }
}
