/*
 * Binds search results into item_search_clue rows, colouring every occurrence of userName inside
 * the content text before adding emoticon spans. Row layout follows ClueAdapter: a hot tag at 100
 * views, a theme tag with padded content prefixes, a deleted overlay and status styling. Tap
 * handling comes from a static OnItemClueChildViewClickListener. The root view and the avatar
 * carry the InformationVo itself as their tag, while the theme tag stores the position under
 * R.id.position.
 */
package com.aldelin.linkage.adapter;

import android.content.res.Resources;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.keyboard.utils.EmoticonBuilderProvider;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.Information;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.util.TextPadder;
import com.aldelin.linkage.widget.RemoteCircleImageView;
import com.aldelin.mobilelibrary.util.DateUtils;

import java.util.List;

public class ClueSearchAdapter extends SimpleBaseQuickAdapter<InformationVo> {


    /**
     * Blank prefixes reserving space under the tag labels; measured once against the content view
     * on first bind.
     */
    private String themeHeader, hotHeader, hotThemeHeader;
    /**
     * Static, so every instance shares the most recently set listener. It must be set before
     * binding, because convert calls it for every row.
     */
    private static OnItemClueChildViewClickListener mOnItemClueChildViewClickListener;
    /**
     * One builder reused across binds and cleared before each row's content is assembled.
     */
    private SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();
    private String userName;

    /**
     * Changes the highlighted keyword for rows bound afterwards; rows already shown are not
     * redrawn here.
     */
    public void setUserName(String name){
        this.userName =name;
    }
    @Override
    protected void convert(BaseViewHolder helper, InformationVo item) {

        TextView fromAddress = helper.getView(R.id.from_address);
        View divider = helper.getView(R.id.divider);
        TextView tag = helper.getView(R.id.tag);
        tag.getPaint().setFakeBoldText(true);
        TextView tagHot = helper.getView(R.id.tag_hot);
        tagHot.getPaint().setFakeBoldText(true);
        View transparent = helper.getView(R.id.transparent);
        View root_view = helper.getView(R.id.root_view);
        RemoteCircleImageView userHead = helper.getView(R.id.user_head);
        ImageView vIcon = helper.getView(R.id.v_icon);
        TextView title = helper.getView(R.id.title);
        TextView publish_time = helper.getView(R.id.publish_time);
        TextView status = helper.getView(R.id.status);
        ImageView status_bg = helper.getView(R.id.status_bg);
        TextView content = helper.getView(R.id.content);

        // Only the first row gets the top divider.
        if (helper.getAdapterPosition() == 0) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        // Listeners here get the item directly from the tag rather than a position.
        root_view.setTag(item);
        root_view.setOnClickListener(mOnItemClueChildViewClickListener.onClueItemClickListener());

        Information information = item.information;
        String value = information.contentText;
        // Built once, because themeHeader stays non-null after the first pass.
        if (themeHeader == null) {
            Resources resources = mContext.getResources();
            themeHeader = TextPadder.padToWidth(content, resources.getDimensionPixelOffset(R.dimen.tag_theme_space));
            hotHeader = TextPadder.padToWidth(content, resources.getDimensionPixelOffset(R.dimen.tag_hot_space));
            hotThemeHeader = TextPadder.padToWidth(content, resources.getDimensionPixelOffset(R.dimen.tag_hot_theme_space));
        }
        tagHot.setVisibility(information.views >= 100 ? View.VISIBLE : View.GONE);
        // With at least 100 views the hot prefix is used; a theme label switches to themeHeader,
        // or hotThemeHeader when both labels show.
        String prefix = information.views >= 100 ? hotHeader : "";
        if (TextUtils.isEmpty(item.themeContentName)) {
            tag.setVisibility(View.GONE);
            value = prefix + value;
        } else {
            tag.setVisibility(View.VISIBLE);
            tag.setText(item.themeContentName);
            // The position is stored under the R.id.position key, not as the plain tag.
            tag.setTag(R.id.position, helper.getAdapterPosition());
            tag.setOnClickListener(mOnItemClueChildViewClickListener.onCluethemeClickListener());
            String prefix2 = item.information.views >= 100 ? hotThemeHeader : themeHeader;
            value = prefix2 + value;
        }

        // Highlight every occurrence of the search keyword
        mSpanBuilder.clear();
        // Each pass cuts the text through the first match, colours the match within that piece,
        // appends it and continues with the rest. For "abcab" and keyword "ab": piece "ab"
        // coloured 0–2, then piece "cab" coloured 1–3, leaving "". Matching is case-sensitive and
        // the padding prefix is searched too. An empty keyword skips the loop.
        String tempStr =value;
        while (!TextUtils.isEmpty(userName) && tempStr.indexOf(userName )!=-1){
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tempStr.substring(0,tempStr.indexOf(userName)+userName.length()));
            spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.btn_normal)), tempStr.indexOf(userName), tempStr.indexOf(userName)+userName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpanBuilder.append(spannableStringBuilder);
            tempStr = tempStr.substring(tempStr.indexOf(userName)+userName.length());
        }
        mSpanBuilder.append(tempStr);
        // Emoticons are applied after the highlight spans, so both kinds of span end up in the
        // text.
        EmoticonBuilderProvider.spanEmoticons(mContext,content,mSpanBuilder);
        content.setText(mSpanBuilder);
        title.setText(information.nickName);
        publish_time.setText(DateUtils.formatDate(information.reSubmitDate, "yyyy-MM-dd HH:mm"));
        status_bg.setImageResource(Information.getStateBGRes(information.state, information.reSubmit));
        status.setTextColor(ActivityCompat.getColor(mContext,
                Information.getStateColorRes(information.state, information.reSubmit)));
        status.setText(Information.getStateStringRes(information.state, information.reSubmit));

        if (information.infoSource == 2) {
            fromAddress.setVisibility(View.VISIBLE);
            fromAddress.setText(R.string.from_zhengwu);
        } else if (information.infoSource == 3) {
            fromAddress.setVisibility(View.VISIBLE);
            fromAddress.setText(R.string.from_aishang);
        } else {
            fromAddress.setVisibility(View.GONE);
        }
        if (item.publishUserHeaderUrl != null){
            userHead.setImageUri(item.publishUserHeaderUrl);
        }else{
            userHead.setImageResource(R.drawable.icon_default_user_head);
        }
        // Deleted items get a tap-intercepting overlay; the listener is cleared otherwise because
        // views are recycled.
        if (item.information.delState == 1) {
            transparent.setVisibility(View.VISIBLE);
            transparent.setOnClickListener(mOnItemClueChildViewClickListener.onClueTransparentClickListener());
        } else {
            transparent.setVisibility(View.GONE);
            transparent.setOnClickListener(null);
        }

        // The avatar passes the whole item through its tag to the listener.
        userHead.setOnClickListener(mOnItemClueChildViewClickListener.onClueuserClickListener());
        userHead.setTag(item);

    }

    /**
     * name becomes the initial highlight keyword.
     */
    public ClueSearchAdapter(List<InformationVo> data,String name) {
        super(R.layout.item_search_clue, data);
        this.userName = name;
    }


    /**
     * Assigns the static field, affecting every ClueSearchAdapter instance.
     */
    public void setmOnItemClueChildViewClickListener(OnItemClueChildViewClickListener listener) {
        mOnItemClueChildViewClickListener = listener;
    }

    //自定义子view接口
    public interface OnItemClueChildViewClickListener {
        View.OnClickListener onCluethemeClickListener();

        View.OnClickListener onClueItemClickListener();

        View.OnClickListener onClueuserClickListener();

        View.OnClickListener onClueTransparentClickListener();

    }
}
