/*
 * Shows the exchange records of the user held by the parent activity in a pull-to-refresh list
 * that loads further pages lazily, ten at a time. The adapter drives paging: its pull and lazy
 * callbacks both reach loadPublicPageData with a flag naming the kind of load. The response, or
 * any failure, is routed back to the fill or error method for that same kind on that adapter. Each
 * row is built in the inner adapter's getView, which maps a record's exchange state and goods type
 * to a status text and an optional date line.
 */
package com.aldelin.linkage.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.API;
import com.aldelin.linkage.api.entity.RecoreVo;
import com.aldelin.linkage.api.response.RecoreVoListResponse;
import com.aldelin.linkage.util.ServerTimeUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.widget.RemoteImageView;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.api.ResponseListener;
import com.aldelin.mobilelibrary.widget.list.PtrLazyListView;
import com.aldelin.mobilelibrary.widget.list.PtrLazyLoadAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 兑换记录
 */
public class ScoreMallRecordListActivity extends ActionBarActivity {

    private PtrLazyListView ptrLazyListView;
    /**
     * Created in initView and used by every callback, so the loading methods depend on initView
     * having run first.
     */
    private PtrLazyLoadAdapter<RecoreVo> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setContentView(R.layout.activity_score_mall_record);
        setTitle(R.string.exchange_record);
        // Must follow setContentView, because initView looks up the list view in the inflated
        // layout.
        initView();
    }

    private void initView() {
        ptrLazyListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list_view);
        adapter = new ScoreMallRecordAdapter(this, ptrLazyListView);
        // Set before resetAndLoad so that the very first request already uses pages of 10.
        adapter.setPageSize(10);
        // Both a refresh and a next-page load go through one loader, and the boolean picks which
        // adapter fill and error methods receive the result.
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onPull(int page, int pageSize) {
                loadPageData(page, pageSize, true);
            }

            @Override
            public void onLazy(int page, int pageSize) {
                loadPageData(page, pageSize, false);
            }
        });
        ptrLazyListView.setAdapter(adapter);
        adapter.resetAndLoad();
    }

    private void loadPageData(int page, int pageSize, boolean isOnPull) {
        loadPublicPageData(page, pageSize, isOnPull);
    }

    /**
     * isOnPull is final so that the anonymous listener can capture it.
     */
    private void loadPublicPageData(int page, int pageSize, final boolean isOnPull) {
        // The user id is parsed with Long.parseLong, so it must be a non-null decimal string or an
        // exception is thrown before any request is made.
        API.getExchangeRecordList(this, Long.parseLong(user.getId()), page, pageSize, new ResponseListener<RecoreVoListResponse>() {
            @Override
            public void onSuccess(RecoreVoListResponse response) {
                // When the server reports failure, this branch shows its message and runs the
                // adapter's error callbacks.
                if (response.isSuccess()) {
                    onDataSuccess(response, isOnPull);
                } else {
                    ToastUtil.toast(ScoreMallRecordListActivity.this, response.getErrorMessage());
                    onDataError(isOnPull);
                }
            }

            @Override
            public void onError(HError error) {
                onDataError(isOnPull);
            }
        });
    }

    /**
     * Hands the page's rows from the response module to the adapter method that matches the load
     * kind.
     */
    private void onDataSuccess(RecoreVoListResponse response, boolean isOnPull) {
        if (response.isSuccess()) {
            if (isOnPull) {
                adapter.fillPullData(response.response.getModule().rows);
            } else {
                adapter.fillLazyData(response.response.getModule().rows);
            }
        } else {
            onDataError(isOnPull);
        }
    }


    /**
     * Both server-reported and network failures end here, so the adapter's error handler for the
     * load kind in flight is the one that runs.
     */
    private void onDataError(boolean isOnPull) {
        if (isOnPull) {
            adapter.onPullDataError();
        } else {
            adapter.onLazyDataError();
        }
    }


    /**
     * Reads each row's record from the inherited dataSource by position.
     */
    public class ScoreMallRecordAdapter extends PtrLazyLoadAdapter<RecoreVo> {

        public ScoreMallRecordAdapter(Context context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecoreVo recoreVo = dataSource.get(position);
            ViewHolder holder;
            // A recycled view without a tag is inflated anew, so only views that already carry a
            // ViewHolder are reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(ScoreMallRecordListActivity.this).inflate(R.layout.item_score_mall_record_list, null);
                holder = new ViewHolder();
                holder.imageView = (RemoteImageView) convertView.findViewById(R.id.imageView);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The default image is set explicitly so that a recycled row does not keep the
            // previous record's picture.
            if (recoreVo.androidThumbnailImgUrl != null) {
                holder.imageView.setImageUri(recoreVo.androidThumbnailImgUrl);
            } else {
                holder.imageView.setImageResource(R.drawable.default_image_loading);
            }
            holder.tv_type.setText(recoreVo.exchangeRecord.goodsName);


            // Both times are formatted with the same pattern before they are passed to
            // ServerTimeUtils.
            String current_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

            // exchangeOverDate holds milliseconds since the epoch as text; over_tiem stays null
            // when that text is null or empty.
            String over_tiem = null;
            if (!TextUtils.isEmpty(recoreVo.exchangeRecord.exchangeOverDate)) {
                over_tiem = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(recoreVo.exchangeRecord.exchangeOverDate)));
            }

            // In state 0, goods type 0 shows a processing text and hides the date line, while
            // goods type 1 lets the ServerTimeUtils result choose between the exchange code with
            // its expiry day and the expired text.
            if (recoreVo.exchangeRecord.exchangeState == 0) {
                if (recoreVo.exchangeRecord.goodsType == 0) {
                    holder.tv_state.setText("兑换处理中");
                    holder.tv_time.setVisibility(View.GONE);
                } else if (recoreVo.exchangeRecord.goodsType == 1 && current_time != null) {

                    boolean timeisTrue = ServerTimeUtils.vildTime(null, over_tiem, current_time);
                    if (timeisTrue) {
                        // A null exchange code is replaced by a placeholder text.
                        holder.tv_state.setText("验证码：" + (recoreVo.exchangeRecord.exchangeCode != null ? recoreVo.exchangeRecord.exchangeCode : "无"));
                        holder.tv_time.setVisibility(View.VISIBLE);
                        // Only the day part of the expiry time is shown, followed by an expiry
                        // suffix.
                        holder.tv_time.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(recoreVo.exchangeRecord.exchangeOverDate))) + "后过期");
                    } else {
                        holder.tv_state.setText("已过期");
                        holder.tv_time.setVisibility(View.GONE);
                    }
                }
            } else if (recoreVo.exchangeRecord.exchangeState == 1) {
                if (recoreVo.exchangeRecord.goodsType == 0) {
                    holder.tv_state.setText("充值处理中");
                } else if (recoreVo.exchangeRecord.goodsType == 1) {
                    holder.tv_state.setText("兑换成功");
                }
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_time.setText("兑换日期：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(recoreVo.exchangeRecord.exchangeDate))));
            }

            if (recoreVo.exchangeRecord.exchangeNum != null) {
                // The count is prefixed with X, so 3 shows as X3.
                holder.tv_number.setText("X" + recoreVo.exchangeRecord.exchangeNum);
            }

            return convertView;
        }


    }

    /**
     * Holds a row's child views and is stored on the row with setTag, so getView looks the views
     * up only once for each inflated row.
     */
    public class ViewHolder {
        private RemoteImageView imageView;
        private TextView tv_type;
        private TextView tv_state;
        private TextView tv_time;
        private TextView tv_number;
    }
}
