package com.android.calculator2;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassicDebugTest {
    @Test
    public void dbg() {
        Calculator a = Robolectric.buildActivity(Calculator.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.digit1).performClick();
        CalculatorDisplay d = (CalculatorDisplay) a.findViewById(R.id.display);
        System.out.println("DBG after 1: [" + d.getText() + "] child " + d.getDisplayedChild()
            + " c0=[" + ((EditText) d.getChildAt(0)).getText() + "] c1=[" + ((EditText) d.getChildAt(1)).getText() + "]");
        System.out.println("DBG count " + d.getChildCount() + " which " + d.getDisplayedChild() + " c0 " + System.identityHashCode(d.getChildAt(0)) + " c1 " + System.identityHashCode(d.getChildAt(1)) + " cur " + System.identityHashCode(d.getCurrentView()) + " next " + System.identityHashCode(d.getNextView()));
        System.out.println("DBG next is c0? " + (d.getNextView() == d.getChildAt(0)) + " current c1? " + (d.getCurrentView() == d.getChildAt(1)));
        EditText n = (EditText) d.getNextView();
        n.setText("5");
        System.out.println("DBG n=[" + n.getText() + "] c0=[" + ((EditText) d.getChildAt(0)).getText() + "] c1=[" + ((EditText) d.getChildAt(1)).getText() + "]");
        d.showNext();
        System.out.println("DBG shown: c0=[" + ((EditText) d.getChildAt(0)).getText() + "] c1=[" + ((EditText) d.getChildAt(1)).getText() + "]");
        d.setText("5", CalculatorDisplay.Scroll.NONE);
        System.out.println("DBG after set5 NONE: [" + d.getText() + "] child " + d.getDisplayedChild()
            + " c0=[" + ((EditText) d.getChildAt(0)).getText() + "] c1=[" + ((EditText) d.getChildAt(1)).getText() + "]");
        d.setText("7", CalculatorDisplay.Scroll.UP);
        System.out.println("DBG after set7 UP: [" + d.getText() + "] child " + d.getDisplayedChild()
            + " c0=[" + ((EditText) d.getChildAt(0)).getText() + "] c1=[" + ((EditText) d.getChildAt(1)).getText() + "]");
        ((EditText) d.getChildAt(0)).setText("8");
        System.out.println("DBG direct: c0=[" + ((EditText) d.getChildAt(0)).getText() + "]");
        a.findViewById(R.id.equal).performClick();
        System.out.println("DBG after =: [" + d.getText() + "] child " + d.getDisplayedChild()
            + " c0=[" + ((EditText) d.getChildAt(0)).getText() + "] c1=[" + ((EditText) d.getChildAt(1)).getText() + "]");
    }
}
