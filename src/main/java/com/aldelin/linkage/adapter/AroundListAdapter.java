/*
 * Binds InformationVo records into rows of a nearby-clue list: publisher avatar and badge, post
 * text with optional hot and theme tags, publish time, review state, source label and distance
 * from an origin fixed in the constructor. The tag padding strings are computed on the first row
 * that has information and are then reused. The row and the theme tag carry their adapter position
 * as a tag, and the avatar carries the whole record, so the shared click listeners can look up
 * what was bound.
 */
package com.aldelin.linkage.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.Information;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.ui.activity.ClueDetailActivity;
import com.aldelin.linkage.ui.activity.ClueThemeListActivity;
import com.aldelin.linkage.ui.activity.UserHomePageActivity;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.util.GeoDistance;
import com.aldelin.linkage.util.TextPadder;
import com.aldelin.linkage.widget.RemoteCircleImageView;

import java.util.List;

public class AroundListAdapter extends SimpleBaseQuickAdapter<InformationVo> {

  /**
   * These are padding prefixes sized for the theme tag alone, the hot tag alone, or both tags.
   * They stay null until the first row with information is bound.
   */
  private String themeHeader;
  private String hotHeader;
  private String hotThemeHeader;
  /**
   * This is the origin for the distance label. It goes to GeoDistance in longitude, latitude
   * order, followed by each record's baiduX and baiduY.
   */
  private double longitude;
  private double latitude;

  public AroundListAdapter(List<InformationVo> list, double longitude,double latitude) {
    super(R.layout.item_around_list, list);
    this.longitude = longitude;
    this.latitude = latitude;
  }

  @Override
  protected void convert(BaseViewHolder helper, InformationVo vo) {
    View rootView = helper.getView(R.id.root_view);
    RemoteCircleImageView headView = helper.getView(R.id.user_head);
    ImageView vIcon = helper.getView(R.id.v_icon);
    TextView titleView = helper.getView(R.id.title);
    TextView contentView = helper.getView(R.id.content);
    TextView hotTagView = helper.getView(R.id.tag_hot);
    hotTagView.getPaint().setFakeBoldText(true);
    TextView themeTagView = helper.getView(R.id.tag);
    themeTagView.getPaint().setFakeBoldText(true);
    TextView dateView = helper.getView(R.id.publish_time);
    TextView statusTextView = helper.getView(R.id.status);
    ImageView statusBGView = helper.getView(R.id.status_bg);
    View divider = helper.getView(R.id.divider);
    View shadowBottom = helper.getView(R.id.shadow_bottom);
    TextView fromAddress = helper.getView(R.id.from_address);
    TextView tvAway = helper.getView(R.id.tv_away);
    int position = helper.getAdapterPosition();

    // The last row hides its divider and shows the bottom shadow, and every other row does the
    // reverse.
    divider.setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);
    shadowBottom.setVisibility(position == mData.size() - 1 ? View.VISIBLE : View.GONE);

    Information information = vo.information;
    if (information != null) {
      titleView.setText(information.nickName);

      // Leading padding that leaves room for the tag views drawn over the content
      if (themeHeader == null) {
        // The padding is built lazily because padToWidth measures against a bound contentView.
        // Every later row reuses the cached strings.
        Resources resources = mContext.getResources();
        themeHeader =
            TextPadder.padToWidth(contentView, resources.getDimensionPixelOffset(R.dimen.tag_theme_space));
        hotHeader = TextPadder.padToWidth(contentView, resources.getDimensionPixelOffset(R.dimen.tag_hot_space));
        hotThemeHeader = TextPadder.padToWidth(contentView, resources.getDimensionPixelOffset(R.dimen.tag_hot_theme_space));
      }

      // A post counts as hot at 100 views or more. For example, 99 views hides the tag and adds no
      // padding, while 100 shows it.
      hotTagView.setVisibility(information.views >= 100L ? View.VISIBLE : View.GONE);
      String padding = information.views >= 100L ? hotHeader : "";
      if (TextUtils.isEmpty(vo.themeContentName)) {
        contentView.setText(padding + information.contentText);
        themeTagView.setVisibility(View.GONE);
      } else {
        themeTagView.setVisibility(View.VISIBLE);
        themeTagView.setText(vo.themeContentName);
        themeTagView.setTag(R.id.position, position);
        themeTagView.setOnClickListener(themeClick);
        // With a theme tag, the padding switches to the theme or combined width, so the text
        // starts after whichever tags are visible.
        padding = (information.views >= 100L ? hotThemeHeader : themeHeader);
        contentView.setText(padding + information.contentText);
      }
      dateView.setText(DateFormatUtil.formatDateTimeMinute(information.reSubmitDate));

      // The background, text colour and label all come from Information helpers keyed on state.
      // Only the background also depends on reSubmit.
      statusBGView.setImageResource(Information.getStateBGRes(information.state, information.reSubmit));
      statusTextView.setTextColor(ActivityCompat.getColor(mContext, Information.getStateColorRes(information.state)));
      statusTextView.setText(Information.getStateStringRes(information.state));
    }
    // The position is stored on the view so the shared listener can fetch the item with getItem
    // when it is clicked.
    rootView.setTag(R.id.position, position);
    rootView.setOnClickListener(onItemClickListener);

    // This reads information outside the null check above, so it checks for null itself.
    if (information != null && information.infoSource == 2) {
      fromAddress.setVisibility(View.VISIBLE);
      fromAddress.setText(R.string.from_zhengwu);
    } else if (information != null && information.infoSource == 3) {
      fromAddress.setVisibility(View.VISIBLE);
      fromAddress.setText(R.string.from_aishang);
    } else {
      fromAddress.setVisibility(View.GONE);
    }
    if (vo.publishUserHeaderUrl != null) {
      headView.setImageUri(vo.publishUserHeaderUrl);
    }else {
      headView.setImageResource(R.drawable.icon_default_user_head);
    }
    // Any certifiedType above zero shows the verified badge.
    if(vo.certifiedType > 0){
      vIcon.setVisibility(View.VISIBLE);
    }else {
      vIcon.setVisibility(View.GONE);
    }
    if (information != null) {
      // The distance is cast to whole metres. Under 1000 it shows as metres; otherwise it shows as
      // kilometres to one decimal, so 1234 becomes 1.234 and prints as 1.2km.
      int distance =
          (int) GeoDistance.calculateDistance(longitude, latitude,
              information.baiduX, information.baiduY);
      if(distance < 1000){
        tvAway.setText(distance+"m");
      }else {
        double temp = distance*1.0/1000;
        tvAway.setText(String.format("%.1f",temp)+"km");
      }
    }
    headView.setOnClickListener(userClick);
    // Here the whole record is the tag, unlike the position tags above, so userClick reads the
    // publisher id straight from it.
    headView.setTag(vo);
  }
  /**
   * Opens the publisher's home page from the record stored on the avatar. A view with no tag does
   * nothing.
   */
  private View.OnClickListener userClick = new View.OnClickListener() {
    @Override public void onClick(View view) {
      InformationVo vo = (InformationVo) view.getTag();
      if(vo != null){
        UserHomePageActivity.start((Activity) mContext,vo.information.publishUserId);
      }
    }
  };
  /**
   * Looks the item up by its stored position, then stops if checkLogin fails. Otherwise it logs
   * the analytics event and opens that theme's clue list.
   */
  private View.OnClickListener themeClick = new View.OnClickListener() {
    @Override public void onClick(View v) {
      int position = (Integer) v.getTag(R.id.position);
      InformationVo vo = getItem(position);
      if (!App.getApplication().getCurrentUser().checkLogin((Activity) mContext)) {
        return;
      }
      AnalyticsUtil.trackEvent(mContext, "EVENT_INFORMATION_LIST_CLICK_THEME");
      ClueThemeListActivity.start((Activity) mContext, vo.information.themeContentId,
          vo.themeContentName,false);

    }
  };
  /**
   * Requires login first, then opens the clue detail screen with the information id passed as a
   * string.
   */
  private View.OnClickListener onItemClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (!App.getApplication().getCurrentUser().checkLogin((Activity) mContext)) {
        return;
      }
      int position = (Integer) v.getTag(R.id.position);
      InformationVo info = getItem(position);
      if (info != null) {
        ClueDetailActivity.launch((Activity) mContext, null, String.valueOf(info.information.id), false,false,0,0,false);
      }
    }
  };
}
