/*
 * The one click listener of every key of Calculator's pads and AsxCalculator's image keys, and
 * the key listener of Calculator's display. Each key id becomes a Logic call: the text it adds, or
 * delete, clear, plus-minus and equal.
 */
package com.android.calculator2;

import android.view.KeyEvent;
import android.view.View;

import miui.util.HapticFeedbackUtil;

class EventListener implements View.OnKeyListener, View.OnClickListener {
    private Logic mHandler;
    /** When set, every key click also gives haptic feedback. */
    private HapticFeedbackUtil mFeedback;

    void setHandler(Logic handler) {
        setHandler(handler, null);
    }

    void setHandler(Logic handler, HapticFeedbackUtil feedback) {
        mHandler = handler;
        mFeedback = feedback;
    }

    @Override
    public void onClick(View view) {
        if (mFeedback != null) {
            mFeedback.performHapticFeedback("calculator", false);
        }
        switch (view.getId()) {
        case R.id.del:
        case R.id.bt_backspace:
            mHandler.onDelete();
            break;
        case R.id.bt_clear:
            mHandler.onClear();
            break;
        case R.id.equal:
        case R.id.bt_equal:
            mHandler.onEnter();
            break;
        case R.id.bt_plusminus:
            mHandler.onPlusMinus();
            break;
        default:
            String text = getKeyText(view.getId());
            if (text != null) {
                mHandler.insert(text);
            }
            break;
        }
    }

    /**
     * The text a key adds to the expression; functions come with their opening bracket.
     */
    private static String getKeyText(int id) {
        switch (id) {
        case R.id.digit0: case R.id.bt_00: return "0";
        case R.id.digit1: case R.id.bt_01: return "1";
        case R.id.digit2: case R.id.bt_02: return "2";
        case R.id.digit3: case R.id.bt_03: return "3";
        case R.id.digit4: case R.id.bt_04: return "4";
        case R.id.digit5: case R.id.bt_05: return "5";
        case R.id.digit6: case R.id.bt_06: return "6";
        case R.id.digit7: case R.id.bt_07: return "7";
        case R.id.digit8: case R.id.bt_08: return "8";
        case R.id.digit9: case R.id.bt_09: return "9";
        case R.id.dot: case R.id.bt_dot: return ".";
        case R.id.plus: case R.id.bt_add: return "+";
        case R.id.minus: case R.id.bt_sub: return "\u2212";
        case R.id.mul: case R.id.bt_mul: return "\u00D7";
        case R.id.div: case R.id.bt_div: return "\u00F7";
        case R.id.lparen: case R.id.bt_parenthesis: return "(";
        case R.id.rparen: return ")";
        case R.id.power: case R.id.bt_xy: return "^";
        case R.id.bt_x2: return "^2";
        case R.id.factorial: case R.id.bt_factorial: return "!";
        case R.id.bt_percent: return "%";
        case R.id.sqrt: return "\u221A";
        case R.id.bt_root: return "\u221A(";
        case R.id.pi: case R.id.bt_pie: return "\u03C0";
        case R.id.econst: case R.id.bt_ex: return "e";
        case R.id.bt_exp: return "e^(";
        case R.id.bt_throughput: return "1\u00F7(";
        case R.id.bt_abs: return "abs(";
        case R.id.sin: case R.id.bt_sin: return "sin(";
        case R.id.cos: case R.id.bt_cos: return "cos(";
        case R.id.tan: case R.id.bt_tan: return "tan(";
        case R.id.ln: case R.id.bt_in: return "ln(";
        case R.id.log: case R.id.bt_log: return "log(";
        default: return null;
        }
    }

    /**
     * Keys typed on the display: delete and enter go through Logic, the rest is typed by the
     * display's own key listener.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DEL:
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                mHandler.onDelete();
            }
            return true;
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_EQUALS:
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                mHandler.onEnter();
            }
            return true;
        default:
            return false;
        }
    }
}
