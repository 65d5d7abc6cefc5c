package com.android.calculator2.logic;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.android.calculator2.R;
import com.android.calculator2.view.ConvertTextView;
import com.dalrira.android.common.utils.LOG;

/**
 * Click and long-click listener of the convert pad keys (R.array.convert_pad). Digits and the point
 * go to LocalConvertLogic.insert, clear to onClear and delete to onDelete. Holding delete keeps
 * deleting, one character per tick through LocalConvertLogic.handler, until the key is released or
 * the input row is down to "0".
 */
public class ConvertpadEventListener implements View.OnClickListener, View.OnLongClickListener {
    private static final String LOG_TAG = "ConvertpadEventListener";
    /** Time between two deletions while delete is held, in ms. */
    private static final long DELETE_REPEAT_DELAY = 100;

    private Context mContext;
    private LocalConvertLogic mHandler;
    private ConvertTextView mView;
    private Handler mRepeatHandler = new Handler();

    public ConvertpadEventListener(Context context) {
        mContext = context;
    }

    public void setHandler(LocalConvertLogic handler) {
        mHandler = handler;
    }

    public void setView(ConvertTextView view) {
        mView = view;
    }

    @Override
    public void onClick(View view) {
        if (mHandler == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.convert_clear) {
            mHandler.onClear();
        } else if (id == R.id.convert_delete) {
            mHandler.onDelete();
        } else {
            String key = getKeyText(id);
            if (key != null) {
                mHandler.insert(key);
            }
        }
    }

    @Override
    public boolean onLongClick(final View view) {
        if (view.getId() != R.id.convert_delete || mHandler == null) {
            return false;
        }
        LOG.i(LOG_TAG, "onLongClick", "repeat delete");
        mRepeatHandler.removeCallbacksAndMessages(null);
        mRepeatHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mHandler == null || !view.isPressed() || isAtZero()) {
                    return;
                }
                mHandler.handler.sendEmptyMessage(0);
                mRepeatHandler.postDelayed(this, DELETE_REPEAT_DELAY);
            }
        });
        return true;
    }

    private boolean isAtZero() {
        return mView != null && "0".equals(mView.getText().toString());
    }

    /**
     * The text a digit or point key inserts, null for any other key.
     */
    private String getKeyText(int id) {
        if (id == R.id.convert_digit0) {
            return "0";
        } else if (id == R.id.convert_digit1) {
            return "1";
        } else if (id == R.id.convert_digit2) {
            return "2";
        } else if (id == R.id.convert_digit3) {
            return "3";
        } else if (id == R.id.convert_digit4) {
            return "4";
        } else if (id == R.id.convert_digit5) {
            return "5";
        } else if (id == R.id.convert_digit6) {
            return "6";
        } else if (id == R.id.convert_digit7) {
            return "7";
        } else if (id == R.id.convert_digit8) {
            return "8";
        } else if (id == R.id.convert_digit9) {
            return "9";
        } else if (id == R.id.convert_dot) {
            return ".";
        }
        return null;
    }
}
