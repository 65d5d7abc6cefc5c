/*
 * Drives the calculator activity under Robolectric by clicking its key views and reading the
 * display and history text back. Each test starts a fresh activity through launch() or start(),
 * which first lets the drawer's opening animation run out on the main looper. The tests cover
 * editing rules, evaluation, the drawer that switches between display and history, the options
 * menu, and the state written to calculator.data and read back by a new activity. Two assertions
 * read static flags on Logic rather than the views.
 */
package com.android.calculator2;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AsxCalculatorTest {

    /**
     * setup() takes the activity through create, start, resume and visible; idleFor then advances
     * the main looper clock by a second so the drawer is fully open before a test touches it.
     */
    private static ActivityController<AsxCalculator> launch() {
        ActivityController<AsxCalculator> controller =
                Robolectric.buildActivity(AsxCalculator.class).setup();
        // the drawer opens with an animation
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return controller;
    }

    private static AsxCalculator start() {
        return launch().get();
    }

    /**
     * Each click must return true, so the test fails at once if a key has no click listener.
     */
    private static void press(AsxCalculator activity, int... ids) {
        for (int id : ids) {
            assertTrue(activity.findViewById(id).performClick());
        }
    }

    private static String display(AsxCalculator activity) {
        return ((CalculatorDisplay) activity.findViewById(R.id.calcDisplay)).getText().toString();
    }

    private static String history(AsxCalculator activity) {
        return ((HistoryDisplay) activity.findViewById(R.id.txtCalc)).getText().toString();
    }

    /**
     * Returns the drawable resource the handle's background was created from, as recorded by
     * Robolectric's shadow, which tells which handle image is showing.
     */
    private static int handleImage(AsxCalculator activity) {
        return shadowOf(activity.findViewById(R.id.bt_handle).getBackground()).getCreatedFromResId();
    }

    /** Taps the drawer's handle where it is on screen and lets the drawer's animation run. */
    private static void tapHandle(AsxCalculator activity) {
        shadowOf(Looper.getMainLooper()).idle(); // lays out a rebuilt screen
        SlidingDrawer drawer = (SlidingDrawer) activity.findViewById(R.id.calculatorDrawer);
        View handle = activity.findViewById(R.id.bt_handle);
        // The handle's centre is computed in the drawer's coordinates, because getLeft and getTop
        // are measured in the parent; this is why the layout pass above is needed.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = handle.getTop() + handle.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // Down and up at the same point 50 ms apart make a tap rather than a drag, which the
        // drawer treats as a request to open or close.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        drawer.dispatchTouchEvent(down);
        drawer.dispatchTouchEvent(up);
        // Two seconds of looper time let the open or close animation finish before the caller
        // checks isOpened.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    @Test
    public void keysEditAndEqualShowsResult() {
        AsxCalculator activity = start();
        press(activity, R.id.bt_01, R.id.bt_02, R.id.bt_add, R.id.bt_03);
        assertEquals("12+3", display(activity));
        press(activity, R.id.bt_equal);
        assertEquals("12+3=15", display(activity));
        assertTrue(Logic.isResult);
        assertTrue(history(activity).contains("12+3=15"));
        // an operator goes on from the result
        press(activity, R.id.bt_mul, R.id.bt_02, R.id.bt_equal, R.id.bt_x2, R.id.bt_equal);
        assertEquals("30^2=900", display(activity));
        // backspace takes a function with its bracket
        press(activity, R.id.bt_clear, R.id.bt_sin, R.id.bt_00, R.id.bt_backspace, R.id.bt_backspace);
        assertEquals("", display(activity));
        // 5÷0 gives the error text on the display instead of a number.
        press(activity, R.id.bt_05, R.id.bt_div, R.id.bt_00, R.id.bt_equal);
        assertEquals(activity.getString(R.string.error), display(activity));
        assertTrue(Logic.isError);
    }

    @Test
    public void inputRules() {
        AsxCalculator activity = start();
        // a leading × is refused, a leading point becomes 0., a second point is refused
        press(activity, R.id.bt_mul, R.id.bt_dot, R.id.bt_05, R.id.bt_dot);
        assertEquals("0.5", display(activity));
        // an operator replaces the one before it; the bracket key closes an open bracket
        press(activity, R.id.bt_add, R.id.bt_sub, R.id.bt_parenthesis, R.id.bt_02,
                R.id.bt_parenthesis, R.id.bt_02);
        assertEquals("0.5−(2)×2", display(activity));
        // The leading 0 is replaced by 7, and a × is put between the digit and π.
        press(activity, R.id.bt_clear, R.id.bt_00, R.id.bt_07, R.id.bt_pie);
        assertEquals("7×π", display(activity));
        // ± after a minus makes the number negative instead of joining it to the one before
        press(activity, R.id.bt_clear, R.id.bt_03, R.id.bt_sub, R.id.bt_05, R.id.bt_plusminus);
        assertEquals("3−(−5", display(activity));
        press(activity, R.id.bt_equal);
        assertEquals("3−(−5)=8", display(activity));
        // ± again takes the sign back off
        press(activity, R.id.bt_clear, R.id.bt_03, R.id.bt_mul, R.id.bt_05, R.id.bt_plusminus,
                R.id.bt_plusminus);
        // The first ± makes it 3×(−5; the second takes only the minus away and leaves the bracket.
        assertEquals("3×(5", display(activity));
        // a key goes in at the caret the user placed
        press(activity, R.id.bt_clear, R.id.bt_01, R.id.bt_02, R.id.bt_add, R.id.bt_03, R.id.bt_04);
        ((CalculatorDisplay) activity.findViewById(R.id.calcDisplay)).getEditText().setSelection(2);
        // The caret was placed at offset 2, after 12, so 5 goes in there and 12+34 becomes 125+34.
        press(activity, R.id.bt_05);
        assertEquals("125+34", display(activity));
        // fifteen digits at most
        press(activity, R.id.bt_clear);
        // Sixteen presses: the last one is refused, and a toast names the limit of 15.
        for (int i = 0; i < 16; i++) {
            press(activity, R.id.bt_09);
        }
        assertEquals("999999999999999", display(activity));
        assertEquals(activity.getString(R.string.Error2, 15), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerSwitchesDisplayAndHistoryAndKeepsItOnRebuild() {
        ActivityController<AsxCalculator> controller = launch();
        AsxCalculator activity = controller.get();
        // The activity starts with the drawer open, showing the display.
        assertTrue(((SlidingDrawer) activity.findViewById(R.id.calculatorDrawer)).isOpened());
        press(activity, R.id.bt_04, R.id.bt_mul);
        // Closing the drawer hides the display and shows the history in its place.
        tapHandle(activity);
        assertFalse(((SlidingDrawer) activity.findViewById(R.id.calculatorDrawer)).isOpened());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtCalc).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.calcDisplay).getVisibility());
        assertEquals(R.drawable.handler_open_selector, handleImage(activity));

        // the screen is rebuilt in place with the drawer still closed
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        // Getting the same instance after the change means the activity handled the change itself
        // instead of being recreated, so the test can keep using activity.
        assertTrue(controller.get() == activity);
        assertFalse(((SlidingDrawer) activity.findViewById(R.id.calculatorDrawer)).isOpened());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtCalc).getVisibility());
        // Landscape uses the handle images with the _h suffix, and the typed 4× survives the
        // change.
        assertEquals(R.drawable.handler_open_selector_h, handleImage(activity));
        assertEquals("4×", display(activity));

        tapHandle(activity);
        assertTrue(((SlidingDrawer) activity.findViewById(R.id.calculatorDrawer)).isOpened());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calcDisplay).getVisibility());
        assertEquals(R.drawable.handler_close_selector_h, handleImage(activity));
        press(activity, R.id.bt_05, R.id.bt_equal);
        // The expression typed before the rotation is finished here: 4×5=20.
        assertEquals("4×5=20", display(activity));
    }

    @Test
    public void menuClearsHistoryAndSwitchesPanel() {
        AsxCalculator activity = start();
        // With automatic rotation off, the menu offers the advanced panel and hides the basic one;
        // choosing advanced asks for landscape.
        Settings.System.putString(activity.getContentResolver(), "accelerometer_rotation", "0");
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.basic).isVisible());
        assertTrue(menu.findItem(R.id.advanced).isVisible());
        shadowOf(activity).clickMenuItem(R.id.advanced);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // With rotation on, the advanced item is hidden again.
        Settings.System.putString(activity.getContentResolver(), "accelerometer_rotation", "1");
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.advanced).isVisible());

        press(activity, R.id.bt_01, R.id.bt_add, R.id.bt_02, R.id.bt_equal);
        // Clearing history empties both the display and the history.
        shadowOf(activity).clickMenuItem(R.id.clear_history);
        assertEquals("", display(activity));
        assertEquals("", history(activity));
        // the cleared result is gone: a leading + is refused as on an empty display
        press(activity, R.id.bt_add, R.id.bt_07);
        assertEquals("7", display(activity));
        assertEquals("7", history(activity).trim());
    }

    @Test
    public void stateKeptOnPause() {
        ActivityController<AsxCalculator> controller = launch();
        AsxCalculator activity = controller.get();
        press(activity, R.id.bt_01, R.id.bt_add, R.id.bt_02, R.id.bt_equal, R.id.bt_04, R.id.bt_mul);
        // Once the activity has been taken through pause, stop and destroy, calculator.data exists
        // in its files directory.
        controller.pause().stop().destroy();
        assertTrue(new File(activity.getFilesDir(), "calculator.data").exists());

        // A fresh activity reads that file back: the unfinished 4× on the display and both lines
        // in the history.
        AsxCalculator again = start();
        assertEquals("4×", display(again));
        String history = history(again);
        assertTrue(history, history.contains("1+2=3") && history.contains("4×"));
        // the finished line keeps its coloured operator and its size
        Spanned shown = ((HistoryDisplay) again.findViewById(R.id.txtCalc)).getText();
        // One past the start of 1+2=3 is the + sign, whose spans carry the operator colour and the
        // text size.
        int plus = history.indexOf("1+2=3") + 1;
        assertEquals(Color.CYAN, shown.getSpans(plus, plus + 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // The last size span over the + is the one checked, since more than one span can cover it.
        AbsoluteSizeSpan[] sizes = shown.getSpans(plus, plus + 1, AbsoluteSizeSpan.class);
        assertEquals(HistoryDisplay.HISTORY_TEXT_SIZE, sizes[sizes.length - 1].getSize());
        // The restored 4× carries on as if it had never been interrupted: 4×3=12.
        press(again, R.id.bt_03, R.id.bt_equal);
        assertEquals("4×3=12", display(again));
    }
}
