/*
 * Shows a clue's processing history as an expandable timeline, with a rating header and a
 * repeat-submission footer. onCreate reads the clue id and registers with EventBus, and
 * onCreateView builds the list once and starts loadStepData when no data is held yet. loadStepData
 * fills up to three InformationStepVo fields; refreshView derives header and footer visibility
 * from them. StepAdapter lays the three step lists out in one group index space, and groups with
 * state 3 fetch their inner steps lazily into mCache. Submitting a score calls the server, then
 * posts a ScoreEvent that other instances for the same clue apply to their own state.
 */
package com.aldelin.linkage.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.Information;
import com.aldelin.linkage.api.entity.InformationStep;
import com.aldelin.linkage.api.entity.InformationStepVo;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.entity.InnerStepVo;
import com.aldelin.linkage.api.entity.StepAttachFiles;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.InformationStepListResponse;
import com.aldelin.linkage.api.response.InnerStepListResponse;
import com.aldelin.linkage.event.ScoreEvent;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.preview.ImagePreviewAdapter;
import com.aldelin.linkage.ui.activity.ClueDetailActivity;
import com.aldelin.linkage.ui.activity.RepeatClueActivity;
import com.aldelin.linkage.widget.ScrollableHelper;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.ninegrid.NineGridImageInfo;
import com.aldelin.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Must be hosted by ClueDetailActivity, because refreshView and onClick cast getActivity() to it
 * to read the clue. It is also its own click listener for the header and footer buttons, and it
 * hands its list to ScrollableHelper.
 */
public class ClueOfficialCommentFragment extends Fragment implements View.OnClickListener,
        ExpandableListView.OnGroupClickListener, ScrollableHelper.ScrollableViewProvider {

    /**
     * Read from the "clue_id" argument in onCreate and sent as a string with every server request.
     */
    private long clueId;
    /**
     * Filled by loadStepData from entries 0, 1 and 2 of the step list response, in that order.
     * StepAdapter shows Sp2 steps first, then Sp1, then the main ones.
     */
    private InformationStepVo mInformationStepVo, mInformationStepVoSp1, mInformationStepVoSp2;
    private ExpandableListView mListView;
    private StepAdapter mAdapter;
    private View mEvaluateLayout;
    private TextView mSubmit;
    private TextView mScoreHeader;
    private RatingBar mRatingBar;
    private View mRepeatView;
    /**
     * Inner steps per group, keyed by the flat group position rather than by step id.
     * showInnerStep fills it and getChildrenCount reads it, so a group has no children until its
     * request succeeds.
     */
    private HashMap<Integer, ArrayList<InnerStepVo>> mCache = new HashMap<>();
    /**
     * Marks group positions whose inner-step request is in flight, so repeated taps do not send
     * duplicate requests. The flag is removed when the request completes.
     */
    private HashMap<Integer, Boolean> mCacheLoading = new HashMap<>();

    /**
     * The only code that sets the "clue_id" argument; onCreate calls getArguments() without a null
     * check, so the fragment must be created here.
     */
    public static ClueOfficialCommentFragment newInstance(long clueId) {
        ClueOfficialCommentFragment fragment = new ClueOfficialCommentFragment();
        Bundle args = new Bundle();
        args.putLong("clue_id", clueId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clueId = getArguments().getLong("clue_id");
        // Registered in onCreate and unregistered in onDestroy, so score events still arrive while
        // the view is destroyed and rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The list view lives as long as the fragment instance and is reused when the view is
        // recreated. A reused view is first detached from its old parent, because a View can have
        // only one parent and adding it again would throw.
        if (mListView == null) {
            mListView = new ExpandableListView(getActivity());
            mListView.setDivider(null);
            mListView.setSelector(R.drawable.transparent);
            mListView.setGroupIndicator(null);
            // Header and footer are added before setAdapter, which older platform versions
            // require. createHeader and createFooter also fill the view fields that refreshView
            // uses.
            mListView.addHeaderView(createHeader(inflater));
            mListView.addFooterView(createFooter(inflater));
            mAdapter = new StepAdapter();
            mListView.setAdapter(mAdapter);
            mListView.setOnGroupClickListener(this);
        } else {
            if (mListView.getParent() != null) {
                ((ViewGroup) mListView.getParent()).removeView(mListView);
            }
        }
        // Runs on every view creation, so a reused list reflects data that arrived while it was
        // detached. Data is requested only when the main step list is still missing and the
        // network is up; otherwise nothing is shown or reported.
        refreshView();
        mAdapter.notifyDataSetChanged();
        if (mInformationStepVo == null && NetworkUtils.isNetworkAvailable(getContext())) {
            loadStepData();
        }
        return mListView;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        //消费分组点击，展开由close图标控制
        return true;
    }

    /**
     * Acts only on groups whose step state is 3. A cached group expands at once; otherwise one
     * request is made per position. For example, two quick taps on group 4 send one request,
     * because the second finds mCacheLoading[4] set and does nothing.
     */
    private void showInnerStep(final int position) {
        final InformationStep step = (InformationStep) mAdapter.getGroup(position);
        if (step.state == 3) {
            if (mCache.containsKey(position)) {
                mListView.expandGroup(position);
            } else if (!mCacheLoading.containsKey(position)) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    mCacheLoading.put(position, true);
                    ApiClient.findInnerStep(getActivity(), String.valueOf(step.id), new GatewayCallback<InnerStepListResponse>() {
                        @Override
                        public void onSuccess(InnerStepListResponse result) {
                            // The callback can run after the fragment has left its activity, so it
                            // returns before touching any views.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            mCacheLoading.remove(position);
                            if (result.isSuccess()) {
                                final ArrayList<InnerStepVo> list = result.response.getModule();
                                // A null module caches nothing and leaves the group collapsed, so
                                // the next tap retries. An empty list is cached and expands to no
                                // children.
                                if (list != null) {
                                    mCache.put(position, list);
                                    // The adapter is notified before expanding, so the list sees
                                    // the new child count.
                                    mAdapter.notifyDataSetChanged();
                                    mListView.expandGroup(position);
                                }
                            } else {
                                // The loading flag is already cleared here, so a later tap can
                                // retry.
                                ToastUtil.showToast(getActivity(), result.getErrorMessage());
                            }
                        }

                        @Override
                        public void onError(RequestError error) {
                            super.onError(error);
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                mCacheLoading.remove(position);
                                ToastUtil.showToast(getActivity(), error.getMessage());
                            }
                        }
                    });
                } else {
                    ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
                }
            }
        }
    }

    /**
     * Fetches every step list for the clue. For example, a response with two entries sets
     * mInformationStepVo and mInformationStepVoSp1 and leaves mInformationStepVoSp2 as it was.
     * Entries beyond the third are ignored, and an empty or failed response leaves all fields
     * unchanged.
     */
    private void loadStepData() {
        ApiClient.getInformationSteps(getActivity(), String.valueOf(clueId), new GatewayCallback<InformationStepListResponse>() {
            @Override
            public void onSuccess(InformationStepListResponse result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (result.isSuccess()) {
                    final ArrayList<InformationStepVo> list = result.response.getModule();
                    if (list != null && !CollectionUtils.isEmpty(list)) {
                        int size = list.size();
                        mInformationStepVo = list.get(0);
                        if (size > 1) {
                            mInformationStepVoSp1 = list.get(1);
                        }
                        if (size > 2) {
                            mInformationStepVoSp2 = list.get(2);
                        }

                        // Header and footer are refreshed before the adapter rebinds the rows.
                        refreshView();
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showToast(getActivity(), result.getErrorMessage());
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ToastUtil.showToast(getActivity(), error.getMessage());
            }
        });
    }

    /**
     * Keeps the header's evaluate views in fields that refreshView, onClick and
     * RatingChangeListener all use. This must run before the first refreshView.
     */
    public View createHeader(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.layout_clue_score, null);
        mEvaluateLayout = v.findViewById(R.id.clue_evaluate_layout);
        mSubmit = (TextView) v.findViewById(R.id.clue_evaluate_submit);
        mScoreHeader = (TextView) v.findViewById(R.id.clue_evaluate_header);
        mSubmit.setOnClickListener(this);
        mRatingBar = (RatingBar) v.findViewById(R.id.clue_evaluate_ratingbar);
        mRatingBar.setOnRatingBarChangeListener(new RatingChangeListener());
        return v;
    }

    /**
     * mRepeatView is shown or hidden by refreshView; the repeat button's click reaches the
     * fragment's onClick.
     */
    private View createFooter(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.layout_clue_repeat, null);
        mRepeatView = v.findViewById(R.id.clue_repeat_layout);
        View submit = v.findViewById(R.id.clue_repeat);
        submit.setOnClickListener(this);
        return v;
    }

    /**
     * Picks the most specific step list present: Sp2 if set, else Sp1, else the main one. With no
     * data, both the evaluate header and the repeat footer are hidden.
     */
    private void refreshView() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        InformationVo clue = ((ClueDetailActivity) getActivity()).getClue();

        InformationStepVo stepVo = null;
        if (mInformationStepVoSp2 == null) {
            if (mInformationStepVoSp1 == null) {
                stepVo = mInformationStepVo;
            } else {
                stepVo = mInformationStepVoSp1;
            }
        } else {
            stepVo = mInformationStepVoSp2;
        }

        if (stepVo == null) {
            mEvaluateLayout.setVisibility(View.GONE);
            mRepeatView.setVisibility(View.GONE);
        } else if (mInformationStepVo.score != 0) {
            mEvaluateLayout.setVisibility(View.VISIBLE);
            mRepeatView.setVisibility(View.GONE);
            mSubmit.setVisibility(View.GONE);
            mRatingBar.setRating(mInformationStepVo.score);
            mRatingBar.setIsIndicator(true);
            mScoreHeader.setText(R.string.already_score);
        } else if (stepVo.informationState == 2L && clue != null
                && String.valueOf(clue.information.publishUserId).equals(App.getApplication().getCurrentUser().getId())) {
            // Reached only when there is no score yet, the chosen list has informationState 2, and
            // the clue's publishUserId, as a string, equals the current user's id. For example,
            // publishUserId 42 matches a user id "42".
            mEvaluateLayout.setVisibility(View.VISIBLE);
            mSubmit.setVisibility(View.VISIBLE);
            if (mInformationStepVoSp2 == null) {
                //终审跳转的不能重复信息
                mRepeatView.setVisibility(View.VISIBLE);
            } else {
                mRepeatView.setVisibility(View.GONE);

            }
        } else {
            // The clue is not ready for rating, or the current user did not publish it.
            mEvaluateLayout.setVisibility(View.GONE);
            mRepeatView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onEventMainThread(ScoreEvent event) {
        // scroe sends this instance's toString() as the sender. The instance that scored skips its
        // own event because it has already updated its score.
        if (!event.sender.equals(toString())) {
            //不是评分来自自己才处理
            if (String.valueOf(clueId).equals(event.clueId) && mInformationStepVo != null) {
                // Only the main list's score is updated. refreshView then shows the read-only
                // rating whenever the new score is nonzero.
                mInformationStepVo.score = event.score;
                refreshView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clue_repeat:
                // A gag state of 0 allows opening the repeat screen with the activity's clue and
                // its Sp1 data; any other value shows the banned prompt.
                if (App.getApplication().getCurrentUser().getGagState() == 0) {
                    ClueDetailActivity a = (ClueDetailActivity) getActivity();
                    RepeatClueActivity.launch(getActivity(), a.getClue(), a.getClueSp1());
                } else {
                    ToastUtil.showToast(getActivity(), R.string.prompt_banned);
                }
                break;
            case R.id.clue_evaluate_submit:
                // The rating is truncated to an int, so 3.5 stars sends 3 and half a star counts
                // as 0, which only shows a prompt.
                int value = (int) mRatingBar.getRating();
                if (value == 0) {
                    ToastUtil.showToast(getActivity(), R.string.toast_mark);
                } else {
                    scroe(value);
                }
                break;
        }
    }

    /**
     * Sends the current user id, the clue id and the chosen score. On success it stores the score,
     * tells other instances through EventBus, and re-runs refreshView to lock the rating bar.
     */
    private void scroe(final int score) {
        ApiClient.updateInformationScore(getActivity(), App.getApplication().getCurrentUser().getId(), String.valueOf(clueId), score, new GatewayCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse result) {
                // Success needs both a successful response and a true module; a false module shows
                // the response's error message.
                if (result.isSuccess() && result.response.getModule()) {
                    if (mInformationStepVo != null) {
                        // The stored score is read back from the rating bar when the response
                        // arrives, while the event carries the score that was sent.
                        mInformationStepVo.score = (long) mRatingBar.getRating();
                    }
                    ToastUtil.showToast(getActivity(), R.string.success_score);
                    EventBus.getDefault().post(new ScoreEvent(String.valueOf(clueId), ClueOfficialCommentFragment.this.toString(), score));
                    refreshView();
                } else {
                    ToastUtil.showToast(getActivity(), result.getErrorMessage());
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                ToastUtil.showToast(getActivity(), error.getMessage());
            }
        });
    }

    @Override
    public View getScrollableView() {
        return mListView;
    }

    /**
     * Lays the three step lists out in one group index space, in the order Sp2, Sp1, main. For
     * example, with sizes 2, 3 and 4, groups 0–1 are Sp2, 2–4 are Sp1 and 5–8 are main.
     */
    public class StepAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
        /**
         * Available width for the official reply text. It stays 0 until initTextWidths runs on the
         * first group bind.
         */
        private int textWidth;
        /**
         * Fixed width at which an organization name counts as too long and gets an expand icon.
         */
        private int ellipsisWidth;

        @Override
        public int getGroupCount() {
            // A null list holder or a null step list counts as zero groups.
            return getMainStepCount() + getSp1StepCount() + getSp2StepCount();
        }

        private int getMainStepCount() {
            return mInformationStepVo == null || mInformationStepVo.informationSteps == null ? 0 : mInformationStepVo.informationSteps.size();
        }

        private int getSp1StepCount() {
            return mInformationStepVoSp1 == null || mInformationStepVoSp1.informationSteps == null ? 0 : mInformationStepVoSp1.informationSteps.size();
        }

        private int getSp2StepCount() {
            return mInformationStepVoSp2 == null || mInformationStepVoSp2.informationSteps == null ? 0 : mInformationStepVoSp2.informationSteps.size();
        }

        /**
         * Uses the same section boundaries as getGroup. With sizes 2, 3 and 4, group 3 gives 3 - 2
         * = 1, which is below 3, so Sp1; group 6 gives 4, which is not below 3, so main.
         */
        public InformationStepVo getStepVoForGroup(int groupPos) {
            int sp2Size = getSp2StepCount();
            if (sp2Size > groupPos) {
                return mInformationStepVoSp2;
            }
            int sp1Size = getSp1StepCount();
            if (sp1Size > groupPos - sp2Size) {
                return mInformationStepVoSp1;
            }
            return mInformationStepVo;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Stays 0 until showInnerStep has cached a list for this position.
            return mCache.containsKey(groupPosition) ? mCache.get(groupPosition).size() : 0;
        }

        /**
         * Subtracts the sizes of earlier sections to get the index within a section. With sizes 2,
         * 3 and 4, group 6 maps to main index 6 - 3 - 2 = 1.
         */
        @Override
        public Object getGroup(int groupPosition) {
            int sp2Size = getSp2StepCount();
            if (sp2Size > groupPosition) {
                return mInformationStepVoSp2.informationSteps.get(groupPosition);
            }
            int sp1Size = getSp1StepCount();
            if (sp1Size > groupPosition - sp2Size) {
                return mInformationStepVoSp1.informationSteps.get(groupPosition - sp2Size);
            }
            return mInformationStepVo.informationSteps.get(groupPosition - sp1Size - sp2Size);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Assumes a cached list for the group; the list asks for children only when
            // getChildrenCount returns more than 0.
            return mCache.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup
                parent) {
            // Standard holder pattern: the holder is stored as the row root's tag, and findHolder
            // depends on that tag.
            GroupStepHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_information_step, null);
                holder = new GroupStepHolder();
                holder.timePointHeader = convertView.findViewById(R.id.time_point_header);
                holder.timePoint = (ImageView) convertView.findViewById(R.id.time_point);
                holder.progressText = (TextView) convertView.findViewById(R.id.progress);
                holder.closeIcon = (ImageView) convertView.findViewById(R.id.close);
                holder.innerRoot = convertView.findViewById(R.id.inner_root);
                holder.progressLayout = convertView.findViewById(R.id.inner_progresss_layout);
                holder.progressBottom = convertView.findViewById(R.id.inner_progresss_bottom);
                holder.innerProgressText = (TextView) convertView.findViewById(R.id.inner_progresss);
                holder.bubbleText = (TextView) convertView.findViewById(R.id.bubble);
                holder.imageGrid = (NineGridView) convertView.findViewById(R.id.nineGrid);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.orgText = (TextView) convertView.findViewById(R.id.org);
                holder.dividerView = convertView.findViewById(R.id.divider);
                holder.replyLayout = convertView.findViewById(R.id.clue_office_reply_layout);
                holder.officialReplyText = (TextView) convertView.findViewById(R.id.clue_office_reply);
                holder.officialReplyExpandedText = (TextView) convertView.findViewById(R.id.clue_office_reply_expaned);
                holder.closeReplyText = (TextView) convertView.findViewById(R.id.clue_close_reply);
                holder.shadowBottom = convertView.findViewById(R.id.shadow_bottom);

                convertView.setTag(holder);
            } else {
                holder = (GroupStepHolder) convertView.getTag();
            }

            // Computed lazily because it needs the fragment's resources at bind time.
            if (textWidth == 0) {
                initTextWidths();
            }

            InformationStepVo stepVo = getStepVoForGroup(groupPosition);
            InformationStep step = (InformationStep) getGroup(groupPosition);
            int mainStepCount = getMainStepCount();
            int sp1StepCount = getSp1StepCount();
            int sp2StepCount = getSp2StepCount();
            // Rows in state 3 show their update time; all other rows show their creation time.
            if (step.state == 3) {
                holder.timeText.setText(DateFormatUtil.formatDateTimeSeconds(step.updateDate));
            } else {
                holder.timeText.setText(DateFormatUtil.formatDateTimeSeconds(step.createDate));
            }

            // A state 0 step in the Sp2 or Sp1 sections (group below sp2StepCount + sp1StepCount)
            // shows the repeat label. Everywhere else the label comes from
            // Information.getStateStringRes.
            if (step.state == 0 && groupPosition < sp2StepCount + sp1StepCount) {
                holder.progressText.setText(R.string.clue_state_repeat);
            } else {
                holder.progressText.setText(Information.getStateStringRes(step.state));
            }
            // Only the topmost row, the newest entry, gets the focused point and the highlighted
            // color.
            if (groupPosition == 0) {
                holder.progressText.setTextColor(ActivityCompat.getColor(getActivity(), R.color.btn_normal));
                holder.timePoint.setImageResource(R.drawable.point_focus);
            } else {
                holder.progressText.setTextColor(ActivityCompat.getColor(getActivity(), R.color.text_color_primary));
                holder.timePoint.setImageResource(R.drawable.point_normal);
            }

            // With sizes 2, 3 and 4, the first rows of the sections are groups 0, 2 and 5. The
            // timeline stub above the point is hidden, and the section's officialReply is shown
            // when it is not empty.
            if (groupPosition == 0 || groupPosition == sp2StepCount || groupPosition == sp2StepCount + sp1StepCount) {
                //切换一个分支第一个
                holder.timePointHeader.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(stepVo.officialReply)) {
                    holder.officialReplyExpandedText.setText(stepVo.officialReply);
                    holder.replyLayout.setVisibility(View.VISIBLE);
                    holder.officialReplyExpandedText.setVisibility(View.GONE);
                    holder.closeReplyText.setVisibility(View.GONE);
                    // A shorter result from ellipsize means the reply was truncated, so the short
                    // text and the close text become clickable to expand and collapse it. When
                    // nothing is truncated, the listeners are cleared. The expanded text is hidden
                    // on every bind, so a recycled row always starts collapsed.
                    CharSequence newText = TextUtils.ellipsize(stepVo.officialReply, holder.officialReplyText.getPaint(), textWidth, TextUtils.TruncateAt
                            .END);
                    if (newText.length() < stepVo.officialReply.length()) {
                        holder.officialReplyText.setText(newText);
                        holder.closeReplyText.setOnClickListener(this);
                        holder.officialReplyText.setOnClickListener(this);
                    } else {
                        holder.officialReplyText.setText(stepVo.officialReply);
                        holder.closeReplyText.setOnClickListener(null);
                        holder.officialReplyText.setOnClickListener(null);
                    }
                    holder.officialReplyText.setSelected(groupPosition == 0);
                } else {
                    holder.replyLayout.setVisibility(View.GONE);
                }
            } else {
                holder.timePointHeader.setVisibility(View.VISIBLE);
                holder.replyLayout.setVisibility(View.GONE);
            }

            // Same test as isLastGroupOfSection. With sizes 2, 3 and 4, this matches groups 1, 4
            // and 8. An empty section gives a value that coincides with the end of the previous
            // section.
            if (groupPosition == sp2StepCount - 1 || groupPosition == sp2StepCount + sp1StepCount - 1 || groupPosition == sp2StepCount + sp1StepCount
                    + mainStepCount - 1) {
                holder.dividerView.setVisibility(View.GONE);
                holder.shadowBottom.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.shadowBottom.setVisibility(View.GONE);
            }

            holder.orgText.setText(step.orgName);
            holder.innerProgressText.setText(step.orgName);
            // Everything StepAdapter.onClick may have opened is reset, because convertView can
            // come from another group.
            holder.innerRoot.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.GONE);
            holder.progressBottom.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.GONE);
            // A reply bubble needs the section's opinionSwit to be 1, the step state to be 2 and a
            // non-empty reply. Each attachment becomes a NineGridImageInfo with thumbnail and
            // original URL for the grid adapter.
            if (stepVo.opinionSwit == 1 && step.state == 2
                    && !TextUtils.isEmpty(step.replyContent)) {
                holder.innerRoot.setVisibility(View.VISIBLE);
                holder.bubbleText.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.GONE);
                holder.bubbleText.setText(getString(R.string.offical_reply_header, step
                        .replyContent));
                List<StepAttachFiles> attaches = step.stepAttachFiles;
                if (!CollectionUtils.isEmpty(attaches)) {
                    ArrayList<NineGridImageInfo> list = new ArrayList<>();
                    for (StepAttachFiles file : attaches) {
                        NineGridImageInfo image = new NineGridImageInfo();
                        image.setThumbnailUrl(file.thumbnailImgUrl);
                        image.setOriginalUrl(file.physicsFullFileName);
                        list.add(image);
                    }
                    holder.imageGrid.setAdapter(new ImagePreviewAdapter(getContext(), list));
                }
            } else {
                holder.bubbleText.setVisibility(View.GONE);
            }

            // The group position travels in the icon's tag, so StepAdapter.onClick can find the
            // group. The listener is set again on every bind.
            holder.closeIcon.setTag(R.id.position, groupPosition);
            holder.closeIcon.setOnClickListener(this);
            // State 3 rows always show the icon, which reflects the expanded state; an expanded
            // row clears the org text. For other rows, the icon appears only when orgName does not
            // fit ellipsisWidth, and it then toggles progressLayout, which carries the full name
            // in innerProgressText.
            if (step.state == 3) {
                holder.closeIcon.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    holder.closeIcon.setImageResource(R.drawable.icon_expand);
                    holder.orgText.setText("");
                } else {
                    holder.closeIcon.setImageResource(R.drawable.icon_closed);
                }
            } else {
                CharSequence newText = TextUtils.ellipsize(step.orgName, holder.orgText.getPaint(), ellipsisWidth, TextUtils.TruncateAt.END);
                if (newText.length() < step.orgName.length()) {
                    holder.closeIcon.setVisibility(View.VISIBLE);
                    holder.closeIcon.setImageResource(R.drawable.icon_closed);
                } else {
                    holder.closeIcon.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View
                convertView, ViewGroup parent) {
            InnerStepHolder holder;
            // Rows show inner steps fetched by showInnerStep, using the same holder-in-tag pattern
            // as group rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_information_inner_step, null);
                holder = new InnerStepHolder();
                holder.progressText = (TextView) convertView.findViewById(R.id.progress);
                holder.bubbleText = (TextView) convertView.findViewById(R.id.bubble);
                holder.imageGrid = (NineGridView) convertView.findViewById(R.id.nineGrid);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.dividerView = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (InnerStepHolder) convertView.getTag();
            }
            InformationStepVo stepVo = getStepVoForGroup(groupPosition);
            InnerStepVo step = (InnerStepVo) getChild(groupPosition, childPosition);
            holder.progressText.setText(step.innerStep.description);
            // The time text is set only for a positive creation date.
            if (step.innerStep.createDate > 0) {
                holder.timeText.setText(DateFormatUtil.formatDateTimeSeconds(step.innerStep.createDate));
            }
            holder.imageGrid.setVisibility(View.GONE);
            // The bubble and attachment mapping follow the same rules as group rows, gated by the
            // owning section's opinionSwit and a non-empty opinion.
            if (stepVo.opinionSwit == 1 && !TextUtils.isEmpty(step.innerStep.opinion)) {
                holder.bubbleText.setVisibility(View.VISIBLE);
                holder.bubbleText.setText(getString(R.string.offical_reply_header, step.innerStep.opinion));
                List<StepAttachFiles> attaches = step.stepAttachFiles;
                if (!CollectionUtils.isEmpty(attaches)) {
                    ArrayList<NineGridImageInfo> list = new ArrayList<>();
                    for (StepAttachFiles file : attaches) {
                        NineGridImageInfo image = new NineGridImageInfo();
                        image.setThumbnailUrl(file.thumbnailImgUrl);
                        image.setOriginalUrl(file.physicsFullFileName);
                        list.add(image);
                    }
                    holder.imageGrid.setAdapter(new ImagePreviewAdapter(getContext(), list));
                }
            } else {
                holder.bubbleText.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clue_office_reply:
                    GroupStepHolder holder = findHolder(v);
                    holder.officialReplyText.setVisibility(View.GONE);
                    holder.closeReplyText.setVisibility(View.VISIBLE);
                    holder.officialReplyExpandedText.setVisibility(View.VISIBLE);
                    break;
                case R.id.clue_close_reply:
                    holder = findHolder(v);
                    holder.officialReplyText.setVisibility(View.VISIBLE);
                    holder.closeReplyText.setVisibility(View.GONE);
                    holder.officialReplyExpandedText.setVisibility(View.GONE);
                    break;
                case R.id.close:
                    // Set by getGroupView on every bind, so it matches the row's current group.
                    int position = (Integer) v.getTag(R.id.position);
                    InformationStep step = (InformationStep) getGroup(position);
                    // State 3 groups toggle through the list itself; expanding goes through
                    // showInnerStep, which may load data first.
                    if (step.state == 3) {
                        if (mListView.isGroupExpanded(position)) {
                            mListView.collapseGroup(position);
                        } else {
                            showInnerStep(position);
                        }
                    } else {
                        // Other groups toggle progressLayout directly, and the expand icon
                        // reflects whether it is visible.
                        holder = findHolder(v);
                        if (holder.progressLayout.getVisibility() == View.VISIBLE) {
                            holder.progressLayout.setVisibility(View.GONE);
                            holder.closeIcon.setImageResource(R.drawable.icon_closed);
                            holder.orgText.setText(step.orgName);
                            if (holder.bubbleText.getVisibility() != View.VISIBLE) {
                                //没有回复信息才需要考虑吧subroot收掉
                                holder.innerRoot.setVisibility(View.GONE);
                                // The divider comes back only when this is not the last row of its
                                // section, matching getGroupView.
                                holder.dividerView.setVisibility(isLastGroupOfSection(position) ? View.GONE : View.VISIBLE);
                            }
                        } else {
                            holder.progressLayout.setVisibility(View.VISIBLE);
                            holder.closeIcon.setImageResource(R.drawable.icon_expand);
                            holder.orgText.setText("");
                            // With a reply bubble shown, innerRoot is already visible, so only
                            // rows without a reply need it and progressBottom opened.
                            if (holder.bubbleText.getVisibility() != View.VISIBLE) {
                                holder.innerRoot.setVisibility(View.VISIBLE);
                                holder.progressBottom.setVisibility(View.VISIBLE);
                                holder.dividerView.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;

            }
        }

        /**
         * textWidth is the screen width minus twice each of the w12, w8 and w10 dimensions. For
         * example, a 1080 px screen with offsets of 36, 24 and 30 gives 1080 - 72 - 48 - 60 = 900.
         */
        private void initTextWidths() {
            Resources res = getResources();
            DisplayMetrics disp = res.getDisplayMetrics();
            textWidth = disp.widthPixels
                    - res.getDimensionPixelOffset(R.dimen.w12) * 2
                    - res.getDimensionPixelOffset(R.dimen.w8) * 2
                    - res.getDimensionPixelOffset(R.dimen.w10) * 2;
            ellipsisWidth = res.getDimensionPixelOffset(R.dimen.w290);
        }

        /**
         * Walks at most 6 parents up from the clicked view and returns the first ViewGroup whose
         * tag is a GroupStepHolder. It returns null when the walk ends or hits a parent that is
         * not a ViewGroup. Callers use the result unchecked, so clickable views must sit within 6
         * levels of the row root.
         */
        private GroupStepHolder findHolder(View from) {
            int indexThreshold = 6;//6重ViewGroup
            for (int i = 0; i < indexThreshold; i++) {
                ViewParent parent = from.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    Object tag = ((ViewGroup) parent).getTag();
                    if (tag != null && tag instanceof GroupStepHolder) {
                        return (GroupStepHolder) tag;
                    }
                    from = (ViewGroup) parent;
                } else {
                    return null;
                }
            }
            return null;
        }

        /**
         * True for the last row of any section, the same test getGroupView uses to swap the
         * divider for the bottom shadow.
         */
        private boolean isLastGroupOfSection(int groupPosition) {
            int mainStepCount = getMainStepCount();
            int sp1StepCount = getSp1StepCount();
            int sp2StepCount = getSp2StepCount();
            return groupPosition == sp2StepCount - 1 || groupPosition == sp2StepCount + sp1StepCount - 1 || groupPosition == sp2StepCount + sp1StepCount
                    + mainStepCount - 1;
        }
    }

    /**
     * View lookups for one group row, stored as the row root's tag. Each bind resets or overwrites
     * the views' visibility, text and listeners.
     */
    private class GroupStepHolder {
        View timePointHeader;
        ImageView timePoint;
        TextView progressText;
        TextView timeText;
        TextView orgText;
        ImageView closeIcon;
        View dividerView;
        NineGridView imageGrid;
        View innerRoot;
        View progressLayout;
        View progressBottom;
        TextView innerProgressText;
        TextView bubbleText;
        View replyLayout;
        TextView officialReplyText;
        TextView officialReplyExpandedText;
        TextView closeReplyText;
        View shadowBottom;
    }

    /**
     * View lookups for one inner-step row, stored as the row's tag.
     */
    private class InnerStepHolder {
        TextView progressText;
        TextView bubbleText;
        TextView timeText;
        View dividerView;
        NineGridView imageGrid;
    }

    /**
     * Gives the submit button a solid background only when the rating truncates to at least 1, the
     * same test onClick uses before sending.
     */
    class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            int sorce = (int) ratingBar.getRating();
            if (sorce == 0) {
                mSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_submit_divider));
            } else {
                mSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_solid));
            }
        }
    }
}
