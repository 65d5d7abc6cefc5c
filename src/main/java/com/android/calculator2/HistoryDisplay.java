/*
 * An EditText listing the calculation history, entries separated by a blank line, with the entry
 * still being edited last. addHistory stores a new or changed entry in the attached History,
 * choosing add or update from the Logic flags, and refresh rebuilds the text from it, keeping the
 * finished part in mBase and the open entry in mEdited. setHistory must be called before any
 * method that uses mHistory.
 */
package com.android.calculator2;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.android.calculator2.history.History;

public class HistoryDisplay extends EditText {
	private SpannableString mEdited;
	/**
	 * Pixel size given to every stored entry; set only by the two-argument constructor, from the
	 * small landscape size.
	 */
	public static int HISTORY_TEXT_SIZE=0;
	private History mHistory;
	private Editable mBase;
	private Context mContext;

	  public HistoryDisplay(Context context,AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	  }

	  public HistoryDisplay(Context context, AttributeSet attrs) {
	  	super(context, attrs);
	      mContext = context;
	      Resources res=context.getResources();
	      HISTORY_TEXT_SIZE=res.getInteger(R.integer.text_size_small_land);
	  }

	  public HistoryDisplay(Context context) {
	  	super(context);
	  }
	  
	  public void setHistory(History history) {
	  	mHistory = history;
	  }
	  
	  /**
	   * Nothing is stored while Logic.isError is set. An entry is added only when isNew is set and
	   * isResult is not; otherwise the latest entry is updated. The size span is set on the passed
	   * string itself.
	   */
	  public void addHistory(SpannableString so) {
	    	if (!Logic.isError) {
	    		SpannableString s = setTextSize(so);
		      	if (Logic.isResult) {
		      		mHistory.update(s);	
		     	} else if (Logic.isNew){
		     		mHistory.add(s);
		     	} else {
		     		mHistory.update(s);
		     	}
	    	}
	    }
	
	public void setBase(Editable s){
		  mBase = s;
	  }
	  
	public Editable getBase(){
		  return mBase;
	  }
	  
	public void setEdited(SpannableString sp){
		  mEdited = sp;
	  }
	
	public SpannableString getEdited(){
		  return mEdited;
	  }
	  
	public void clean(){
		mHistory.update(new SpannableString(""));
	  }
	  
	public void cleanAll(){
		// Makes the next addHistory add a new entry.
		Logic.isNew = true;
		this.setText("");
		mHistory.cleanAll();
	  }
	  
	  /**
	   * Does nothing when History is empty. After a result every entry goes into the base text;
	   * otherwise the last entry is held in mEdited and appended after the base.
	   */
	  public void refresh(){
		  if (mHistory.getSize() > 0){
	    		this.setText("");
	    		if (Logic.isResult){
	    			for (int i = 0; i < mHistory.getSize(); i++){
		    			this.append(mHistory.getHistory(i));
		    			this.append("\n\n");
		    		}
	    			mBase = this.getEditableText();
	    		} else {
	    			for (int i = 0; i < mHistory.getSize()-1; i++){
		    			this.append(mHistory.getHistory(i));
		    			this.append("\n\n");
		    		}
	    			mBase = this.getEditableText();
	    			mEdited = mHistory.getHistory(mHistory.getSize()-1);
	    			this.append(mEdited);
	    		}
	    	}
	  }
	  
	  private SpannableString setTextSize(SpannableString sp){
		  sp.setSpan(new AbsoluteSizeSpan(HISTORY_TEXT_SIZE), 0, sp.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		  return sp;
	  }
	  
	  public void  gotoEnd() {
	       this.setSelection(length());
	  }

}
