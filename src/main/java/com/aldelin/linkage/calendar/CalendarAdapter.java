/*
 * Supplies one square cell per CalendarDay to an AbsListView grid, showing the lunar text and the
 * day number. Days whose monthOffset is not 0 are drawn in a lighter grey. Days in the list given
 * to setMarkedDays are drawn white on a red circle, and that rule overrides the month colour.
 * Marked days are read only inside getView, so a new list appears only as cells are rebuilt.
 */
package com.aldelin.linkage.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.util.DisplayUtil;

import java.util.List;

public class CalendarAdapter extends BaseAdapter {
    private Context context;
    private List<CalendarDay> days;
    private List<CalendarDay> markedDays;
    private CalendarDay selectedDay;
    private final int cellSize;
    private final static int dayTextColor = 0xff666666;
    private int otherMonthTextColor = 0xff999999;
    private int markedTextColor = 0xffffffff;

    public CalendarAdapter(List<CalendarDay> days, Context context,CalendarDay selectedDay) {
        this.days = days;
        this.context = context;
        // Seven columns share the screen width minus a 50 dp margin, and the cast truncates the
        // result. If the width is 1080 px and the margin is 150 px, (1080 - 150) / 7 = 132.86, so
        // each cell is 132 px.
        cellSize = (int)( (1.0F* (DisplayUtil.getScreenSize(context).x - DisplayUtil.dip2px(context, 50.0F))/7.0F));
        this.selectedDay = selectedDay;
    }


    public void setMarkedDays(List<CalendarDay> mMarkedDays){
        markedDays = mMarkedDays;
    }

    @Override
    public int getCount() {
        return  days!=null?days.size():0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CalendarDay day = days.get(i);

        View v = view;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
            v.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        }

        TextView c= (TextView) v.findViewById(R.id.chinaDateTv);
        TextView tv= (TextView) v.findViewById(R.id.dateTv);
        c.setText(day.lunarDate);
        tv.setText(String.valueOf(day.day));

        if(day.monthOffset != 0) {
            tv.setTextColor(otherMonthTextColor);
            c.setTextColor(otherMonthTextColor);
        }else{
            tv.setTextColor(dayTextColor);
            c.setTextColor(dayTextColor);
        }

        // This runs after the month colours, so a marked day is white whichever month it belongs
        // to. The contains check uses CalendarDay.equals, so only year, month and day must match.
        if(markedDays != null) {
            if(markedDays.contains(day)){
                tv.setTextColor(markedTextColor);
                c.setTextColor(markedTextColor);
                v.setBackgroundResource(R.drawable.red_sign_circle_bg);
            }else{
                v.setBackgroundDrawable(null);
            }
        }

        return v;
    }

    public int getSelectedPosition() {
        int k=0;
        // The result stays 0 when there are no marked days or when selectedDay is not in days.
        if(markedDays!=null && markedDays.size()>0){
            for(int i=0 ;i<days.size();i++) {
                if(selectedDay.equals(days.get(i))){
                    k=i;
                    break;
                }
            }
        }
        return k;
    }
}
