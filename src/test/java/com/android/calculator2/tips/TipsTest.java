/*
 * Exercises the Tips activity under Robolectric. The helper text reads a TextView by id, and press
 * clicks views by id. The one test keeps a single activity throughout, so each assertion depends
 * on the state the earlier steps left. Its steps are bill entry, percent and person steppers,
 * typed percent limits, reset, and finally the Up navigation.
 */
package com.android.calculator2.tips;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.calculator2.Calculator;
import com.android.calculator2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    private static String text(Tips tips, int id) {
        return ((TextView) tips.findViewById(id)).getText().toString();
    }

    private static void press(Tips tips, int... ids) {
        for (int id : ids) {
            // performClick returns true only when a click listener handled the click, so a button
            // with no listener fails here.
            assertTrue(tips.findViewById(id).performClick());
        }
    }

    @Test
    public void billPercentAndPersonsGiveTipTotalAndShare() {
        Tips tips = Robolectric.buildActivity(Tips.class).setup().get();
        EditText percent = tips.findViewById(R.id.ed_percent);
        // the empty percent and persons fields take their hints, 15 and 1
        ((EditText) tips.findViewById(R.id.bill_amount)).setText("100");
        // 100 at the 15 % hint gives a 15.00 tip, a 115.00 total, and a 115.00 share for the
        // single person.
        assertEquals("15.00", text(tips, R.id.tip_amount));
        assertEquals("115.00", text(tips, R.id.total_amount));
        assertEquals("115.00", text(tips, R.id.result));

        // the percent steps by 5 from its hint, never past 30 nor below 5
        press(tips, R.id.add_percent, R.id.add_percent, R.id.add_percent, R.id.add_percent);
        // 15 plus four steps of 5 would be 35; it stops at 30.
        assertEquals("30", percent.getText().toString());
        press(tips, R.id.minus_percent, R.id.minus_percent, R.id.minus_percent, R.id.minus_percent,
                R.id.minus_percent, R.id.minus_percent);
        // 30 minus six steps of 5 would be 0; it stops at 5.
        assertEquals("5", percent.getText().toString());
        // persons step by 1, never below 1
        press(tips, R.id.add_person, R.id.add_person, R.id.minus_person);
        assertEquals("2", text(tips, R.id.person));
        // The percent is 5 now, so the total is 105.00, and split between 2 persons that is 52.50.
        assertEquals("52.50", text(tips, R.id.result));
        press(tips, R.id.minus_person, R.id.minus_person);
        assertEquals("1", text(tips, R.id.person));

        // a typed percent above 30 is refused
        percent.setText("3");
        // With the cursor after "3", inserting "5" makes 35. That is over 30, so the edit is
        // refused and the field stays "3".
        percent.setSelection(1);
        percent.getText().insert(1, "5");
        assertEquals("3", percent.getText().toString());
        // "30" is within the limit, so the tip on 100 becomes 30.00.
        percent.getText().insert(1, "0");
        assertEquals("30.00", text(tips, R.id.tip_amount));
        // a lone point is no percent: + steps from the hint
        percent.setText(".");
        press(tips, R.id.add_percent);
        // The hint 15 plus one step of 5 gives 20.
        assertEquals("20", percent.getText().toString());

        press(tips, R.id.reset);
        // Joining all six texts checks in one assertion that every field is empty after reset.
        assertEquals("", text(tips, R.id.bill_amount) + percent.getText() + text(tips, R.id.person)
                + text(tips, R.id.tip_amount) + text(tips, R.id.total_amount) + text(tips, R.id.result));

        // Up returns to Calculator
        assertTrue(shadowOf(tips).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(tips).getNextStartedActivity();
        assertEquals(Calculator.class.getName(), up.getComponent().getClassName());
        // The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other bit set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags());
    }
}
