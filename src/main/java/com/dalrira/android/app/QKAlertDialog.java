/*
 * Lays out the dialog in code as one vertical column of title, message, list and button bar, with
 * every row hidden until it is given content. The private setters show or hide a row depending on
 * whether its content is null, and they wire the click handlers. Builder stores each setting and
 * applies all of them when create() first builds the dialog. From then on, each setter call also
 * goes straight to that dialog. The window's own title is turned off, so the title row here is the
 * only title shown.
 */
package com.dalrira.android.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Alert dialog with an optional title, message, single-choice list and negative/positive buttons.
 * A button click calls its listener and then closes the dialog; a list click only calls its
 * listener, which closes the dialog itself when it wants to.
 */
public class QKAlertDialog extends Dialog {

    /**
     * These views are created once in initView and never replaced; the setters below only change
     * their text, adapter, listeners and visibility.
     */
    private TextView mTitleView;
    private TextView mMessageView;
    private ListView mListView;
    private LinearLayout mButtonBar;
    private Button mNegativeButton;
    private Button mPositiveButton;

    public QKAlertDialog(Context context) {
        super(context);
        // This must come before setContentView in initView, because Android throws when a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(context);
    }

    /**
     * Converts a size in dp to whole pixels, cutting off any fraction: at a density of 1.5, 20 dp
     * gives 30 px and 15 dp gives 22 px.
     */
    private int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private void initView(Context context) {
        int pad = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The padding is halved and quartered in pixels, not in dp: with pad at 30 px, the column
        // gets 15 px above and 7 px below.
        root.setPadding(0, pad / 2, 0, pad / 4);

        mTitleView = new TextView(context);
        // The rows use the platform's own ids, so they can be looked up with android.R.id.title,
        // message, list, button1 and button2.
        mTitleView.setId(android.R.id.title);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setPadding(pad, pad / 2, pad, pad / 2);
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mMessageView = new TextView(context);
        mMessageView.setId(android.R.id.message);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessageView.setPadding(pad, pad / 2, pad, pad / 2);
        mMessageView.setVisibility(View.GONE);
        root.addView(mMessageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mListView = new ListView(context);
        mListView.setId(android.R.id.list);
        // Single choice mode lets setItemChecked mark one row, which
        // simple_list_item_single_choice rows draw as a checked radio button.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setVisibility(View.GONE);
        // A height of 0 with weight 1 gives the list the height the other rows leave over, instead
        // of its full content height.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        listParams.weight = 1;
        root.addView(mListView, listParams);

        mButtonBar = new LinearLayout(context);
        mButtonBar.setOrientation(LinearLayout.HORIZONTAL);
        // END gravity pushes both buttons to the trailing edge of the bar.
        mButtonBar.setGravity(Gravity.END);
        mButtonBar.setPadding(pad / 2, 0, pad / 2, 0);
        mButtonBar.setVisibility(View.GONE);
        mNegativeButton = new Button(context);
        mNegativeButton.setId(android.R.id.button2);
        mNegativeButton.setVisibility(View.GONE);
        mPositiveButton = new Button(context);
        mPositiveButton.setId(android.R.id.button1);
        mPositiveButton.setVisibility(View.GONE);
        // Negative is added first, so it stands before the positive button in the row.
        mButtonBar.addView(mNegativeButton);
        mButtonBar.addView(mPositiveButton);
        root.addView(mButtonBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void setText(TextView view, CharSequence text) {
        view.setText(text);
        // Only null hides the view; an empty string keeps it visible as a blank row.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * which is the value handed to the listener, BUTTON_NEGATIVE or BUTTON_POSITIVE, as Builder
     * passes it.
     */
    private void setButton(Button button, CharSequence text,
                           final DialogInterface.OnClickListener listener, final int which) {
        if (text == null) {
            button.setVisibility(View.GONE);
            // The old click handler is dropped too, so a hidden button keeps no listener from an
            // earlier call.
            button.setOnClickListener(null);
        } else {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(QKAlertDialog.this, which);
                    }
                    // The dialog is dismissed after the listener returns, even when no listener
                    // was given, so the listener still runs while the dialog is showing.
                    dismiss();
                }
            });
        }
        // The bar's visibility is worked out again on every call from both buttons, so the bar
        // shows while either button is visible and hides once both are gone.
        mButtonBar.setVisibility(mNegativeButton.getVisibility() == View.VISIBLE
                || mPositiveButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    private void setItems(String[] items, int checkedItem,
                          final DialogInterface.OnClickListener listener) {
        // Null items remove the adapter as well, so no rows from an earlier list stay in the
        // hidden view.
        if (items == null) {
            mListView.setAdapter(null);
            mListView.setVisibility(View.GONE);
            return;
        }
        mListView.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_single_choice, items));
        // Clears the row checked in an earlier list before the new one is checked.
        mListView.clearChoices();
        // An out-of-range index, such as Builder's default of -1, leaves no row checked and the
        // list unscrolled.
        if (checkedItem >= 0 && checkedItem < items.length) {
            mListView.setItemChecked(checkedItem, true);
            mListView.setSelection(checkedItem);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position goes to the listener as which; unlike a button click, a row click
                // leaves the dialog open.
                if (listener != null) {
                    listener.onClick(QKAlertDialog.this, position);
                }
            }
        });
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one dialog and keeps it: every create() returns that same dialog, and setters called
     * after it was built change it in place, so a later show() shows the new items and checked row.
     */
    public static class Builder {
        /**
         * These fields are copies of every setting, kept so create() can apply them to a dialog
         * built later; after create(), changes reach the dialog through the setters.
         */
        private Context mContext;
        private QKAlertDialog mDialog;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private String[] mItems;
        private int mCheckedItem = -1;
        private DialogInterface.OnClickListener mItemListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            // Once the dialog exists, the change is applied to it at once; the other setters
            // follow the same pattern.
            if (mDialog != null) {
                mDialog.setText(mDialog.mTitleView, title);
            }
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            if (mDialog != null) {
                mDialog.setText(mDialog.mMessageView, message);
            }
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            if (mDialog != null) {
                mDialog.setButton(mDialog.mNegativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
            }
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            if (mDialog != null) {
                mDialog.setButton(mDialog.mPositiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
            }
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            if (mDialog != null) {
                mDialog.setOnDismissListener(listener);
            }
            return this;
        }

        public Builder setSingleChoiceItems(String[] items, int checkedItem,
                                            DialogInterface.OnClickListener listener) {
            mItems = items;
            mCheckedItem = checkedItem;
            mItemListener = listener;
            if (mDialog != null) {
                mDialog.setItems(items, checkedItem, listener);
            }
            return this;
        }

        /**
         * Only the first call builds the dialog and applies the stored settings; later calls
         * return the same instance without applying anything again.
         */
        public QKAlertDialog create() {
            if (mDialog == null) {
                mDialog = new QKAlertDialog(mContext);
                mDialog.setText(mDialog.mTitleView, mTitle);
                mDialog.setText(mDialog.mMessageView, mMessage);
                mDialog.setButton(mDialog.mNegativeButton, mNegativeText, mNegativeListener,
                        DialogInterface.BUTTON_NEGATIVE);
                mDialog.setButton(mDialog.mPositiveButton, mPositiveText, mPositiveListener,
                        DialogInterface.BUTTON_POSITIVE);
                mDialog.setItems(mItems, mCheckedItem, mItemListener);
                mDialog.setOnDismissListener(mOnDismissListener);
            }
            return mDialog;
        }

        /**
         * Shows the one dialog that create() keeps, so calling show() again shows that same dialog
         * with whatever the setters have changed.
         */
        public QKAlertDialog show() {
            QKAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Does nothing before create() or while the dialog isn't showing; a dismiss here runs the
         * dismiss listener but no button listener.
         */
        public void dismiss() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }
}
