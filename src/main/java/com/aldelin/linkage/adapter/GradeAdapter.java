/*
 * Lists grades with a layout chosen by the caller, which must contain tv_level and
 * tv_levle_introduce. Each row shows "LV" plus the grade number, followed by its introduction. A
 * row is inflated once and its two TextViews are cached in a holder stored as the view's tag. When
 * the list passes back a recycled row, that holder is read back instead of looking the views up
 * again.
 */
package com.aldelin.linkage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.Grade;

import java.util.List;

public class GradeAdapter extends BaseAdapter {


    public void setGrades(List<Grade> grades) {
        // Only the list reference is replaced, so the caller must call notifyDataSetChanged for
        // the view to redraw.
        this.grades = grades;
    }

    Context context;
    List<Grade> grades;
    private int layoutId;

    public GradeAdapter(Context context, List<Grade> grades, int layoutId) {
        this.context = context;
        this.grades = grades;
        this.layoutId = layoutId;

    }


    @Override
    public int getCount() {
        return grades.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Grade at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GradeViewHolder holder;
        if (convertView == null) {
            holder = new GradeViewHolder();
            convertView = LayoutInflater.from(context).inflate(layoutId,
                    null);
            holder.level = (TextView) convertView.findViewById(R.id.tv_level);
            holder.introduce = (TextView) convertView.findViewById(R.id.tv_levle_introduce);
            convertView.setTag(holder);
        } else {
            holder = (GradeViewHolder) convertView.getTag();
        }

        Grade g = grades.get(position);
        // For example, a grade of 3 is shown as LV3.
        holder.level.setText("LV"+g.grade);
        holder.introduce.setText(g.gradeIntroduce);


        return convertView;
    }

    public final class GradeViewHolder {
        public TextView level;
        public TextView introduce;
    }

}
