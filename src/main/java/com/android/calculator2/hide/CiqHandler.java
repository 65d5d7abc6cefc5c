/*
 * Turns calculator key touches into service intents. sendCiqIntent maps the view id to a key code,
 * filters the touch action and marks it as press or release. It then starts the service with both
 * values as extras. Unmapped ids and actions such as ACTION_MOVE produce no intent.
 */
package com.android.calculator2.hide;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.android.calculator2.R;

public class CiqHandler {
    private static final String TAG = CiqHandler.class.getSimpleName();

    private static final String CIQ_ACTION = "com.htc.android.iqagent.action.ui01";
    private static final String CIQ_EXTRA_KEY_CODE = "wKeyCode";
    private static final String CIQ_EXTRA_KEY_EVENT = "ucKeyEvent";

    public static void sendCiqIntent(Context context, int viewId,
        MotionEvent event) {
        int keyCode = getKeyCode(viewId);
        HideUtils.log(TAG, "code: ", keyCode);
        // getKeyCode returns -1 for unmapped views, so the keyCode > 0 test skips them; a null
        // context is skipped as well.
        if (keyCode > 0 && isEventAcceptable(event) && context != null) {
            char keyEventType = getKeyEventType(event);
            HideUtils.log(TAG, String.valueOf(keyEventType));

            Intent intent = new Intent(CIQ_ACTION);
            intent.putExtra(CIQ_EXTRA_KEY_CODE, keyCode);
            // The event type is sent as a char extra, not an int, so the receiver must read it as
            // a char.
            intent.putExtra(CIQ_EXTRA_KEY_EVENT, keyEventType);
            context.startService(intent);
        }
    }

    // Key codes are the ASCII values of the key labels ('0'-'9', '*', '#')
    private static int getKeyCode(int viewId) {
        int keyCode = -1;
        switch (viewId) {
        case R.id.digit0:
            keyCode = 48;
            break;
        case R.id.digit1:
            keyCode = 49;
            break;
        case R.id.digit2:
            keyCode = 50;
            break;
        case R.id.digit3:
            keyCode = 51;
            break;
        case R.id.digit4:
            keyCode = 52;
            break;
        case R.id.digit5:
            keyCode = 53;
            break;
        case R.id.digit6:
            keyCode = 54;
            break;
        case R.id.digit7:
            keyCode = 55;
            break;
        case R.id.digit8:
            keyCode = 56;
            break;
        case R.id.digit9:
            keyCode = 57;
            break;
        // The power and factorial keys are reported as '*' (42) and '#' (35).
        case R.id.power:
            keyCode = 42;
            break;
        case R.id.factorial:
            keyCode = 35;
            break;
        default:
            break;
        }
        return keyCode;
    }

    private static char getKeyEventType(MotionEvent event) {
        // Every accepted action except ACTION_DOWN, that is UP or CANCEL, is sent as 0x31; only
        // DOWN is sent as 0x30.
        char keyEventType = 0x31;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            keyEventType = 0x30;
        }
        return keyEventType;
    }

    private static boolean isEventAcceptable(MotionEvent event) {
        int action = event.getAction();
        // Moves and other actions are rejected, so only the start and end of a touch are reported.
        return action == MotionEvent.ACTION_DOWN
            || action == MotionEvent.ACTION_UP
            || action == MotionEvent.ACTION_CANCEL;
    }

}
