/*
 * Shows a row of equal-width text tabs for a ViewPager and tints their text to follow the pager's
 * scroll. The constructor builds a horizontal LinearLayout child and loads dimensions and colors.
 * setViewPager then registers this view as the pager's page change listener and fills the row with
 * one TextView per page title. Each onPageScrolled call records the page index and offset,
 * forwards the event to the optional listener, and blends the text colors of the current and next
 * tab. Text size must be set before setViewPager, since it is applied only when the tabs are
 * created.
 */
package com.android.calculator2.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calculator2.R;
import com.dalrira.android.common.utils.TypefaceUtil;

public class TabPageIndicator extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private static final int DEFAULT_TAB_TEXT_SIZE = 16;

    /**
     * Optional outside listener; each pager callback is passed on to it before this view reacts.
     */
    private OnPageChangeListener mOnPageChangeListener;
    private OnClickListener mOnClickListener;
    /**
     * Number of tabs built by initTabView and the bound used by the color blending; zero until
     * setViewPager runs.
     */
    private int mTabCount;
    /**
     * Page index and fraction toward the next page (0 to 1) from the latest onPageScrolled call.
     */
    private int mCurrentPosition;
    private float mOffset;

    private ViewPager mViewPager;
    private LinearLayout mLinearLayout;
    private Paint mSelectLinePaint;
    private int mTabPaddingLeft;
    private int mTabPaddingRight;
    private int mLineMinWidth;
    private int mLineHeight;
    private int mLineBotomMargin;
    private int mNormalTextColor;
    private int mSelectTextColor;
    private int mTextSize;
    /**
     * Per-channel difference of selected minus normal text color, computed once in initView, and
     * it may be negative. For normal red 100 and selected red 200 the red delta is 100.
     */
    private int mColorRedData;
    private int mColorGreenData;
    private int mColorBlueData;
    private ImageView mMenuView;
    private Context mContext;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // A RelativeLayout, like any ViewGroup, skips its own drawing by default; clearing this
        // flag lets this view draw itself when invalidated.
        setWillNotDraw(false);
        initView(context);
    }

    private void initView(Context context) {
        Log.i("LCQ_LOG", "TabPageIndicator initView") ;
        // Side padding set here is later replaced in initTabView by the two-tab padding dimension.
        mTabPaddingLeft = getResources().getDimensionPixelSize( R.dimen.people_common_tab_indicator_padding);
        mTabPaddingRight = getResources().getDimensionPixelSize( R.dimen.people_common_tab_indicator_padding);
        mLineMinWidth = getResources().getDimensionPixelSize( R.dimen.people_common_tab_indicator_min_width);
        mLineHeight = getResources().getDimensionPixelSize( R.dimen.people_common_tab_indicator_height);
        mLineBotomMargin = getResources().getDimensionPixelSize( R.dimen.people_common_tab_indicator_bottom_margin);

        mNormalTextColor = getResources().getColor(R.color.unselected_title_color);
        mSelectTextColor = getResources().getColor(R.color.selected_title_color);

        // Read as sp when each tab is created in addTabView.
        mTextSize = DEFAULT_TAB_TEXT_SIZE;

        mColorRedData = Color.red(mSelectTextColor) - Color.red(mNormalTextColor);
        mColorGreenData = Color.green(mSelectTextColor) - Color.green(mNormalTextColor);
        mColorBlueData = Color.blue(mSelectTextColor) - Color.blue(mNormalTextColor);

        mSelectLinePaint = new Paint();

        // Holds the tab TextViews; child index must equal page index, because animationTabColor
        // finds tabs by position.
        mLinearLayout = new LinearLayout(context);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLinearLayout.setPadding(mTabPaddingLeft, 0, mTabPaddingRight, 0);
        mLinearLayout.setLayoutParams(layoutParams);
        mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(mLinearLayout);

    }

    /**
     * Expects a non-null pager that already has an adapter, because initTabView calls getAdapter
     * on it without a check.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
        }
        initTabView();
    }

    private void initTabView() {
        // Clears the old tabs so that a repeated call does not append a second set.
        mLinearLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // The tab count is fixed at two regardless of the adapter's page count, so only the titles
        // of pages 0 and 1 are requested.
        mTabCount = 2;
        mTabPaddingLeft = getResources().getDimensionPixelSize( R.dimen.people_common_tab_indicator_padding_two);
        mTabPaddingRight = getResources().getDimensionPixelSize( R.dimen.people_common_tab_indicator_padding_two);
        mLinearLayout.setPadding(mTabPaddingLeft, 0, mTabPaddingRight, 0);
        for (int i = 0; i < mTabCount; i++) {
            CharSequence charSequence = adapter.getPageTitle(i);

            addTabView(charSequence, i);
        }
    }

    private void addTabView(CharSequence charSequence, final int position) {
        TextView textView = new TextView(getContext());
        textView.setTypeface(TypefaceUtil.TYPEFACE_TITLE);
        TypefaceUtil.setTitleTypeFace(mContext,textView);
        // Zero width with weight 1 gives every tab an equal share of the row's width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        textView.setText(charSequence);

        // Clicking only moves the pager; the recoloring comes from the scroll callbacks that
        // follow.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(position);
            }
        });

        // Inserting at the page index keeps child order aligned with pager positions.
        mLinearLayout.addView(textView, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        // These two fields drive animationTabColor; invalidate then requests a redraw.
        mCurrentPosition = position;
        mOffset = positionOffset;
        animationTabColor();

        invalidate();
    }

    /**
     * Only forwards the event; the colors are already set by the scroll callbacks.
     */
    @Override
    public void onPageSelected(int position) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Blends the current tab toward the next one by mOffset. On the last tab there is no next one,
     * so it snaps instead: the current tab gets the selected color and every other tab the normal
     * color. With two tabs, position 0 at offset 0.25 blends tabs 0 and 1, while position 1 takes
     * the snap branch.
     */
    private void animationTabColor() {
        if (mCurrentPosition < mTabCount - 1) {
            View selectingView = mLinearLayout.getChildAt(mCurrentPosition);
            if (selectingView instanceof TextView) {
                TextView selectingTextView = (TextView) selectingView;
                setSelectingTextColor(selectingTextView, mOffset, 255);
            }

            View unselectingView = mLinearLayout.getChildAt(mCurrentPosition + 1);
            if (unselectingView instanceof TextView) {
                TextView unselectingTextView = (TextView) unselectingView;
                setUnselectingTextColor(unselectingTextView, mOffset, 255);
            }
        } else {
            for (int position = 0; position < mTabCount; position++) {
                View view = mLinearLayout.getChildAt(position);
                if (position != mCurrentPosition) {
                    ((TextView) view).setTextColor(mNormalTextColor);
                } else {
                    ((TextView) view).setTextColor(mSelectTextColor);
                }
            }
        }
    }

    /**
     * Moves channel by channel from the selected color at radio 0 to the normal color at radio 1,
     * with a fixed alpha. With selected red 200, delta 100 and radio 0.25, red becomes 200 - 25 =
     * 175. The int cast truncates toward zero.
     */
    public void setSelectingTextColor(TextView selectingTextView, float radio, int alpha) {
        int tr = Color.red(mSelectTextColor) - (int) (mColorRedData * radio);
        int tg = Color.green(mSelectTextColor) - (int) (mColorGreenData * radio);
        int tb = Color.blue(mSelectTextColor) - (int) (mColorBlueData * radio);
        int selectColor = Color.argb(alpha, tr, tg, tb);
        selectingTextView.setTextColor(selectColor);
    }

    /**
     * Mirror of setSelectingTextColor: it starts at the normal color and reaches the selected
     * color at radio 1. With normal red 100, delta 100 and radio 0.25, red becomes 125, so the two
     * tabs meet halfway at radio 0.5.
     */
    public void setUnselectingTextColor(TextView unselectingTextView, float radio, int alpha) {
        int tr = Color.red(mNormalTextColor) + (int) (mColorRedData * radio);
        int tg = Color.green(mNormalTextColor) + (int) (mColorGreenData * radio);
        int tb = Color.blue(mNormalTextColor) + (int) (mColorBlueData * radio);
        int unselectColor = Color.argb(alpha, tr, tg, tb);
        unselectingTextView.setTextColor(unselectColor);
    }

    public View getMenuView() {
        return mMenuView;
    }

    /**
     * Affects only tabs built by a later setViewPager call.
     */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public void setOnMenuClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setLineBotomMargin(int margin) {
        mLineBotomMargin = margin;
    }

    public void setLineMinWidth(int width) {
        mLineMinWidth = width;
    }

    public void setLineHeight(int height) {
        mLineHeight = height;
    }

    public void setNormalTextColor(int color) {
        mNormalTextColor = color;
    }

    public void setSelectTextColor(int color) {
        mSelectTextColor = color;
    }
}
