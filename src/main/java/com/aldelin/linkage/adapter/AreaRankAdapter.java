/*
 * Binds each Rank to a row of the area ranking list, showing the organisation name and its summed
 * points.
 */
package com.aldelin.linkage.adapter;

import android.text.Html;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.Rank;

import java.util.List;

public class AreaRankAdapter extends SimpleBaseQuickAdapter<Rank> {

  public AreaRankAdapter(List<Rank> list) {
    super(R.layout.item_area_rank, list);
  }

  @Override
  protected void convert(BaseViewHolder helper, Rank rank) {
    TextView tvName = helper.getView(R.id.org_name);
    TextView tvFen = helper.getView(R.id.fen);
    // A missing organisation name shows as empty text rather than the word null.
    tvName.setText(rank.orgName != null ? rank.orgName : "");
    String content = rank.pointsStatistics.sumPoints + "积分";
    // Html.fromHtml renders the i wrapper, so the points text appears in italics.
    tvFen.setText(Html.fromHtml("<i>" + content + "</i>"));
  }
}
