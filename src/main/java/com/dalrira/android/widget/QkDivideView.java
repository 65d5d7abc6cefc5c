/*
 * Inflates a divider layout into itself, reads the display mode and an optional icon from XML
 * attributes, and then sets the divider lines, title row and icon visible or gone and styles the
 * title to suit the mode. The mode and icon setters rerun updateView, so what is shown always
 * follows the latest mode and icon.
 */
package com.dalrira.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.android.common.R;

/**
 * Divide QkWidget. A divider line with an optional title text and icon.
 * 
 * divideMode is the configuration item of the QkWidget style.
 * You can choose whether to display the title text or Icon
 *
 * @see #setMode(int)
 * 
 */
public class QkDivideView extends RelativeLayout {

	/** Display Nothing */
	public static final int MODE_NOTHING = 0; // Display nothing
	/** Display Title */
	public static final int MODE_TITLE_ONLY = 1;
	/** Display title and separation bar */
	public static final int MODE_TITLE = 2;
	/** Display bold title and divider */
	public static final int MODE_BOLD_TITLE = 3;
	/** Display icon title and divider */
	public static final int MODE_ICON_TITLE = 4;

	private View mVDivide;
	private View mVTopDivide;
	private View mVBottomDivide;
	private LinearLayout mLlTitle;
	private ImageView mIvIcon;
	private TextView mTvTitle;

	/**
	 * One of the MODE_ constants; any other value still shows both dividers, the bottom divider
	 * and the title, but leaves the title's style as it was.
	 */
	private int mMode;
	private Drawable mIconDrawable;

	public QkDivideView(Context context) {
		this(context, null);
	}

	@SuppressWarnings("ResourceType")
	public QkDivideView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(getContext(), R.layout.qk_widget_divider_item, this);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.QkDivideView);
		mMode = a.getInteger(R.styleable.QkDivideView_divideMode, MODE_NOTHING);
		int icon = a.getResourceId(R.styleable.QkDivideView_qk_icon, 0);
		// A resource id of 0 means the attribute is absent, so no icon is loaded.
		if (icon > 0) {
			mIconDrawable = getResources().getDrawable(icon);
		}
		a.recycle();

		// Views must be looked up before updateView touches them.
		initView();
		updateView();
	}

	private void initView() {
		mVDivide = findViewById(R.id.qkwidget_divider);
		mVTopDivide = findViewById(R.id.qkwidget_top_divider);
		mVBottomDivide = findViewById(R.id.qkwidget_bottom_divider);
		mLlTitle = (LinearLayout) findViewById(R.id.qkwidget_divider_title);
		mIvIcon = (ImageView) findViewById(R.id.qkwidget_divider_icon);
		mTvTitle = (TextView) findViewById(R.id.qkwidget_divider_text);
	}

	@SuppressWarnings("ResourceType")
	private void updateView() {
		// Example: MODE_TITLE_ONLY hides the two dividers but keeps the bottom divider and the
		// title, while MODE_NOTHING keeps those two dividers and hides the bottom divider and the
		// title.
		mVDivide.setVisibility(mMode == MODE_TITLE_ONLY ? GONE : VISIBLE);
		mVTopDivide.setVisibility(mMode == MODE_TITLE_ONLY ? GONE : VISIBLE);
		mVBottomDivide.setVisibility(mMode == MODE_NOTHING ? GONE : VISIBLE);
		mLlTitle.setVisibility(mMode == MODE_NOTHING ? GONE : VISIBLE);
		// The icon shows only in MODE_ICON_TITLE, and only once a drawable has been set.
		mIvIcon.setVisibility(mMode == MODE_ICON_TITLE &&
                mIconDrawable != null ? VISIBLE : GONE);

		switch (mMode) {
		case MODE_TITLE:
			mTvTitle.setTextColor(0x66000000);
			mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			// A null typeface returns the title to the default font after the bold mode.
			mTvTitle.setTypeface(null);
			break;
		case MODE_BOLD_TITLE:
			mTvTitle.setTextColor(0xFF333333);
			mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
			mTvTitle.setTypeface(typeface);
			break;
		case MODE_ICON_TITLE:
			mTvTitle.setTextColor(0xFF333333);
			mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mTvTitle.setTypeface(null);
			if (mIconDrawable != null) {
				mIvIcon.setImageDrawable(mIconDrawable);
			}
			break;
		}

	}

	/** Set title */
	public void setTitle(CharSequence title) {
		// Changes only the text; whether the title row is visible still depends on the mode.
		mTvTitle.setText(title);
	}

	/** Set icon */
	public void setIcon(int id) {
		// Reruns updateView so the icon appears if the mode is already MODE_ICON_TITLE.
		mIconDrawable = getResources().getDrawable(id);
		mIvIcon.setImageDrawable(mIconDrawable);
		updateView();
	}

	/** Set icon */
	public void setIcon(Bitmap bitmap) {
		mIconDrawable = new BitmapDrawable(getResources(), bitmap);
		mIvIcon.setImageDrawable(mIconDrawable);
		updateView();
	}

	/** Set icon */
	public void setIcon(Drawable drawable) {
		mIconDrawable = drawable;
		mIvIcon.setImageDrawable(mIconDrawable);
		updateView();
	}

	/** Get display mode */
	public int getMode() {
		return mMode;
	}

	/** Set display mode */
	public void setMode(int mode) {
		// No range check; the value goes straight to updateView.
		mMode = mode;
		updateView();
	}

	/** Get split view */
	public View getDivideView() {
		return mVDivide;
	}

	/** Get Icon view */
	public ImageView getIconView() {
		return mIvIcon;
	}

	/** Get title view */
	public TextView getTitleView() {
		return mTvTitle;
	}
}
