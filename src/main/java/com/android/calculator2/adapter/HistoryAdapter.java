/*
 * Feeds a list view with one row per stored history entry, re-evaluating each entry's expression
 * through Logic under that entry's radian/degree mode. getView inflates a row once and reuses it
 * through a ViewHolder tag. It sizes the expression text by formula length against the thresholds
 * in Constants, then fills in the result and an optional translated note. The entries vector is
 * the History's own object rather than a copy, so changes to the history show on the next refresh.
 */
package com.android.calculator2.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.calculator2.Constants;
import com.android.calculator2.R;
import com.android.calculator2.history.History;
import com.android.calculator2.history.HistoryEntry;
import com.android.calculator2.logic.Logic;
import com.dalrira.android.common.utils.LOG;
import com.dalrira.android.common.utils.TextUtils;

import java.util.Vector;

public class HistoryAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Vector<HistoryEntry> mEntries;
    private Logic mEval;

    public HistoryAdapter(Context context, History h, Logic eval) {
        // Shares the History's vector reference, so the adapter always reflects the current list.
        mEntries = h.mEntries;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEval = eval;
    }

    @Override
    public int getCount() {
        // mEntries contains one entry for the current expression, which
        // should not be shown in the history.
        return mEntries.size() - 1;
    }

    @Override
    public Object getItem(int position) {
        return mEntries.elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its three TextViews cached in a holder; a recycled row gets
        // its holder back from the tag and avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.history_item, parent, false);
            holder = new ViewHolder();
            holder.expr = convertView.findViewById(R.id.historyExpr);
            holder.result = convertView.findViewById(R.id.historyResult);
            holder.transCN = convertView.findViewById(R.id.historyCN);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        HistoryEntry e = mEntries.elementAt(position);
        String base = e.getBase();
        int mode = e.getmRadOrDegMode();
        String transCN = e.getmTransCN();
        float textsize;


        double textLength=mEval.countFormulaLength(base);

        DisplayMetrics dm = convertView.getResources().getDisplayMetrics();

        // Plain density, not the font-scaled density, turns the dp-style constants into pixels: at
        // density 2.0, BIG_TEXTSIZE 28 becomes 56 px.
        float scaledDensity =dm.density;


        // With a large threshold of 10 and a middle threshold of 20, a length of 8 picks 28, a
        // length of 15 picks 25 and a length of 30 picks 20, each multiplied by density.
        if(textLength<= Constants.getConstants().getLargeTextLength() ){
            textsize= Constants.BIG_TEXTSIZE*scaledDensity;
        }else if(textLength<= Constants.getConstants().getMiddleTextLength()){
            textsize= Constants.MIDDLE_TEXTSIZE*scaledDensity;
        }else {
            textsize= Constants.SMALL_TEXTSIZE*scaledDensity;
        }
        try {
            String result=mEval.evaluate(base,mode);
            // A blank result or expression collapses both texts to size 0, so nothing visible is
            // drawn for that entry.
            if(result.equals("") || base.equals("")){
                holder.expr.setTextSize(0);
                holder.result.setTextSize(0);

            }else{
                holder.result.setText(result);
                holder.expr.setText(base);
                // The expression is drawn one step smaller than the size chosen above, in pixels.
                holder.expr.setTextSize(TypedValue.COMPLEX_UNIT_PX,getExprTextsize(textsize, scaledDensity));
                // The result uses the default unit of setTextSize (sp) at MIDDLE_TEXTSIZE, so it
                // ignores the formula length.
                holder.result.setTextSize(getResultTextSize());
            }

            if (!TextUtils.isEmpty(transCN)) {
                holder.transCN.setText(transCN);
                holder.transCN.setVisibility(View.VISIBLE);
            } else {
                holder.transCN.setVisibility(View.GONE);
            }

            // None of the row's child views take clicks, focus or enabled state.
            holder.expr.setClickable(false);
            holder.expr.setFocusable(false);
            holder.expr.setEnabled(false);
            holder.result.setClickable(false);
            holder.result.setFocusable(false);
            holder.result.setEnabled(false);
            holder.transCN.setClickable(false);
            holder.transCN.setFocusable(false);
            holder.transCN.setEnabled(false);
        }catch (Exception | Error e1){
            e1.printStackTrace();
            LOG.e("HistoryAdapter","getView",""+e1);
            // As for a blank result, so a reused row shows nothing of the entry before.
            holder.expr.setTextSize(0);
            holder.result.setTextSize(0);
        }


        return convertView;
    }

    /**
     * Compares the floats with a tolerance rather than with ==. At density 2.0, a row size of 56
     * px returns 50 px, while 50 or 40 px both return 40 px.
     */
    private float getExprTextsize(float textsize, float scaledDensity) {

        if(Math.abs(textsize-Constants.BIG_TEXTSIZE* scaledDensity)<0.001){
            return Constants.MIDDLE_TEXTSIZE* scaledDensity;
        }else{
            return Constants.SMALL_TEXTSIZE*scaledDensity;
        }
    }

    private float getResultTextSize() {
        return Constants.MIDDLE_TEXTSIZE;
    }

    /**
     * Caches the row's views in the row's tag so recycled rows skip lookups.
     */
    static class ViewHolder{
        TextView expr;
        TextView result;
        TextView transCN;
    }

}
