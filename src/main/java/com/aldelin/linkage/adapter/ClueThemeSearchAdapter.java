/*
 * Lists theme labels as item_search_theme rows showing each label's name and description. Tapping
 * either the row or the name tag runs the same listener. That listener checks login and then opens
 * ClueThemeListActivity for the tapped ThemeLabel. Both casts of mContext to ClueSearchActivity
 * require the adapter to live inside that activity.
 */
package com.aldelin.linkage.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.ThemeLabel;
import com.aldelin.linkage.ui.activity.ClueSearchActivity;
import com.aldelin.linkage.ui.activity.ClueThemeListActivity;

import java.util.List;

public class ClueThemeSearchAdapter extends SimpleBaseQuickAdapter<ThemeLabel> {

    @Override
    protected void convert(BaseViewHolder helper, ThemeLabel item) {
        View divider = helper.getView(R.id.divider);
        TextView tag = helper.getView(R.id.tag);
        View root_view = helper.getView(R.id.root_view);
        TextView content = helper.getView(R.id.content);
        // Only the first row gets the top divider.
        if (helper.getAdapterPosition() == 0) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        // Both the row and the name tag carry the ThemeLabel as their tag, so one listener serves
        // both.
        root_view.setTag(item);
        root_view.setOnClickListener(onItemClickListener);

        // Labels without a name hide the tag; the description still shows.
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

    public ClueThemeSearchAdapter(List<ThemeLabel> data) {
        super(R.layout.item_search_theme, data);
    }

    /**
     * Proceeds only when checkLogin on the current user returns true, then opens the theme list
     * with the label's id and name and false as the last argument.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (App.getApplication().getCurrentUser().checkLogin((ClueSearchActivity) mContext )){
                ThemeLabel item = (ThemeLabel) v.getTag();
                ClueThemeListActivity.start((ClueSearchActivity) mContext,item.id,item.name,false);
            }

        }
    };
}
