/*
 * A PopupWindow whose platform window animation is switched off, so that enter and exit animations
 * play on the content view instead. Each show path records whether the popup is a drop-down. When
 * a parent window was given through setParentWindow, the show path also starts the matching show
 * animation. dismiss picks the matching exit animation and makes the real dismiss only when that
 * animation ends. Both paths need mContentView, which the view-taking constructors and
 * setContentView keep. A show listener sets one visibility bit on the content view, and the exit
 * listener clears it.
 */
package com.dalrira.android.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.dalrira.android.common.R;

public class QKPopouWindow extends PopupWindow {

    /**
     * True after the four-argument showAsDropDown and false after showAtLocation; dismiss reads it
     * to choose the exit animation.
     */
    private boolean isDropDown;
    private int[] mAnchorLoc;
    Animation mWindowShowAnim;
    Animation mWindowExitAnim;
    FrameLayout mParent;
    private View mContentView;
    private Context mContext;
    private Window mAttatchWindow;
    /**
     * Uptime of the last dismiss that started an exit animation; it starts at 0.
     */
    private long mLastDismissTime;

    public QKPopouWindow() {
        super();
    }

    public QKPopouWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public QKPopouWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public QKPopouWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QKPopouWindow(Context context) {
        super(context);
        init(context);
    }

    public QKPopouWindow(Context context, int width, int height) {
        super(width, height);
        init(context);
    }

    public QKPopouWindow(Context context, View contentView, int width, int height,
            boolean focusable) {
        super(contentView, width, height, focusable);
        mContentView = contentView;
        init(context);
    }

    public QKPopouWindow(Context context, View contentView, int width, int height) {
        super(contentView, width, height);
        mContentView = contentView;
        init(context);
    }

    public QKPopouWindow(Context context, View contentView) {
        super(contentView);
        mContentView = contentView;
        init(context);
    }

    /**
     * Animation style 0 turns off the platform window animation, leaving only the view animations
     * started below. Every context-taking constructor calls this, and setContentView calls it when
     * no context was set.
     */
    public void init(Context context) {
        mContext = context;
        setAnimationStyle(0);
        mAnchorLoc = new int[2];
    }

    /**
     * showAtLocation, which is overridden below, sets isDropDown to false and starts the rise-up
     * animation. Both are then repeated here.
     */
    public void showRiseUp(View anchorView) {
        // With Gravity.BOTTOM, y is measured from the bottom edge, so the popup sits the anchor's
        // height above it.
        showAtLocation(anchorView, Gravity.BOTTOM, 0, anchorView.getHeight());
        isDropDown = false;
        if (mAttatchWindow != null) {
            mParent = (FrameLayout) mAttatchWindow.getDecorView();

            // showAtLocation has already loaded mWindowShowAnim whenever this branch runs, so this
            // call restarts the same rise-up animation.
            if (mWindowShowAnim == null) {
                mWindowShowAnim = android.view.animation.AnimationUtils.loadAnimation(mContext
                        , R.anim.qkwidget_popou_view_rise_up_show);
            }
            mContentView.startAnimation(mWindowShowAnim);
        }
    }

    /**
     * Adds nothing to the superclass call. isDropDown and the show animation are handled only in
     * the four-argument overload.
     */
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    /**
     * Only ORs bits in; it never clears any.
     */
    private void setSystemUiVisibility(View child, int barWithColor) {
        int visibility = child.getSystemUiVisibility();
        visibility = visibility | barWithColor;
        child.setSystemUiVisibility(visibility);
    }

    /**
     * true clears the 0x20 bit that the show listeners set, and false sets it.
     */
    private void setNavigationIconBlack(View decorView, boolean black){
        int vis = decorView.getSystemUiVisibility();
        if (black) {
            vis &= ~0x20;
        } else {
            vis |= 0x20;
        }

        decorView.setSystemUiVisibility(vis);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * This and showAtLocation each load their own animation into mWindowShowAnim, so the show
     * matches the exit animation that isDropDown chooses.
     */
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        isDropDown = true;
        if (mAttatchWindow != null) {
            mParent = (FrameLayout) mAttatchWindow.getDecorView();

            // A new animation and listener are loaded on every drop-down show, replacing any
            // rise-up animation held in the field.
            mWindowShowAnim = android.view.animation.AnimationUtils.loadAnimation(mContext,
                    R.anim.qkwidget_popou_view_drop_down_show);
            mWindowShowAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    View contentView = getContentView();
                    if (contentView != null) {
                        setSystemUiVisibility(contentView, 0x20);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mContentView.startAnimation(mWindowShowAnim);
        }
    }

    public void setParentWindow(Window window) {
        mAttatchWindow = window;
    }

    /**
     * Calls within 185 ms of the last accepted dismiss, or while not showing, are ignored. The real
     * dismiss happens only when the exit animation ends, so mContentView must be non-null here.
     */
    public void dismiss() {
        long time = SystemClock.uptimeMillis();
        // Example: calls at 1000 ms and 1100 ms start one exit animation. A call at 1185 ms starts
        // another if the popup is still showing, because isShowing stays true during the exit
        // animation. Since mLastDismissTime starts at 0, the first call passes once uptime is at
        // least 185 ms.
        if (time - mLastDismissTime >= 185 && isShowing()){
            mLastDismissTime = time;
            if (isDropDown) {
                mWindowExitAnim = android.view.animation.AnimationUtils.loadAnimation(mContext,
                        R.anim.qkwidget_popou_view_drop_down_exit);
            } else {
                mWindowExitAnim = android.view.animation.AnimationUtils.loadAnimation(mContext,
                        R.anim.qkwidget_popou_view_rise_up_exit);
            }
            //保持动画结束时的位置不变
            mWindowExitAnim.setFillAfter(true);

            mWindowExitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (getContentView() != null) {
                        setNavigationIconBlack(getContentView() , true);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The outer-class super call is needed because a plain dismiss() would run
                    // this override again and start another exit animation. clearAnimation then
                    // drops the filled-after end state, so the next show starts from the view's
                    // normal position.
                    QKPopouWindow.super.dismiss();
                    mContentView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mContentView.startAnimation(mWindowExitAnim);
        }
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        mContentView = contentView;
        // A popup built without a context takes one from its content view, so later animation
        // loads have a context to use.
        if (mContentView != null && mContext == null) {
            init(mContentView.getContext());
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        isDropDown = false;
        if (mAttatchWindow != null) {
            mParent = (FrameLayout) mAttatchWindow.getDecorView();
            // The rise-up show is used for every showAtLocation, including the one made by
            // showRiseUp.
            mWindowShowAnim = android.view.animation.AnimationUtils.loadAnimation(mContext
                    , R.anim.qkwidget_popou_view_rise_up_show);
            mWindowShowAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    View contentView = getContentView();
                    if (contentView != null) {
                        setSystemUiVisibility(contentView, 0x20);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mContentView.startAnimation(mWindowShowAnim);
        }
    }
}
