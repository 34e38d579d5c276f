/*
 * Binds each RecoreVo into item_score_mall_record_list, reading almost every field from its nested
 * exchangeRecord. A row shows a thumbnail, the goods name, the exchange time, an "X" quantity for
 * goodsType 0 and 1, and a state label. It also shows an exchange code with its expiry, but only
 * for a goodsType 1 record with shippingMethod 0 that is still in state 0.
 */
package com.aldelin.linkage.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.RecoreVo;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.widget.RemoteImageView;

import java.util.List;

public class ScoreMallRecordAdapter extends
		SimpleBaseQuickAdapter<RecoreVo> {

	public ScoreMallRecordAdapter(List<RecoreVo> data) {
		super(R.layout.item_score_mall_record_list, data);

	}

	@Override
	protected void convert(BaseViewHolder helper, RecoreVo item) {
		RemoteImageView recordIv = helper.getView(R.id.record_image);
		// Default and error images are set on every bind, so a pending or failed load shows the
		// loading placeholder.
		recordIv.setDefaultImageResource(R.drawable.custom_default_image_loading);
		recordIv.setErrorImageResource(R.drawable.custom_default_image_loading);
		TextView recordName = helper.getView(R.id.record_name);
		TextView recordNumber = helper.getView(R.id.record_number);
		TextView recordState = helper.getView(R.id.record_state);
		TextView recordCode = helper.getView(R.id.record_code);
		TextView recordTime = helper.getView(R.id.record_time);

		// 加载图片
		if (item.androidThumbnailImgUrl != null) {
			recordIv.setImageUri(item.androidThumbnailImgUrl);
		} else {
			recordIv.setImageResource(R.drawable.custom_default_image_loading);
		}
		recordName.setText(item.exchangeRecord.goodsName);

		// record_time_format receives two arguments: the date and the time of exchangeDate.
		recordTime.setText(mContext.getString(
				R.string.record_time_format,
				DateFormatUtil.formatDate(item.exchangeRecord.exchangeDate),
				DateFormatUtil.formatTime(item.exchangeRecord.exchangeDate)));
		//添加列表内容
		if (item.exchangeRecord.goodsType == 0) {
			
			recordNumber.setVisibility(View.VISIBLE);
			// The quantity is prefixed with X, so exchangeNum 3 shows "X3".
			recordNumber.setText("X" + item.exchangeRecord.exchangeNum);
			recordCode.setVisibility(View.GONE);
			
			
		} else if (item.exchangeRecord.goodsType == 1) {
			
			recordNumber.setVisibility(View.VISIBLE);
			recordNumber.setText("X" + item.exchangeRecord.exchangeNum);

			// The code line needs both shippingMethod 0 and exchangeState 0. Its expiry uses
			// formatDotDate, unlike the time line.
			if (item.exchangeRecord.shippingMethod == 0
					&& item.exchangeRecord.exchangeState == 0) {
				recordCode.setVisibility(View.VISIBLE);
				recordCode.setText(mContext.getString(
						R.string.record_code_format,
						item.exchangeRecord.exchangeCode,
						DateFormatUtil
								.formatDotDate(item.exchangeRecord.exchangeOverDate)));
			} else {

				recordCode.setVisibility(View.GONE);
			}

		}

		// States 0, 1 and 2 map to the apply, success and failed strings. Any other value leaves
		// the label's previous text.
		switch (item.exchangeRecord.exchangeState) {
		case 0:
			recordState.setText(R.string.record_state_apply);
			break;
		case 1:
			recordState.setText(R.string.record_state_success);
			break;
		case 2:
			recordState.setText(R.string.record_state_failed);
			break;

		default:
			break;
		}

	}
}
