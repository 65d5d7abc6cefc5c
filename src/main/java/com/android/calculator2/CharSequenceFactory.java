/*
 * Applies the calculator's input rules to the display text and styles it for showing.
 * operationDect and plusminus read the display's text and cursor, work out what a key press should
 * insert, replace or delete, and return the new text. Factory turns a stray ')' into '(', counts
 * parentheses and wraps the text in colour and size spans, and finalRedress appends the ')' still
 * open. The counts left by parenthesisDect are read by the next operationDect call, so Factory
 * must have run on the current text for the '(' key to decide correctly.
 */
package com.android.calculator2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CharSequenceFactory {
	public static final int INPUT_SUCCESS=-1;
	public static final int INPUT_REPLACE=0;
	public static final int INPUT_REPLACE_MORE=1;
	public static final int INPUT_ILLEGAL=-2;
	/**
	 * Limit on digits in the number at the cursor, point not counted; 8 integer digits plus 7
	 * decimals (15) blocks more digits.
	 */
	static final int TEXT_NUMBER_LENGTH_MAX=15;
	static final int TEXT_DECIMAL_LENGTH_MAX=10;
	static final int OPRATION_SYMBOL_POSITION=1;
	static final int DECIMAL_POINT_POSITION=2;
	static final int INDEX_FORWARD=1;
	static final int INDEX_BACKWARD=-1;
	/**
	 * U+2212 minus sign, not the ASCII hyphen; plusminus inserts and matches this character.
	 */
	static final char MINUS='\u2212';
	
	
    /**
     * Static, so every new instance overwrites these for all instances; the two lengths are
     * character thresholds, the rest pixel sizes for AbsoluteSizeSpan.
     */
    private static int TEXT_SIZE_LENGTH_MEDIUM;
    private static int TEXT_SIZE_LENGTH_SMALL;
	private static int TEXT_SIZE_LARGE_PORT;
	private static int TEXT_SIZE_MEDIUM_PORT;
	private static int TEXT_SIZE_SMALL_PORT;
	private static int TEXT_SIZE_LARGE_LAND;
	private static int TEXT_SIZE_MEDIUM_LAND;
	private static int TEXT_SIZE_SMALL_LAND;
	private SpannableString sp;
	private Context sContext;
	private Resources res;
	private CalculatorDisplay sDisplay;
	/**
	 * Counts of '(' and ')' before the cursor, set by parenthesisDect.
	 */
	private int parenthesis_left=0;
	private int parenthesis_right=0;
	/**
	 * Set by posOperator only when it finds a non-number character; otherwise it keeps its earlier
	 * value.
	 */
	private int sectionHead=0;
	
	public CharSequenceFactory(Context context,CalculatorDisplay d){
		sContext=context;
		sDisplay=d;
		res=context.getResources();
		TEXT_SIZE_LENGTH_MEDIUM=res.getInteger(R.integer.popup_text_size_medium);
		TEXT_SIZE_LENGTH_SMALL=res.getInteger(R.integer.popup_text_size_small);
		TEXT_SIZE_LARGE_PORT=res.getInteger(R.integer.text_size_large_port);
		TEXT_SIZE_MEDIUM_PORT=res.getInteger(R.integer.text_size_medium_port);
		TEXT_SIZE_SMALL_PORT=res.getInteger(R.integer.text_size_small_port);
		TEXT_SIZE_LARGE_LAND=res.getInteger(R.integer.text_size_large_land);
		TEXT_SIZE_MEDIUM_LAND=res.getInteger(R.integer.text_size_medium_land);;
		TEXT_SIZE_SMALL_LAND=res.getInteger(R.integer.text_size_small_land);	
	}
	
    /**
     * Compares the current size in pixels with the medium length threshold and, if larger, sets 15
     * in scaled-pixel units.
     */
    public void sizeChange(EditText edt){
    	if(edt.getTextSize()>TEXT_SIZE_LENGTH_MEDIUM){
    		edt.setTextSize(15);
    	}
    }
    
    //operationDect函数是核心函数，实现对输入字符进行相应的插入、删除、预删除检测。
    //以实现对输入字符进行增删，在字符串内容修改之前提出提醒警告和在修改之后提供相应操作
	public StringBuilder operationDect(String delta,int max){
		int cursor;
		StringBuilder edit=sDisplay.getStringBuilder();
		String out=delta;
		char st='?';
		char en='?';
		cursor=sDisplay.getCursor();
		int len=edit.length();
		// E.g. text "12+3,456.7" with max 10 gives "3456.7", so decimal becomes "7" and part
		// "34567".
		String part=csTrim(max,edit.toString());
		String decimal="";
		//记录.所在的位置，去掉.的总有效位数就是计量部分的长度
		if(hasDecimal(part)!=-1){
			decimal=part.substring(hasDecimal(part)+1);
			String integer=part.substring(0, hasDecimal(part));
			part=integer+decimal;
		}
		//全部有效内容长度最长为15，小数部分最长为10
		if(part.length()>=TEXT_NUMBER_LENGTH_MAX&&(Character.isDigit(delta.charAt(0))||delta.charAt(0)=='.')){
			out="";
			Toast.makeText(sContext,String.format(sContext.getResources().getString(R.string.Error2),TEXT_NUMBER_LENGTH_MAX),Toast.LENGTH_SHORT).show();
		}else if(decimal.length()>=TEXT_DECIMAL_LENGTH_MAX&&(Character.isDigit(delta.charAt(0))||delta.charAt(0)=='.')){
			out="";
			Toast.makeText(sContext,String.format(sContext.getResources().getString(R.string.Error2),TEXT_DECIMAL_LENGTH_MAX),Toast.LENGTH_SHORT).show();
		}
		if(max==0){
			//开头删除某些运算符
			if(delta.equals("×")||
					delta.equals("÷")||
					delta.equals("+")){
				out="";
			}
		}else{
			// '?' stays in st or en when that side has no character, and matches none of the tests
			// below.
			if(max<len){
				st=edit.charAt(max);
			}
			if(max>0){
			//光标前一个字符
				en=edit.charAt(max-1);
			}
		}
		//左括号后不允许插入乘号、除号
		if((delta.equals("×")||
				delta.equals("÷"))
				&&en=='('){
			out="";
		}
		//在空格或者运算符符号及左括号处插入小数点处理
		if(delta.equals(".")&&!Character.isDigit(len==0?'a':en)&&en!='.'){
			out="0.";
			
		}
		//当输入单运算符为多字符运算符时,前部补乘号
		if(delta.length()>1){
			// A multi-character token T after "2" gives "2×T"; tokens starting with '^' get no ×.
			if(max!=0&&delta.charAt(0)!='^'){
				if(Character.isDigit(en)||en=='.'||en==')'){
					out="×"+delta;
				}
			}
		}
		//(、e、π之前补乘号
		if(en!='('&&en!='×'&&en!='÷'&&en!='+'&&en!='−'){
			//当为左括号时，左括号多于右括号时插入右括号，否则前部补乘号
			if(delta.equals("(")&&max!=0){
				// The '(' key closes one instead when more '(' than ')' were counted; "(2" then
				// "(" gives "(2)".
				if(parenthesis_left>parenthesis_right){
					out=")";
				}else if(Character.isDigit(en)||en=='.'||en==')'
						||en=='%'||en=='!'||en=='e'||en=='π'){
					out="×"+delta;
				}
				
			}
			//e、π在数字、右括号、%、！、e、π后补乘号
			if((delta.equals("e")||delta.equals("π"))&&(Character.isDigit(en)||en=='.'||en==')'
						||en=='%'||en=='!'||en=='e'||en=='π')){
				out="×"+delta;
			}
		}
		//开头决定性编辑
		if(max==1){
			//在起始位置处“−”后插入“×”、“÷”、“+”符号不允许
			if((en=='−')&&(delta.equals("×")||
					delta.equals("÷")||
					delta.equals("+"))){
				out="";
			}
			//开头如果为−号,再输入−号时，删除原有的−号
			if(en=='−'&&delta.equals("−")){
				// The cursor moves back with the deletion so the insertion lands where the removed
				// minus was.
				edit.deleteCharAt(max-1);
				cursor--;
			}
			//起始位置以数字替换首位数字0
			if(Character.isDigit(delta.charAt(0))&&en=='0'){
				edit.replace(max-1, max, delta);
				out="";
			}
		}
		if(max>1){
			//插入后起始位置以数字替换首位数字0
			if(Character.isDigit(delta.charAt(0))&&en=='0'&&(edit.charAt(max-2)!='.'&&!Character.isDigit(edit.charAt(max-2)))){
				edit.replace(max-1, max, delta);
				out="";
			}
			//插入单运算符时向前删除多余的单运算符或删除底端的单运算符
			if(delta.equals("×")||
					delta.equals("÷")||
					delta.equals("+")||
					delta.equals("−")){
				// The operator before max is removed first, so "3+" then "×" gives "3×"; otherwise
				// one after max is removed and the cursor stays.
				if(en=='×'||en=='÷'||
						en=='+'||en=='−'){
					edit.deleteCharAt(max-1);
					cursor--;
				}else if(st=='×'||st=='÷'||
						st=='+'||st=='−'){
					edit.deleteCharAt(max);
				}
			} 
            //当插入的字符为×、÷，前一个字符是+、−单运算符，并且再前一个字符为左括号时，不插入
			if((delta.equals("×")||
					delta.equals("÷"))
					&&(en=='+'||en=='−')){
				// charAt(max-2) still reads the character before the operator removed above; "(−"
				// then "×" leaves "(".
				if(edit.charAt(max-2)=='('){
					out="";
				}
			}
			//已有小数点时不再插入小数点
			if(delta.equals(".")&&(!decimal.equals("")||en=='.')){
				out="";
			}
			//在右括号、%、！、e、π后的数字前补乘号
			if(Character.isDigit(delta.charAt(0))&&(en==')'||en=='%'||
					en=='!'||en=='e'||en=='π')){
				out="×"+delta;
			}
		}
		// In-place replacements above leave out empty, so the cursor stays put.
		sDisplay.setCursor(out.length()+cursor);
		return edit.insert(cursor, out);
	}
	
	/**
	 * Returns a copy with the sign of the number ending at max toggled; the display buffer is
	 * unchanged. The local sectionHead is the nearest index before max that cannot be in an
	 * operand, or 0. E.g. "3+5" with max 3 finds '+' at 1 and gives "3+(−5"; on that text with max
	 * 5 it finds '−' after '(' and gives "3+(5".
	 */
	public StringBuilder plusminus(int max){
		StringBuilder sb=new StringBuilder(sDisplay.getStringBuilder().toString());
		int sectionHead=0;
		for(int i=max-1;i>=0;i--){
			if(!Character.isDigit(sb.charAt(i))&&sb.charAt(i)!='.'
					&&sb.charAt(i)!='%'&&sb.charAt(i)!='e'&&sb.charAt(i)!='π'
					&&sb.charAt(i)!='!'&&sb.charAt(i)!=')'){
				sectionHead=i;
				break;
			}
		}
		if(sb.length()==0){
			sb.insert(0,MINUS);
		}else if(sectionHead==0&&sb.charAt(sectionHead)==MINUS){
			sb.deleteCharAt(sectionHead);
		}else if(sectionHead==0&&Character.isDigit(sb.charAt(sectionHead))){
			sb.insert(0,MINUS);
		}else if(sb.charAt(sectionHead)=='('){
			sb.insert(sectionHead+1, MINUS);
		}else if(sb.charAt(sectionHead)==MINUS&&sb.charAt(sectionHead-1)=='('){
			sb.deleteCharAt(sectionHead);
		}else if(sb.charAt(sectionHead)=='+'||
				sb.charAt(sectionHead)==MINUS||
				sb.charAt(sectionHead)=='×'||
				sb.charAt(sectionHead)=='÷'){
			sb.insert(sectionHead+1, "("+MINUS);
		}
		return sb;
	}
    
    //运算符颜色及文字大小编辑
	//=号及之后的结果部分设为黄色
	public static SpannableString textStyleBuild(String d,int size){
		SpannableString sp=new SpannableString(d);
		for(int i=d.length()-1;i>=0;i--){
			char ch=d.charAt(i);
			if(ch=='×'||
					ch=='÷'||
					ch=='+'||
					ch=='−'){
				sp.setSpan(new ForegroundColorSpan(Color.CYAN), i, i+1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			if(ch=='='){
				sp.setSpan(new ForegroundColorSpan(Color.YELLOW), i, sp.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		sp.setSpan(new AbsoluteSizeSpan(size), 0, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return sp;
	}
	//监视字体大小
	private int getNewTextSize(String d){
		int length=d.trim().length();
		int size=TEXT_SIZE_LARGE_LAND;
		int size2=-1;
		if(Logic.isResult){
			size2=TEXT_SIZE_LARGE_LAND;
			length-=d.indexOf('=');
			if(length>TEXT_SIZE_LENGTH_SMALL){
				if(isPortrait()){
					size2=TEXT_SIZE_SMALL_PORT;
				}else{
					size2=TEXT_SIZE_SMALL_LAND;
				}
			}else if(length>TEXT_SIZE_LENGTH_MEDIUM){
				if(isPortrait()){
					size2=TEXT_SIZE_MEDIUM_PORT;
				}else{
					size2=TEXT_SIZE_MEDIUM_LAND;
				}
			}else{
				if(isPortrait()){
					size2=TEXT_SIZE_LARGE_PORT;
				}else{
					size2=TEXT_SIZE_LARGE_LAND;
				}
				
			}
			length=d.indexOf('=')+1;
		}
		if(length>TEXT_SIZE_LENGTH_SMALL){
			if(isPortrait()){
				size=TEXT_SIZE_SMALL_PORT;
			}else{
				size=TEXT_SIZE_SMALL_LAND;
			}
		}else if(length>TEXT_SIZE_LENGTH_MEDIUM){
			if(isPortrait()){
				size=TEXT_SIZE_MEDIUM_PORT;
			}else{
				size=TEXT_SIZE_MEDIUM_LAND;
			}
		}else{
			if(isPortrait()){
				size=TEXT_SIZE_LARGE_PORT;
			}else{
				size=TEXT_SIZE_LARGE_LAND;
			}
		}
		if(Logic.isResult){
			if(size2<size) size=size2;
		}	
		return size;
	}
		
	/**
	 * Any orientation other than landscape, undefined included, counts as portrait.
	 */
	private boolean isPortrait(){
		boolean isPortrait=true;
		if(res.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			isPortrait=false;
		}
		return isPortrait;
	}
	
	/**
	 * Joins the run of digits, '.' and ',' ending at max with the run starting there, then drops
	 * commas; max must lie between 0 and the length.
	 */
	private String csTrim(int max,String edit){
		String forward=edit.substring(max);
		String backward=edit.substring(0, max);
		int suf=this.posOperator(forward, INDEX_FORWARD);
		int pre=this.posOperator(backward, INDEX_BACKWARD);
		String out=backward.substring(pre)+(forward.substring(0, suf));
		String s=out.replaceAll("\\,","");
		return s;
	}

	/**
	 * Backward gives the index after the last non-number character, or 0, and records it in
	 * sectionHead; forward gives the first non-number index, or the length.
	 */
	private int posOperator(String s,int pos){
		int out=-1;
		if(pos==INDEX_BACKWARD){
			for(int i=s.length()-1;i>=0;i--){
				if(!Character.isDigit(s.charAt(i))&&(s.charAt(i)!='.')&&(s.charAt(i)!=',')){
					out=i+1;
					sectionHead=out;
					break;
				}
			}
		}else if(pos==INDEX_FORWARD){
			out=s.length();
			for(int i=0;i<s.length();i++){
				if(!Character.isDigit(s.charAt(i))&&(s.charAt(i)!='.')&&(s.charAt(i)!=',')){
					out=i;
					break;
				}
			}
		}
		if(out==-1){
			out=0;
		}
		return out;
	}
	
	private int hasDecimal(String edit){
		return edit.indexOf('.');
	}
	
    /**
     * Counts parentheses in the first max characters; with a ')' but no '(', the character at
     * max-1 becomes '('. "5)" with max 2 gives "5×(", and the cursor moves one on for the ×. With
     * max of 1 or less both counts stay 0.
     */
    private StringBuilder parenthesisDect(int max,StringBuilder sb){
    	parenthesis_left=0;
    	parenthesis_right=0;
    	if(max>1){
			String data=sb.substring(0,max);
			Pattern pt=Pattern.compile("\\(");
			Matcher m=pt.matcher(data);
			while(m.find()){
				parenthesis_left++;
			}
			pt=Pattern.compile("\\)");
			m=pt.matcher(data);
			while(m.find()){
				parenthesis_right++;
			}
			if(parenthesis_left==0&&parenthesis_right!=0){
				sb.replace(max-1, max, "(");
				if(max>0){
					char en=sb.charAt(max-2);
					if(Character.isDigit(en)||en=='.'){
						sb.insert(max-1, "×");
						sDisplay.setCursor(sDisplay.getCursor()+1);
					}
				}
			}
		}
    	return sb;
    }
	
	/**
	 * For a result the text is kept and both counts reset, so the next '(' is not read as closing
	 * one.
	 */
	public SpannableString Factory(String d){
		StringBuilder sb=new StringBuilder(d);
		if(!Logic.isResult){
			sb=parenthesisDect(sDisplay.getCursor(),sb);
		}else{
			parenthesis_left=0;
			parenthesis_right=0;
		}
		sp=textStyleBuild(sb.toString(),getNewTextSize(sb.toString()));
		return sp;
	}
	
	/**
	 * Appends one ')' per unclosed '(' in the whole text and advances the cursor for each; "(2+(3"
	 * becomes "(2+(3))".
	 */
	public String finalRedress(StringBuilder sb){
		StringBuilder out;
		out=parenthesisDect(sb.length(),sb);
		if(parenthesis_left>parenthesis_right){
			int n=parenthesis_left-parenthesis_right;
			for(int i=0;i<n;i++){
				out.append(")");
				sDisplay.setCursor(sDisplay.getCursor()+1);
			}
		}
		return out.toString();
	}
	
	int getSectionHead(){
		return sectionHead;
	}

	
}
