/*
 * Shows a detail header row followed by one timeline row per InformationStep, and can expand a
 * nested list of handling steps. getView turns position 0 into the header, which the fragment's
 * initTopDetail fills, and every later position into a row whose progress label, time and bubble
 * depend on the step state. Binding a state-3 row stores its id and nested list in the fields
 * handleId and myListView. Tapping the expand control then flips a single adapter-wide flag and,
 * before the first successful load, requests that step's handling list. onResultAccept parses the
 * reply into InnerStepVo items and shows them through the one inner adapter, so a state-3 row must
 * be bound before the control is tapped.
 */
package com.aldelin.linkage.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.InformationStep;
import com.aldelin.linkage.common.entity.InnerStep;
import com.aldelin.linkage.common.entity.InnerStepVo;
import com.aldelin.linkage.view.MyListView;
import com.aldelin.linkage.view.module.squareandserice.SquareFragmentOfficalReply3;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.view.widget.ArrayListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the expand control and HttpExecutor.Callback so the handling-list
 * reply comes back to this adapter.
 */
public class SquareOfficeReplyListAdapter3 extends ArrayListAdapter<InformationStep> implements android.view.View.OnClickListener, HttpExecutor.Callback {
    private SquareFragmentOfficalReply3 mSquareDetailBaseFrame;
    public SquareOfficeReplyListAdapter3(Activity context, SquareFragmentOfficalReply3 mSquareDetailBaseFrame) {
        super(context);
        this.mSquareDetailBaseFrame = mSquareDetailBaseFrame;
        // One inner adapter is created here and reused for every expansion; it is attached to
        // myListView only when a non-empty result arrives.
        mAdapter=new InnerStepListAdapter(context);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // The extra slot is the header at position 0, so an empty step list still yields one row.
        return count+1;
    }

    @Override
    public InformationStep getItem(int position) {
        InformationStep item = null;
        // Positions are shifted by one, so position 0 gives index -1 and a null item, and position
        // 1 gives mList index 0.
        int i = (int)getItemId(position);
        if (i >= 0 && i < mList.size()) {
            item = mList.get(i);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bulidItemView(position, convertView, parent);
    }

    private View bulidItemView(int position, View itemView, ViewGroup parent) {
        // Two layouts share one view type, so a recycled view is kept only when its tag is a
        // TopViewHolder; a null tag or a row holder forces a fresh inflate.
        if (position == 0) {
            Object tag = (itemView != null ? itemView.getTag() : null);
            if (itemView == null || (tag != null && !(tag instanceof TopViewHolder))) {
                itemView = null;
            } else if (tag == null) {
                itemView = null;
            }
            TopViewHolder mTopViewHolder = null;
            if (itemView == null) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.square_detail_offical_reply_item_top, null);
                mTopViewHolder = new TopViewHolder();
                mTopViewHolder.view = itemView;
                itemView.setTag(mTopViewHolder);
            } else {
                mTopViewHolder = (TopViewHolder) itemView.getTag();
            }
            if (mSquareDetailBaseFrame != null) {
                // The fragment refills the header contents on every bind, not only when the view
                // is first inflated.
                mSquareDetailBaseFrame.initTopDetail(mTopViewHolder.view);
            }
        } else {
            Object tag = (itemView != null ? itemView.getTag() : null);
            if (itemView == null || (tag != null && !(tag instanceof ViewHolder))) {
                itemView = null;
            } else if (tag == null) {
                itemView = null;
            }
            // This overwrites the adapter-wide data field on each bind; onResultAccept later reads
            // the opinion switch of whichever step was bound last.
            data = getItem(position);
            if (itemView == null || itemView.getTag() == null) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.official_reply_item_layout_new, null);
                holder = new ViewHolder();

                holder.icon = (ImageView)itemView.findViewById(R.id.imv_time_point);
                holder.tv_progress = (TextView)itemView.findViewById(R.id.tv_progress);
                holder.tv_reply=(TextView)itemView.findViewById(R.id.tv_reply);
                holder.tv_org = (TextView)itemView.findViewById(R.id.tv_org);
                holder.tv_time = (TextView)itemView.findViewById(R.id.tv_time);
                holder.tv_bubble = (TextView)itemView.findViewById(R.id.tv_bubble);

                holder.layout_close = (LinearLayout)itemView.findViewById(R.id.layout_close);
                // The adapter handles the click itself, and onClick acts on the stored myListView
                // rather than on the tapped row's own list.
                holder.layout_close.setOnClickListener(this);
                holder.tv_close = (TextView)itemView.findViewById(R.id.tv_close);
                holder.iv_close = (ImageView)itemView.findViewById(R.id.iv_close);
                holder.my_list_view = (MyListView ) itemView.findViewById(R.id.my_list_view);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }
            if (holder.tv_reply != null) {
                // tv_reply is always hidden, whatever the step state.
                holder.tv_reply.setVisibility(View.GONE);
            }

            holder.tv_org.setText(data.getOrgName());
            // With a null state, the time, the progress label and the bubble keep whatever a
            // recycled view last showed.
            if(data.getState() != null){

                // State 3 shows the update date and every other state shows the creation date; the
                // string is parsed as epoch milliseconds, so a null or non-numeric value throws
                // NumberFormatException.
                if(data.getState().longValue() == 3){
                    holder.tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(data.getUpdateDate()))));
                }else{
                    holder.tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(data.getCreateDate()))));
                }

                // Only state 2 and the fallback branch set the timeline icon; states 1 and 3 keep
                // the icon the layout or recycled view already carries.
                if(data.getState().longValue() == 2){ //结案
                    holder.icon.setImageResource(R.drawable.timeline_select);
                    holder.tv_progress.setText("结案");
                    holder.tv_progress.setTextColor(mContext.getResources().getColor(R.color.blue));
                }else if(data.getState().longValue() == 1){ //受理
                    holder.tv_progress.setText("受理");
                    holder.tv_progress.setTextColor(mContext.getResources().getColor(R.color.blue));
                }else if(data.getState().longValue()==3){ //办理
                    // If several state-3 rows are bound, handleId and myListView end up holding
                    // the one bound last.
                    handleId = data.getId()+"";
                    holder.tv_progress.setText("办理");
                    holder.tv_progress.setTextColor(mContext.getResources().getColor(R.color.blue));
                    // The expand control is made visible only in this branch, and no branch hides
                    // it again.
                    holder.layout_close.setVisibility(View.VISIBLE);
                    myListView = holder.my_list_view;
                }else{  //新增
                    holder.icon.setImageResource(R.drawable.timeline_normal);
                    holder.tv_progress.setText("新增");
                    holder.tv_progress.setTextColor(mContext.getResources().getColor(R.color.blue));
                }

                // The bubble is shown when the switch is "1" and there is reply text, or always
                // for state 3. Otherwise it is hidden and cleared, so a recycled view does not keep
                // the bubble of another step.
                if (("1".equals(data.getOpinionSwit()) && !TextUtils.isEmpty(data.getReplyContent())) || data.getState().longValue() == 3) {
                    holder.tv_bubble.setVisibility(View.VISIBLE);
                    holder.tv_bubble.setText(data.getReplyContent());
                } else {
                    holder.tv_bubble.setVisibility(View.GONE);
                    holder.tv_bubble.setText("");
                }
            }

            // close_open is one flag for the whole adapter, so every row shows the same collapse
            // or expand label and icon.
            if(close_open){
                holder.tv_close.setText("收起");
                holder.iv_close.setImageResource(R.drawable.officereply_icon_open);

            }else{
                holder.tv_close.setText("展开");
                holder.iv_close.setImageResource(R.drawable.officereply_icon_close);
            }

        }
        return itemView;
    }
    /**
     * This is null until a state-3 row has been bound, and onClick dereferences it without a
     * check.
     */
    MyListView myListView =null;
    ViewHolder holder = null;
    private InformationStep data = null;
    /**
     * A value of true means the nested list is expanded.
     */
    private boolean close_open = false;
    /**
     * This stays empty until a state-3 row is bound; its value becomes the stepId query parameter.
     */
    private String handleId = "";
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.layout_close:
                if(!close_open){
                    close_open = true;
                    myListView.setVisibility(View.VISIBLE);
                    // The request is sent only while innerStepVo is still null, so later
                    // expansions reuse the loaded list instead of fetching again.
                    if(innerStepVo==null){
                        // For example, a handleId of 42 gives the action URL followed by
                        // "?stepId=42&tqmobile=true".
                        String mUrl = URLManager.getAction(R.string.action_get_Official_handle_list)+"?stepId="+handleId+"&tqmobile=true";
                        // The request carries TAG_GET_HANDLE, the value that both callbacks switch
                        // on.
                        OkHttpExecutor.getInstance().execRequest(mUrl, null, Utils.getString(R.string.waiting), this,true,this,TAG_GET_HANDLE);
                    }
                }else{
                    close_open = false;
                    myListView.setVisibility(View.GONE);
                }
                break;
        }
        // This rebinds every row so that the collapse or expand labels match the new close_open
        // value.
        notifyDataSetChanged();
    }
    static class TopViewHolder{
        public View view;
    }

    class ViewHolder{
        public ImageView icon;
        public ImageView iv_close;
        public TextView tv_progress;
        public TextView tv_time;
        public TextView tv_org;
        public TextView tv_bubble;
        public TextView tv_reply;//已回复、不用该字段
        public TextView tv_close;
        public LinearLayout layout_close;
        public MyListView my_list_view;

    }

    /**表示请求事件处理ID**/
    public static final int TAG_GET_HANDLE = 0x65;
    /**
     * This stays null until a successful reply, which makes it both the loaded data and the
     * "already fetched" marker.
     */
    private ArrayList<InnerStepVo> innerStepVo;
    private InnerStepListAdapter mAdapter;


    @Override
    public void onResultAccept(String result, int... responseCode) {
        JSONObject json = null;
        try {
            // Only TAG_GET_HANDLE is handled, and any other code is ignored.
            switch (responseCode[0]) {
                case TAG_GET_HANDLE:
                    // 请求成功
                    json = new JSONObject(result);
                    GsonBuilder gsb = new GsonBuilder();
                    // This date pattern applies to any Date fields that Gson fills in InnerStepVo.
                    gsb.setDateFormat("yyyy-MM-dd");
                    Gson gson = gsb.create();
                    // A missing "success" key throws JSONException, which is only printed below,
                    // so no tip is shown.
                    boolean flag=json.getBoolean("success");
                    if(flag){
                        innerStepVo = gson.fromJson(json.getString("module"),
                                new TypeToken<List<InnerStepVo>>(){}.getType());
                        if(innerStepVo != null){
                            InnerStep mInn=new InnerStep();
                            // This copies the bound step's opinion switch onto each inner step:
                            // "0" stays "0", any other non-empty value becomes "1", and a null or
                            // empty switch leaves the inner steps unchanged.
                            for(InnerStepVo stepVo:innerStepVo){
                                mInn=stepVo.getInnerStep();
                                if(!TextUtils.isEmpty(data.getOpinionSwit())){
                                    if(data.getOpinionSwit().equals("0")){
                                        mInn.setOpinionSwit("0");
                                    }else{
                                        mInn.setOpinionSwit("1");
                                    }
                                }
                            }
                            // An empty list is stored but never attached; because innerStepVo is
                            // no longer null, it is not requested again.
                            if(innerStepVo != null && innerStepVo.size() > 0){
                                myListView.setAdapter(mAdapter);
                                mAdapter.setList(innerStepVo);
                                mAdapter.notifyDataSetChanged();
                                // The outer adapter is refreshed as well, so the rows rebind after
                                // the inner list changes.
                                this.notifyDataSetChanged();
                            }
                        }
                    }else{
                        ActivityUtils.showTip("获取信息失败：" + result ,false);
                    }
                    break;
            }

        } catch (JSONException e) {
            // Parse errors are only printed, and the expanded state stays set with no data shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponseAccept(String errorMsg, int... responseCode) {
        // A network failure shows the error message in a tip, and close_open remains true.
        switch (responseCode[0]) {
            case TAG_GET_HANDLE:
                // 请求失败
                ActivityUtils.showTip("获取信息失败：" + errorMsg ,false);
                break;
        }
    }
}
