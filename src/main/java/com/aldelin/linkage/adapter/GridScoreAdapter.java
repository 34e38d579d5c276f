/*
 * Binds a grid worker's score rows: the item title, the finish date as the server sends it, and
 * the score with one decimal after a plus sign.
 */
package com.aldelin.linkage.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.GridParticipantScore;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 网格员积分明细：事项、完成时间、积分。
 */
public class GridScoreAdapter extends SimpleBaseQuickAdapter<GridParticipantScore> {

    public GridScoreAdapter(List<GridParticipantScore> data) {
        super(R.layout.item_grid_score, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, GridParticipantScore item) {
        holder.setText(R.id.tv_title, item.title);
        holder.setText(R.id.tv_time, item.finishDate);
        // The "0.0" pattern always shows one decimal: 3 becomes "+3.0" and 1.25 rounds half-even
        // to "+1.2".
        holder.setText(R.id.tv_score, "+" + new DecimalFormat("0.0").format(item.score));
    }
}
