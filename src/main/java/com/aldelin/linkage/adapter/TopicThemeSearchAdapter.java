/*
 * Renders theme search results with the item_search_theme layout. Each row has a divider shown
 * only above the first row, an optional name tag, and the description text. Both the row and the
 * tag hold the ThemeLabel as their view tag and share one click listener. After a login check,
 * that listener opens the theme list for the label's id and name.
 */
package com.aldelin.linkage.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.ThemeLabel;
import com.aldelin.linkage.ui.activity.TopicSearchActivity;
import com.aldelin.linkage.ui.activity.TopicThemeListActivity;

import java.util.List;

public class TopicThemeSearchAdapter extends SimpleBaseQuickAdapter<ThemeLabel> {

    public TopicThemeSearchAdapter(List<ThemeLabel> data) {
        super(R.layout.item_search_theme, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ThemeLabel item) {
        View divider = helper.getView(R.id.divider);
        TextView tag = helper.getView(R.id.tag);
        View root = helper.getView(R.id.root_view);
        TextView content = helper.getView(R.id.content);
        if (helper.getAdapterPosition() == 0) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        root.setTag(item);
        root.setOnClickListener(onItemClickListener);
        // An empty name hides the tag, leaving the row itself as the only clickable part for that
        // label.
        if (TextUtils.isEmpty(item.name)) {
            tag.setVisibility(View.GONE);
        } else {
            tag.setVisibility(View.VISIBLE);
            tag.setText(item.name);
            tag.setTag(item);
            tag.setOnClickListener(onItemClickListener);
        }
        content.setText(item.description);
    }

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mContext is cast to TopicSearchActivity, so this adapter has to be hosted by that
            // activity. When checkLogin returns false, nothing is opened.
            if (App.getApplication().getCurrentUser().checkLogin((TopicSearchActivity) mContext)) {
                ThemeLabel label = (ThemeLabel) v.getTag();
                TopicThemeListActivity.start((TopicSearchActivity) mContext, label.id, label.name);
            }
        }
    };
}
