/*
 * Sets status and navigation bar colours and icon shading for an activity window, with the path
 * chosen by API level. initSystemBar handles levels 21 to 25 inline and uses the three helpers
 * below on other levels. Each helper first reads isNightMode. In night mode the helpers use a
 * black navigation bar and never set the light-bar flags, whatever was requested. isNightMode can
 * report night only from API 29 (Q) on.
 */
package com.dalrira.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏与导航栏沉浸式适配
 */
public class SystemBarUtil {
    private static final String TAG = "SystemBarUtil";

    public static void initSystemBar(Activity activity, int color) {
        // On 21 to 25 the light-status flag replaces every visibility flag the decor view had. On
        // 23 only that flag and the status bar colour are applied, and the navigation bar keeps
        // its colour.
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 26) {
            Window win = activity.getWindow();
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // On non-M levels the navigation flags below are added to the light-status flag
                // set here.
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
                win.getDecorView().setSystemUiVisibility(win.getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                win.setNavigationBarColor(color);
            }
            win.setStatusBarColor(color);
        } else {
            // Below 21 and from 26 on the helpers run with fixed values, so the color argument is
            // not applied.
            setNavigationBarColor(activity, 0x00ffffff);
            setNavigationBarIconDark(activity, true);
            setDarkStatusIcon(activity, true);
        }
    }

    /**
     * Used by setNavigationBarIconDark in place of the View constant of the same name; only this
     * one bit is set or cleared.
     */
    private static final int SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR = 16;  //导航栏图标颜色
    private static void setNavigationBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 清除透明导航栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); // 由窗口绘制系统栏背景

        if (isNightMode(activity)) { //暗色模式
            window.setNavigationBarColor(Color.BLACK);
        } else{
            window.setNavigationBarColor(color);
        }
    }

    private static void setNavigationBarIconDark(Activity activity, boolean enable) {
        boolean isNightMode = SystemBarUtil.isNightMode(activity);
        // Night mode forces enable to false, so the light-navigation flag is cleared whenever the
        // bar is black.
        enable = isNightMode ? false : enable;
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int vis = decorView.getSystemUiVisibility();
        if(enable) {
            vis |= SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            vis &= ~SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decorView.setSystemUiVisibility(vis);
    }

    public static void setDarkStatusIcon(Activity activity, boolean bDark) {
        boolean isNightMode = SystemBarUtil.isNightMode(activity);
        // As with the navigation icons, night mode always clears the light-status flag.
        bDark = isNightMode ? false : bDark;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            View decorView = activity.getWindow().getDecorView();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 清除透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); // 由窗口绘制系统栏背景
            window.setStatusBarColor(Color.TRANSPARENT);// 设置状态栏颜色为透明

            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();  //状态栏文字颜色
                if (bDark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                // Layout-stable and fullscreen are added in both cases, so content is laid out
                // under the now transparent status bar.
                vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                vis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    public static boolean isNightMode(Context context){
        boolean isNight = false;
        try {
            // Below Q this always returns false. A failure reading the configuration is logged and
            // also gives false.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) { //暗色模式
                    isNight = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isNightMode Exception=" + e);
        }

        Log.d(TAG, "isNightMode=" + isNight);
        return isNight;
    }
}
