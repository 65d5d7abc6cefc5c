/*
 * Robolectric tests that drive the Calculator activity through the keys it shows and check the
 * text of its display. Each test builds the activity with start or started, which idle the main
 * looper so posted work has finished. press then finds each key by a depth-first search over
 * visible views only and clicks it, and display reads the CalculatorDisplay text back. The tests
 * cover the operator, point and delete rules, the sliding switch between the standard and
 * scientific pads, state restored in a new activity, key sound and vibration, and the secret-code,
 * theme colour and typeface helpers.
 */
package com.android.calculator2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.calculator2.hide.SecretCodeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CalculatorTest.RealViewAnimator.class)
public class CalculatorTest {

    /**
     * Robolectric's own ViewAnimator shadow keeps the shown child in a field of its own, which
     * ViewSwitcher.getNextView does not read: CalculatorDisplay's second flip would then write
     * into the child that shows. This shadow lets the platform's ViewAnimator run as on a phone.
     */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    /**
     * Builds the activity through create, start and resume, then hands it to started. Tests that
     * need lifecycle calls afterwards keep their own controller from buildActivity.
     */
    private static Calculator start() {
        return started(Robolectric.buildActivity(Calculator.class).setup());
    }

    /**
     * Idles the main looper so that work posted while the activity started has run before the test
     * reads any view.
     */
    private static Calculator started(ActivityController<Calculator> controller) {
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Clicks each key, by id, of the pad that shows. */
    private static void press(Calculator activity, int... ids) {
        for (int id : ids) {
            // performClick returns true only when a click listener ran, so the assertion fails on
            // a key that exists but does nothing.
            assertTrue(shownKey(activity, id).performClick());
        }
    }

    /**
     * Searches from the decor view rather than with findViewById, which ignores visibility and so
     * could return a key hidden with its pad.
     */
    private static View shownKey(Calculator activity, int id) {
        View key = findShown(activity.getWindow().getDecorView(), id);
        assertNotNull("no key shows with id " + id, key);
        return key;
    }

    /**
     * Searches depth-first in child order. A view that is not VISIBLE ends the search of its whole
     * subtree, and the first visible match wins. Returns null when nothing visible carries the id,
     * which tests use to prove that a key is not shown.
     */
    private static View findShown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String display(Calculator activity) {
        return ((CalculatorDisplay) activity.findViewById(R.id.display)).getText().toString();
    }

    /**
     * Sends a down and then a cancel at the same point, so press feedback such as sound or
     * vibration runs but no click is produced. Tests call performClick separately to enter the
     * key.
     */
    private static void touchDown(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        view.dispatchTouchEvent(down);
        // The cancel comes ten milliseconds after the down and ends the gesture, so the view is
        // not left pressed.
        MotionEvent cancel = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_CANCEL, 1, 1, 0);
        view.dispatchTouchEvent(cancel);
    }

    @Test
    public void simplePadCalculatesAndDeleteFollowsTheMode() {
        Calculator activity = start();
        // AsxCalculator's part of layout main does not show here
        assertNull(findShown(activity.getWindow().getDecorView(), R.id.calculatorDrawer));
        press(activity, R.id.digit1, R.id.digit2, R.id.plus, R.id.digit3, R.id.dot, R.id.digit5);
        assertEquals("12+3.5", display(activity));
        press(activity, R.id.del);
        assertEquals("12+3.", display(activity));
        // 12+3. followed by ×4 evaluates as 12+3×4 = 24, so a trailing point reads as a whole
        // number and × binds tighter than +.
        press(activity, R.id.mul, R.id.digit4, R.id.equal);
        assertEquals("24", display(activity));
        // right after a result the delete key clears
        press(activity, R.id.del);
        assertEquals("", display(activity));
        // a malformed expression shows the error; the next key replaces it
        press(activity, R.id.digit7, R.id.div, R.id.digit0, R.id.equal);
        assertEquals(activity.getString(R.string.error), display(activity));
        press(activity, R.id.digit8);
        assertEquals("8", display(activity));
        // an operator goes on from a result, a digit starts anew
        press(activity, R.id.equal, R.id.plus, R.id.digit2, R.id.equal);
        assertEquals("10", display(activity));
        press(activity, R.id.digit5);
        assertEquals("5", display(activity));
        // a zero result does not scroll the expression up, and a zero is no text to move
        press(activity, R.id.minus, R.id.digit5, R.id.equal);
        TextView moved = activity.findViewById(R.id.display_text_view);
        assertEquals("0", display(activity));
        assertEquals("0", moved.getText().toString());
        press(activity, R.id.digit7);
        assertEquals("", moved.getText().toString());
    }

    @Test
    public void displayRulesOperatorsPointsAndFunctions() {
        Calculator activity = start();
        // a second operator takes the place of the first, but − may follow × for a negative
        press(activity, R.id.digit5, R.id.plus, R.id.mul, R.id.minus, R.id.digit2);
        assertEquals("5×−2", display(activity));
        // The second point in one number is dropped, so .5.5 goes in as .55, and 5×−2.55 = −12.75.
        press(activity, R.id.dot, R.id.digit5, R.id.dot, R.id.digit5, R.id.equal);
        assertEquals("−12.75", display(activity));
        // keys typed on the display follow the same rules
        press(activity, R.id.del);
        CalculatorDisplay view = (CalculatorDisplay) activity.findViewById(R.id.display);
        // Text appended straight to the Editable goes through the same filtering: the * replaces
        // the − as a second operator, which leaves 9×.
        view.getText().append("9").append("-").append("*");
        assertEquals("9×", display(activity));
        // a function and its bracket are deleted together
        ((CompoundButton) activity.findViewById(R.id.switch_calculator_style)).setChecked(true);
        press(activity, R.id.sin);
        assertEquals("9×sin(", display(activity));
        press(activity, R.id.del);
        assertEquals("9×", display(activity));
    }

    @Test
    public void slidingSwitchFlipsBetweenThePads() {
        Calculator activity = start();
        CompoundButton styleSwitch = (CompoundButton) activity.findViewById(R.id.switch_calculator_style);
        // The content description names the pad the switch would move to, so it changes once the
        // flip has happened.
        AccessibilityNodeInfo info = styleSwitch.createAccessibilityNodeInfo();
        assertEquals(activity.getString(R.string.switch_to_scientific_pad), info.getContentDescription());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.external_pad).getVisibility());

        styleSwitch.performClick();
        assertTrue(styleSwitch.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.external_pad).getVisibility());
        // One second of looper time lets the flip finish before the description and the keys are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.switch_to_standard_pad),
                styleSwitch.createAccessibilityNodeInfo().getContentDescription());
        // the scientific keys show and work: cos(π) = −1, (2+3)! = 120, √9 = 3
        press(activity, R.id.cos, R.id.pi, R.id.rparen, R.id.equal);
        assertEquals("−1", display(activity));
        press(activity, R.id.lparen, R.id.digit2, R.id.plus, R.id.digit3, R.id.rparen,
                R.id.factorial, R.id.equal);
        assertEquals("120", display(activity));
        // Either way the expression groups, the result is 9: (√9)² = 9 and √(9²) = 9.
        press(activity, R.id.sqrt, R.id.digit9, R.id.power, R.id.digit2, R.id.equal);
        assertEquals("9", display(activity));

        styleSwitch.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.external_pad).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // After the flip back, the scientific keys are hidden, so findShown returns null for them.
        assertNull(findShown(activity.getWindow().getDecorView(), R.id.sin));
        assertNull(findShown(activity.getWindow().getDecorView(), R.id.pi));
        press(activity, R.id.digit4);
        assertEquals("4", display(activity));
    }

    @Test
    public void expressionHistoryAndDeleteModeComeBack() {
        // The controller is kept so the first activity can be destroyed; the new activity then
        // finds the expression and the history stored.
        ActivityController<Calculator> controller = Robolectric.buildActivity(Calculator.class).setup();
        Calculator activity = started(controller);
        press(activity, R.id.digit1, R.id.digit2, R.id.plus, R.id.digit3, R.id.equal);
        controller.pause().stop().destroy();

        activity = start();
        // The new activity starts on the last result, 12+3 = 15.
        assertEquals("15", display(activity));
        Persist persist = new Persist(activity);
        // Reads the stored state directly. One calculation leaves two history entries, and the
        // first holds the expression as it was typed.
        persist.load();
        assertEquals(2, persist.history.mEntries.size());
        assertEquals("12+3", persist.history.mEntries.get(0).getBase());
        // an operator goes on from the restored result
        press(activity, R.id.mul, R.id.digit2);
        assertEquals("15×2", display(activity));
        press(activity, R.id.equal);
        // Calling onPause directly stores the state without destroying the activity; start then
        // builds a fresh activity that reads it.
        activity.onPause();

        // a digit starts a new number on the restored result
        activity = start();
        assertEquals("30", display(activity));
        // 30 comes back as a result, so the first 7 replaces it.
        press(activity, R.id.digit7, R.id.digit7);
        assertEquals("77", display(activity));
        activity.onPause();

        // a restored expression takes more digits, and the delete key deletes one
        activity = start();
        // 77 comes back as an expression, not a result, so the 3 is appended and delete removes
        // one character instead of clearing.
        press(activity, R.id.digit3);
        assertEquals("773", display(activity));
        press(activity, R.id.del);
        assertEquals("77", display(activity));
    }

    @Test
    public void keyViewsSoundOrVibrateAndForwardToTheListener() throws Exception {
        Calculator activity = start();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The sound pool is a static field of Anim. It is read by reflection so that its shadow
        // can report which sounds were played.
        Field poolField = Anim.class.getDeclaredField("soundPool");
        poolField.setAccessible(true);
        SoundPool pool = (SoundPool) poolField.get(null);

        View zero = shownKey(activity, R.id.digit0);
        assertTrue(zero instanceof Anim);
        touchDown(zero);
        // Anim keys play the press sound on touch down.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.calc_press_sam));
        zero.performClick();

        View one = shownKey(activity, R.id.digit1);
        assertTrue(one instanceof CalculatorButton);
        touchDown(one);
        // CalculatorButton keys vibrate for 30 ms on touch down.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        one.performClick();

        View plus = shownKey(activity, R.id.plus);
        assertTrue(plus instanceof CalculatorImageButton);
        // Cancels the earlier vibration so that isVibrating reflects only the press on the plus
        // key.
        vibrator.cancel();
        touchDown(plus);
        assertTrue(shadowOf(vibrator).isVibrating());
        plus.performClick();
        // Each touchDown was followed by a click, so 0, 1 and + were all entered.
        assertEquals("01+", display(activity));

        ((CompoundButton) activity.findViewById(R.id.switch_calculator_style)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        View pi = shownKey(activity, R.id.pi);
        assertTrue(pi instanceof AnimLand);
        // Clears the record of played sounds so the next check sees only the press on the π key.
        shadowOf(pool).clearPlayed();
        touchDown(pi);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.calc_press_sam));
        pi.performClick();
        assertEquals("01+π", display(activity));
    }

    @Test
    public void secretCodesThemeColorAndTypeface() {
        Application app = RuntimeEnvironment.getApplication();
        // A bare run of ! and a run that contains a letter are both rejected.
        assertTrue(SecretCodeHandler.isSecretCode("!!889!"));
        assertFalse(SecretCodeHandler.isSecretCode("!!!"));
        assertFalse(SecretCodeHandler.isSecretCode("!!12a!"));

        SecretCodeHandler.triggerSecretCode(app, "!!889!");
        // getNextStartedActivity returns and removes the oldest started intent, so the later null
        // means the second trigger started nothing.
        Intent tty = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.phone.CallFeaturesSetting", tty.getComponent().getClassName());
        assertEquals("TTY", tty.getStringExtra("shortcut"));
        // With airplane mode on, the same code starts no activity.
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        SecretCodeHandler.triggerSecretCode(app, "!!889!");
        assertNull(shadowOf(app).getNextStartedActivity());

        SecretCodeHandler.triggerSecretCode(app, "!!4636!");
        // The other code goes out as a broadcast, not as an activity intent.
        Intent code = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.provider.Telephony.SECRET_CODE", code.getAction());
        assertEquals("android_secret_code://cdma4636", code.getDataString());

        // no theme package is installed here, so no accent colour
        assertEquals(0, ThemeFinder.getColor(app.getResources()));
        // The helper returns a typeface, and the assertSame below shows that the same instance is
        // kept and returned on a second call.
        Typeface typeface = UiUtils.getMiuiTypeface(app);
        assertNotNull(typeface);
        assertSame(typeface, UiUtils.getMiuiTypeface(app));
    }
}
