/*
 * Binds InformationVo search results into item_clue_address_search. Each row may show a theme tag
 * and a hot tag (hot means views of at least 100). The content text is prefixed with padding so it
 * starts after whichever tags are visible, and each occurrence of userName in the address is
 * coloured. Clicks are delegated to a ThemeSearchClickListener, which must be set through
 * setOnItemChildViewClickListener before binding because convert asks it for listeners on every
 * row.
 */
package com.aldelin.linkage.adapter;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.keyboard.utils.EmoticonBuilderProvider;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.Information;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.util.TextPadder;
import com.aldelin.mobilelibrary.util.DateUtils;

import java.util.List;

/**
 * 搜索界面信息适配器
 */
public class ThemeSearchAdapter extends SimpleBaseQuickAdapter<InformationVo> {

    /**
     * Supplies the row and theme-tag listeners. convert calls it on every bind.
     */
    private ThemeSearchClickListener mOnItemChildViewClickListener;
    /**
     * These three padding strings are measured against the content TextView on the first bind and
     * then reused for all rows.
     */
    private String themeHeader;
    private String hotHeader;
    private String hotThemeHeader;
    private String userName;
    /**
     * One builder is shared by all binds and cleared before each address is assembled.
     */
    private SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();

    public ThemeSearchAdapter(List<InformationVo> data, String userName) {
        super(R.layout.item_clue_address_search, data);
        this.userName = userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    protected void convert(BaseViewHolder helper, InformationVo item) {

        View divider = helper.getView(R.id.divider);
        TextView tag = helper.getView(R.id.tag);
        tag.getPaint().setFakeBoldText(true);
        TextView tagHot = helper.getView(R.id.tag_hot);
        tagHot.getPaint().setFakeBoldText(true);
        View rootView = helper.getView(R.id.root_view);
        TextView publishTime = helper.getView(R.id.publish_time);
        TextView content = helper.getView(R.id.content);
        TextView address = helper.getView(R.id.address);
        // Only the row at adapter position 0 shows the divider.
        if (helper.getAdapterPosition() == 0) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        // The root view carries the item itself as its tag, while the theme tag below carries the
        // adapter position under R.id.position.
        rootView.setTag(item);
        rootView.setOnClickListener(mOnItemChildViewClickListener.onItemClickListener());    //传递点击事件
        Information information = item.information;
        String strContent = information.contentText;

        //加载标签，热点和缩进字符
        if (themeHeader == null) {
            Resources resources = mContext.getResources();
            themeHeader = TextPadder.padToWidth(content, resources.getDimensionPixelOffset(R.dimen.tag_theme_space));
            hotHeader = TextPadder.padToWidth(content, resources.getDimensionPixelOffset(R.dimen.tag_hot_space));
            hotThemeHeader = TextPadder.padToWidth(content, resources.getDimensionPixelOffset(R.dimen.tag_hot_theme_space));
        }
        // The threshold is inclusive: 100 views shows the hot tag and uses a hot header, while 99
        // hides it.
        tagHot.setVisibility(information.views >= 100 ? View.VISIBLE : View.GONE);
        String tagHotHeader = information.views >= 100 ? hotHeader : "";

        if (TextUtils.isEmpty(item.themeContentName)) {
            tag.setVisibility(View.GONE);
            content.setText(tagHotHeader + strContent);
        } else {
            tag.setVisibility(View.VISIBLE);
            tag.setText(item.themeContentName);
            tag.setTag(R.id.position, helper.getAdapterPosition());
            tag.setOnClickListener(mOnItemChildViewClickListener.onThemeClickListener());       //传递主题点击事件
            // When both tags are visible, the combined hotThemeHeader width is used instead of
            // hotHeader.
            String themeHeaders = item.information.views >= 100 ? hotThemeHeader : themeHeader;
            content.setText(themeHeaders + strContent);
        }
        String addressStr = information.address;

        mSpanBuilder.clear();
        // Splits the address at each userName match and colours the match inside each piece. For
        // "A-Bob-C-Bob" with "Bob", it appends "A-Bob" with span 2..5, then "-C-Bob" with span
        // 3..6, then the empty tail.
        while (addressStr.indexOf(userName) != -1) {
            SpannableStringBuilder builder = new SpannableStringBuilder(addressStr.substring(0, addressStr.indexOf(userName) + userName.length()));
            builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.btn_normal)), addressStr.indexOf(userName), addressStr.indexOf(userName) + userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpanBuilder.append(builder);
            addressStr = addressStr.substring(addressStr.indexOf(userName) + userName.length());
        }
        mSpanBuilder.append(addressStr);

        // Emoticon spans are applied to the assembled address builder before it is placed in the
        // address view.
        EmoticonBuilderProvider.apply(this.mContext, content, mSpanBuilder);					//加载表情符
        address.setText(mSpanBuilder);
        // The shown time is reSubmitDate formatted to the minute.
        publishTime.setText(DateUtils.formatTimestamp(information.reSubmitDate, "yyyy-MM-dd HH:mm"));   //显示时间格式

    }

    public void setOnItemChildViewClickListener(ThemeSearchClickListener onItemChildViewClickListener) {
        this.mOnItemChildViewClickListener = onItemChildViewClickListener;

    }

    /**
     * Each method returns the listener to attach, one for the whole row and one for the theme tag.
     */
    public interface ThemeSearchClickListener {
        View.OnClickListener onItemClickListener();

        View.OnClickListener onThemeClickListener();
    }

}
