/*
 * Binds each CommodityVo to item_score_mall_list: a thumbnail or placeholder, the name, the points
 * cost, the exchanged count, the stock for goodsType 1, and a light or gray exchange button. The
 * button colour depends on stock and goods type. For goodsType 0 it also depends on the balances
 * in mActivePrompt, which take effect only once set with setmActivePrompt before rows are bound.
 */
package com.aldelin.linkage.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.ActivePromptEntity;
import com.aldelin.linkage.api.entity.CommodityVo;
import com.aldelin.linkage.widget.RemoteImageView;

import java.util.List;

public class ScoreMallListAdapter extends SimpleBaseQuickAdapter<CommodityVo> {

	/**
	 * Optional balance source. While it is null, any goodsType 0 item with stock gets the light
	 * button.
	 */
	private ActivePromptEntity mActivePrompt;

	public void setmActivePrompt(ActivePromptEntity mActivePrompt) {
		this.mActivePrompt = mActivePrompt;
	}

	public ScoreMallListAdapter(List<CommodityVo> data) {

		super(R.layout.item_score_mall_list, data);

	}

	@Override
	protected void convert(BaseViewHolder helper, CommodityVo item) {

		RemoteImageView ivIcon = helper.getView(R.id.imageView);

		TextView typeTextView = helper.getView(R.id.tv_type);
		TextView integralTextView = helper.getView(R.id.tv_integral);
		TextView exchangerTextView = helper.getView(R.id.tv_exchange);
		TextView numTextView = helper.getView(R.id.tv_stock);
		TextView ivExchange = helper.getView(R.id.iv_exchange);
		if (item.androidThumbnailImgUrl != null) {
			ivIcon.setImageUri(item.androidThumbnailImgUrl);
		} else {
			ivIcon.setImageResource(R.drawable.custom_default_image_loading);
		}
		// A null goodsName falls back to a fixed placeholder text.
		typeTextView.setText((item.goodsName != null) ? item.goodsName : "无商品名");
		integralTextView.setText(mContext.getString(R.string.score_points,
				String.valueOf(item.exchangePoints)));
		exchangerTextView.setText(mContext.getString(
				R.string.score_has_exchange_num,
				String.valueOf(item.hasExchangeNum)));
		// Stock is shown only for goodsType 1. Other types use GONE so the view takes no space.
		if (item.goodsType == 1) {
			numTextView.setVisibility(View.VISIBLE);
			numTextView.setText(mContext.getString(R.string.score_goods_num,
					String.valueOf(item.goodsNum)));
		} else {
			numTextView.setVisibility(View.GONE);
		}
		// 根据库存，兑换配额，兑换余额，核对是否显示兑换按钮 状态
		if (item.goodsNum > 0) {

			if (item.goodsType == 0) {

				if (mActivePrompt != null) {
					// The ternary takes the smaller of goodsBalance and exchangeBalance, and the
					// button turns gray when quota exceeds it. With goodsBalance 3 and
					// exchangeBalance 5 the limit is 3, so quota 4 is gray and quota 3 is light.
					if (item.quota > (mActivePrompt.goodsBalance >= mActivePrompt.exchangeBalance ? mActivePrompt.exchangeBalance
							: mActivePrompt.goodsBalance))
						ivExchange
								.setBackgroundResource(R.drawable.icon_go_exchange_gray);
					else
						ivExchange
								.setBackgroundResource(R.drawable.icon_go_exchange_light);
				} else {
					ivExchange
							.setBackgroundResource(R.drawable.icon_go_exchange_light);
				}

			} else {
				ivExchange
						.setBackgroundResource(R.drawable.icon_go_exchange_light);
			}

		} else {
			ivExchange.setBackgroundResource(R.drawable.icon_go_exchange_gray);
		}

	}
}
