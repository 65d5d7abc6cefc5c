/*
 * Builds typefaces for titles and the keyboard. setTitleTypeface and setKayboardTypeface create a
 * new Typeface on every call, while setTitleTypeFace builds a bold one once, keeps it in
 * mediumTypeFace for all later calls and applies it to the given TextView.
 */
package com.dalrira.android.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceUtil {
	public static Typeface TYPEFACE_TITLE = null;
	public static Typeface TYPEFACE_KEYBOARD_REGULAR = null;
	/**
	 * 添加“标准标题体”
	 */
	public static  Typeface setTitleTypeface(){
		Typeface typeface ;
		typeface = Typeface.create("NotoSansCJKsc-Medium",Typeface.NORMAL);
		return typeface ;
	}
	/**
	 * 获取键盘字体
	 * @param mContext
	 * @return
	 */
	public static  Typeface setKayboardTypeface(Context mContext){
		Typeface typeface ;
		typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/keyboard-Regular.ttf");
		return typeface ;
	}

	private static Typeface mediumTypeFace = null ;
	public static void setTitleTypeFace(Context mContext, TextView textView){
		if (null == mediumTypeFace){
			mediumTypeFace = Typeface.create("NotoSansCJKsc-Medium",Typeface.BOLD);
		}
		textView.setTypeface(mediumTypeFace);
	}
}
