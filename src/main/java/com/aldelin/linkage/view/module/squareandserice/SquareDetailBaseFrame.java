/*
 * Shows the detail header of a square post inside a fragment that its subclasses specialise:
 * onCreateView takes the InformationVo from the hosting SquareDetailNewActivity2, inflates the
 * layout the subclass names, looks up whichever widgets that layout has, and fills them from the
 * info object. The attachment grid and its adapter share the mAttachFiles list, and taps on grid
 * items either open a photo viewer or play a voice clip. Reply, comment and praise clicks switch
 * the host's tab. Praise and follow clicks send HTTP requests tagged with the KEY_ constants, and
 * onResultAccept applies their results to mInformationVo, the widgets and event-bus events. The
 * fragment is registered on the event bus between onCreateView and onDestroyView, and its
 * onEventMainThread handlers replace the data or update the counters.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.aldelin.linkage.MyApplication;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.devices.camera.photo.PhotoItem;
import com.aldelin.linkage.common.devices.camera.photo.ViewPagerDeleteActivity;
import com.aldelin.linkage.common.entity.AttachFile;
import com.aldelin.linkage.common.entity.Comment;
import com.aldelin.linkage.common.entity.InformationVo;
import com.aldelin.linkage.eventbus.EventRefreshAttention;
import com.aldelin.linkage.eventbus.EventRefreshCommentNum;
import com.aldelin.linkage.eventbus.EventRefreshPriseList;
import com.aldelin.linkage.eventbus.EventRefreshPriseNum;
import com.aldelin.linkage.eventbus.EventRefreshSquareDetailData;
import com.aldelin.linkage.view.widget.adapter.AutoAdapter;
import com.aldelin.linkage.view.widget.adapter.ViewHolder;
import com.aldelin.linkage.view.widget.audio.MedioManager;
import com.aldelin.linkage.view.widget.util.DialogUtil;
import com.aldelin.linkage.voice.PlayVoiceBnt;
import com.aldelin.linkage.voice.VoiceManager;
import com.aldelin.mobile.library.event.EventDispatchManager;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.log.AldelinLog;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.view.BaseFragment;
import com.aldelin.mobile.library.view.CircleNetworkImageView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses only have to supply the layout id, and may override refreshView and
 * refreshSquareDetailData4Self. The class passes itself to execRequest as the response callback.
 */
public abstract class SquareDetailBaseFrame extends BaseFragment implements HttpExecutor.Callback,
        View.OnClickListener {

    /**
     * Request tags go as the last vararg of execRequest and come back as tags[0] in
     * onResultAccept, which switches on them. They must stay distinct.
     */
    public static final int KEY_ADD_ATTENTION = 3;

    public static final int KEY_CANCEL_ATTENTION = 4;

    public static final int KEY_PRAISE = 2;

    public static final int KEY_GET_INFO = 5;

    public static final String KEY_INFO_ID = "information_id";

    public static final int TAG_GET_COMMENT_LIST = 0;

    public static final int KEY_REQUEST_REPLY = 1;
    /**
     * Each widget is looked up by id, so it is null when the current layout lacks it. Most uses
     * check for null first.
     */
    private TextView name;
    private TextView time;
    private TextView attentionBtn;
    private TextView content;
    private TextView tv_reply;
    private TextView tv_comment;
    private TextView tv_praise;
    private GridView attachFileGridview;
    private View ck_reply, ck_comment, ck_prise;
    private View ll_attach_voice;
    private PlayVoiceBnt mVoice;
    /**
     * The adapter is built over this same list instance. It is therefore cleared and refilled in
     * place, never replaced, and grid click positions index into it.
     */
    private List<AttachFile> mAttachFiles;
    private ImageView icon;
    private CircleNetworkImageView infoIcon;
    private View rootView;

    /**
     * Time of the last accepted click in epoch milliseconds, used by onClick to drop double taps.
     */
    private long lastClick;

    /**
     * Text form of the information id. It is sent as a request parameter and carried in posted
     * events so receivers can match the post.
     */
    public String informationId;

    protected InformationVo mInformationVo;
    private List<Comment> mComments;
    /**
     * Set by casting getActivity() in onCreateView, so hosting this fragment in any other activity
     * type throws ClassCastException there.
     */
    SquareDetailNewActivity2 mSquareDetailNewActivity;

    private AutoAdapter<AttachFile> mGridViewAdapter;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Paired with the unregister in onDestroyView, so event handlers only run while the view
        // exists.
        EventDispatchManager.instance().register(this);
        mSquareDetailNewActivity = (SquareDetailNewActivity2) getActivity();
        mInformationVo = mSquareDetailNewActivity.getInformationVo();
        // Must exist before initData fills it and before initAttachGrid hands it to the adapter.
        mAttachFiles = new ArrayList<>();
        this.rootView = inflater.inflate(getFragmentViewResId(), null);
        // Widgets are found first so that bindView, called from initData, has targets. The adapter
        // is attached last, over the list bindView just filled, so it shows those items on first
        // layout.
        initDetailView(rootView);
        initData();
        initAttachGrid();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventDispatchManager.instance().unregister(this);
        super.onDestroyView();
    }

    protected abstract int getFragmentViewResId();

    /**
     * Second entry point that binds to the widgets inside a caller-supplied view. The widget
     * fields are repointed there and the adapter is recreated, so later updates go to that view.
     */
    public void initDetail(View mySelf) {
        initDetailView(mySelf);
        initAttachGrid();
        bindView();
        refreshView(mySelf);
    }

    /**
     * Skipped when the layout has no grid, which leaves mGridViewAdapter null.
     */
    private void initAttachGrid() {
        if (attachFileGridview != null) {

            mGridViewAdapter = initGridViewAdapter();
            attachFileGridview.setAdapter(mGridViewAdapter);
        }
    }

    private AutoAdapter<AttachFile> initGridViewAdapter() {
        AutoAdapter<AttachFile> mGridViewAdapter = new AutoAdapter<AttachFile>(getActivity(),
                R.layout.square_attach_file_item_layout, mAttachFiles) {
            // Attach type 1 is voice and gets the static voice icon. Any other type is treated as
            // an image, and its picture is only loaded when the path begins with "http".
            @Override
            public void buildView(ViewHolder holder, AttachFile attachFile) {

                View voiceAnimView = holder.findViewById(R.id.record_anim);
                NetworkImageView photo = (NetworkImageView) holder
                        .findViewById(R.id.photo);
                if (attachFile.getAttachType() == 1) {
                    voiceAnimView.setVisibility(View.VISIBLE);
                    voiceAnimView.setBackgroundResource(R.drawable.voice_h);
                } else {
                    voiceAnimView.setVisibility(View.GONE);
                    String filePath = attachFile.getPhysicsFullFileName();
                    if (filePath.startsWith("http"))
                        photo.setImageUrl(filePath, RequestManager.getImageLoader());

                }
            }
        };
        return mGridViewAdapter;
    }

    /**
     * Looks up every optional widget in mySelf and attaches click listeners to those present. It
     * must run before bindView, which writes to the fields set here.
     */
    private void initDetailView(View mySelf) {

        name = (TextView) mySelf.findViewById(R.id.square_list_item_name);
        time = (TextView) mySelf.findViewById(R.id.square_list_item_time);

        attentionBtn = (TextView) mySelf.findViewById(R.id.btn_square_list_item_attention);
        if (attentionBtn != null)
            attentionBtn.setOnClickListener(this);
        content = (TextView) mySelf.findViewById(R.id.square_list_item_content);
        tv_reply = (TextView) mySelf.findViewById(R.id.square_list_item_operate_reply);
        tv_comment = (TextView) mySelf.findViewById(R.id.square_list_item_operate_comment);
        tv_praise = (TextView) mySelf.findViewById(R.id.square_list_item_operate_praise);
        attachFileGridview = (GridView) mySelf.findViewById(R.id.attachfile_gridview);

        if (attachFileGridview != null)
            attachFileGridview.setOnItemClickListener(mAttachFileItemClickListener);
        /* 初始化声音播放控件 */

        ll_attach_voice = mySelf.findViewById(R.id.ll_attach_voice);
        mVoice = (PlayVoiceBnt) mySelf.findViewById(R.id.abstract_voice);

        infoIcon = (CircleNetworkImageView) mySelf.findViewById(R.id.square_list_item_icon);

        // The avatar is set here from mInformationVo when it already exists. bindView sets it
        // again, including the default image for a missing URL.
        if (infoIcon != null) {
            if (mInformationVo != null) {
                if (mInformationVo.getPublishUserHeaderUrl() != null) {
                    infoIcon.setImageUrl(
                            URLManager.getRealUrl(mInformationVo.getPublishUserHeaderUrl()),
                            RequestManager.getImageLoader());
                } else
                    infoIcon.setDefaultImageResId(R.drawable.module_my_info);
            }
        }

        /*
         * 底部3个控件
         */
        ck_reply = mySelf.findViewById(R.id.ck_reply);
        ck_comment = mySelf.findViewById(R.id.ck_comment);
        ck_prise = mySelf.findViewById(R.id.ck_prise);
        if (ck_reply != null)
            ck_reply.setOnClickListener(this);

        if (ck_comment != null)
            ck_comment.setOnClickListener(this);

        if (ck_prise != null)
            ck_prise.setOnClickListener(this);
    }

    /**
     * For an image tap, collects every non-voice attachment into the viewer list and turns the
     * grid position into a viewer index by subtracting the number of voice entries. For example,
     * with [voice, image, image] a tap on position 2 gives recordFileCount 1 and index 1 in a
     * two-photo list.
     */
    private AdapterView.OnItemClickListener mAttachFileItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AttachFile attachFile = mAttachFiles.get(position);
            if (attachFile.getAttachType() != 1) {// 不是语音附件
                int recordFileCount = 0;
                ArrayList<PhotoItem> photoList = new ArrayList<>();
                for (AttachFile attach : mAttachFiles) {
                    PhotoItem photoItem = new PhotoItem();
                    if (attach.getAttachType() != 1) {
                        photoItem.setPhotoPath(attach.getPhysicsFullFileName());
                        photoList.add(photoItem);
                    } else
                        recordFileCount++;

                }
                Intent intent = new Intent(getActivity(), ViewPagerDeleteActivity.class);

                intent.putExtra(ViewPagerDeleteActivity.FILES, photoList);
                intent.putExtra(ViewPagerDeleteActivity.CURRENT_INDEX, position - recordFileCount);
                intent.putExtra(ViewPagerDeleteActivity.CANDELETE, false);
                startActivityForResult(intent, 0);
            } else {// 是语音附件
                playSound(view, attachFile.getPhysicsFullFileName());
            }

        }
    };

    /**
     * The grid item whose voice animation is currently running. The previous item is reset to the
     * static icon before a new one starts, so only one animates at a time.
     */
    private View voiceAnimView;

    private void playSound(View view, String filePath) {

        if (voiceAnimView != null) {

            voiceAnimView.setBackgroundResource(R.drawable.voice_h);

            voiceAnimView = null;
        }
        voiceAnimView = view.findViewById(R.id.record_anim);
        voiceAnimView.setVisibility(View.VISIBLE);
        voiceAnimView.setBackgroundResource(R.drawable.player_record_anim);

        // The cast works because player_record_anim was just set as the background, and it must be
        // an animation drawable.
        AnimationDrawable drawable = (AnimationDrawable) voiceAnimView.getBackground();

        drawable.start();

        // Both the completion and the failure callback restore the static icon on whatever view
        // the field refers to when they fire.
        MedioManager.playSound(getActivity(), filePath, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                voiceAnimView.setBackgroundResource(R.drawable.voice_h);
            }
        }, new MedioManager.OnFailListener() {
            @Override
            public void onFail() {
                voiceAnimView.setBackgroundResource(R.drawable.voice_h);
            }
        });
    };

    /**
     * Takes the id from the info object when one exists and binds it. Otherwise the id comes from
     * the host activity, and the widgets stay unbound until an EventRefreshSquareDetailData
     * supplies data.
     */
    private void initData() {
        if (null != mInformationVo && null != mInformationVo.getInformation()) {
            informationId = mInformationVo.getInformation().getId() + "";
            bindView();
        } else
            informationId = mSquareDetailNewActivity.getInformationId();
    }

    /**
     * Writes mInformationVo into every present widget; when it is null, only the avatar default is
     * applied. The grid list is rebuilt from image attachments only, while a voice clip is shown
     * through mVoice instead.
     */
    public void bindView() {
        if (infoIcon != null) {
            if (mInformationVo != null && mInformationVo.getPublishUserHeaderUrl() != null) {
                infoIcon.setImageUrl(URLManager.getRealUrl(mInformationVo.getPublishUserHeaderUrl()),
                        RequestManager.getImageLoader());
            } else
                infoIcon.setDefaultImageResId(R.drawable.module_my_info);
        }
        if (mInformationVo == null)
            return;

        if (mInformationVo != null) {
            if (mInformationVo != null) {
                // Cleared in place because the adapter holds this exact list.
                mAttachFiles.clear();
                if (mInformationVo.getHasImgAttach()) {
                    if (attachFileGridview != null)
                        attachFileGridview.setVisibility(View.VISIBLE);

                    mAttachFiles.addAll(mInformationVo.getImgAttachFiles());
                } else {
                    if (attachFileGridview != null)
                        attachFileGridview.setVisibility(View.GONE);
                }

                /* 更新声音图标 */

                if (ll_attach_voice != null) {
                    ll_attach_voice.setVisibility(View.GONE);
                    if (mInformationVo.getHasVoiceAttach()) {
                        List<AttachFile> vList = mInformationVo.getVoiceAttachFiles();
                        // Only the first voice attachment is bound to the player button; any
                        // others are not shown here.
                        if (vList != null && vList.size() > 0) {
                            AttachFile mAttachFile = vList.get(0);
                            if (mAttachFile != null) {
                                VoiceManager.VoiceModel vm = mAttachFile.getVoiceModel();
                                mVoice.setVoiceModel(vm);
                                mVoice.setTag(vm);
                                mVoice.changeSkin();
                                ll_attach_voice.setVisibility(View.VISIBLE);
                            }
                        }
                        // The voice container is made visible whenever the voice flag is true,
                        // whether or not a voice model was bound above.
                        ll_attach_voice.setVisibility(View.VISIBLE);
                    } else
                        ll_attach_voice.setVisibility(View.GONE);
                }
            }
            if (name != null)
                name.setText(mInformationVo.getInformation().getNickName());
            if (time != null) {
                // publishDate is read as epoch milliseconds and formatted in the device's default
                // time zone as year-month-day hour:minute.
                Long a = Long.valueOf(mInformationVo.getInformation().getPublishDate());
                Date sqlDate = new Date(a);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String str2 = sdf.format(sqlDate);
                time.setText(str2);
            }
            if (content != null) {

                content.setText(mInformationVo.getInformation().getContentText());
            }

            // A concern state of 0 means not followed, and any other value means followed.
            changeAttentBtn(mInformationVo.getConcernState() == 0 ? false : true);

            if (tv_praise != null) {
                // A praise state other than 0 shows prise_press here, as a successful praise in
                // onResultAccept also sets prise_press.
                if (mInformationVo.getPraiseState() != 0) {
                    Drawable img = getResources().getDrawable(R.drawable.prise_press);
                    tv_praise.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                } else {
                    Drawable img = getResources().getDrawable(R.drawable.prise);
                    tv_praise.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                }
                // Counts get two leading spaces to separate them from the icon drawn to the left.
                tv_praise.setText("  " + mInformationVo.getInformation().getPraiseNum().toString());
            }
            if (tv_comment != null)
                tv_comment.setText("  " + mInformationVo.getInformation().getCommentNum().toString());
        }
    }

    /**
     * {@link FragmentTransaction#hide(Fragment)}与
     * {@link FragmentTransaction#show(Fragment)}都会自动调用此方法
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AldelinLog.i(getClass().getName() + ":" + "hidden=" + hidden);
    }

    /**
     * Every handled response is JSON carrying a boolean "success". Parse errors are only printed,
     * and tags other than the three attention and praise keys are ignored.
     */
    @Override
    public void onResultAccept(String responseString, int... tags) {

        JSONObject jsonObject = null;

        switch (tags[0]) {

            // A praise response with success false changes nothing and shows no tip.
            case KEY_PRAISE:
                try {
                    jsonObject = new JSONObject(responseString);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // mInformationVo.getPraiseState()=0为未点赞数据
                        if (mInformationVo != null) {
                            // Updates the local model so the state stays consistent without
                            // reloading: praised, with the count raised by one. The posted event
                            // lets the praise list refresh for this post.
                            mInformationVo.setPraiseState(1L);
                            mInformationVo.getInformation().setPraiseNum(
                                    mInformationVo.getInformation().getPraiseNum() + 1L);
                        }
                        EventRefreshPriseList mEventRefreshPriseList = new EventRefreshPriseList();
                        mEventRefreshPriseList.informId = informationId;
                        EventDispatchManager.instance().postEvent(mEventRefreshPriseList);
                        Drawable img = getResources().getDrawable(R.drawable.prise_press);
                        tv_praise.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                        ActivityUtils.showTip("点赞成功", false);

                        // Reads the count after the increment above, so a count of 4 shows as "
                        // 5".
                        tv_praise.setText("  " + mInformationVo.getInformation().getPraiseNum());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // On failure the server's errDesc is shown. If that key is missing, getString throws
            // JSONException, which is caught here, so no tip appears.
            case KEY_ADD_ATTENTION:
                try {
                    jsonObject = new JSONObject(responseString);
                    boolean succ = jsonObject.getBoolean("success");

                    if (succ) {

                        // Unlike the praise case, mInformationVo is not null-checked here; the
                        // request is only sent from doAttention, which sends none while it is null.
                        mInformationVo.setConcernState(1L);
                        ActivityUtils.showTip("关注成功", false);

                        changeAttentBtn(true);
                        // Broadcasts the new follow state (1) with this post's id so other screens
                        // can update their buttons.
                        notifyAttention(1L);

                    } else {
                        String errDesc = jsonObject.getString("errDesc");
                        if (errDesc != null)
                            ActivityUtils.showTip(errDesc, false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            // Mirror of the add case: sets state 0, broadcasts it, then restores the unfollowed
            // button.
            case KEY_CANCEL_ATTENTION:
                try {
                    jsonObject = new JSONObject(responseString);
                    boolean succ = jsonObject.getBoolean("success");

                    if (succ) {

                        mInformationVo.setConcernState(0L);
                        notifyAttention(0);
                        ActivityUtils.showTip("取消关注成功", false);
                        changeAttentBtn(false);

                    } else {
                        String errDesc = jsonObject.getString("errDesc");
                        if (errDesc != null)
                            ActivityUtils.showTip(errDesc, false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }

    }

    /**
     * Switches the follow button between two looks. The unfollowed look has a plus icon and the
     * "关注" text, while the followed look removes the compound drawables.
     */
    private void changeAttentBtn(boolean bAttented) {
        if (attentionBtn != null) {
            if (!bAttented) {
                attentionBtn.setBackgroundResource(R.drawable.btn_attent_selector_1);
                attentionBtn.setText("  关注");
                Drawable mDrawable = getContext().getResources().getDrawable(R.drawable.attent_plus);
                attentionBtn.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
                attentionBtn.setTextColor(getContext().getResources().getColor(
                        R.color.btn_attent_text_1));
            } else {
                attentionBtn.setBackgroundResource(R.drawable.btn_attent_selector_2);
                attentionBtn.setText("已关注");
                attentionBtn.setCompoundDrawables(null, null, null, null);
                attentionBtn.setTextColor(getContext().getResources().getColor(
                        R.color.btn_attent_text_2));
            }
        }

    }

    /**
     * Posts an EventRefreshAttention holding the given state and the current informationId.
     */
    private void notifyAttention(long state) {
        EventRefreshAttention mEventRefreshAttention = new EventRefreshAttention();
        mEventRefreshAttention.state = state;
        mEventRefreshAttention.informId = informationId;
        EventDispatchManager.instance().postEvent(mEventRefreshAttention);
    }

    /**
     * Only dismisses the progress dialog. The model and widgets keep their previous state.
     */
    @Override
    public void onErrorResponseAccept(String responseString, int... tags) {
        DialogUtil.showProgressDialog(getActivity(), false);

    }

    /**
     * Drops a click arriving 500 ms or less after the last accepted one, without moving lastClick.
     * With accepted clicks at 1000 and then 1400 ms, the second shows the quick-click tip and a
     * third at 1600 ms passes (600 ms since 1000).
     */
    @Override
    public void onClick(View v) {

        if (System.currentTimeMillis() - lastClick <= 500) {
            ActivityUtils.showTip(R.string.e_quickclick, false);
            return;
        }
        lastClick = System.currentTimeMillis();
        // Reply maps to tab 0 and comment to tab 1. Praise always switches to tab 2 and sends the
        // praise request only when logged in.
        int currTab = mSquareDetailNewActivity.getCurrentTab();

        switch (v.getId()) {
            case R.id.square_list_item_operate_reply:
            case R.id.ck_reply:
                if (currTab != 0)
                    mSquareDetailNewActivity.setCurrentTab(0);

                break;

            case R.id.square_list_item_operate_comment:
            case R.id.ck_comment:
                if (currTab != 1) {
                    mSquareDetailNewActivity.setCurrentTab(1);
                    MyApplication.instance().isLogin();
                }
                break;

            case R.id.square_list_item_operate_praise:
            case R.id.ck_prise:
                mSquareDetailNewActivity.setCurrentTab(2);
                if (MyApplication.instance().isLogin()) {
                    doPrise();
                }
                break;
            case R.id.btn_square_list_item_attention:
                doAttention();

                break;
        }

    }

    /**
     * Does nothing unless logged in and the info object exists. It sends add or cancel depending
     * on the current concern state, and the chosen key comes back as tags[0] so onResultAccept
     * knows which one answered.
     */
    private void doAttention() {

        if (!MyApplication.instance().isLogin() || mInformationVo == null)
            return;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("informationId", informationId);
        params.put("concernUserId", MyApplication.instance().getUserId_2());
        int action, key;
        if (mInformationVo.getConcernState() == 0) {
            action = R.string.action_add_concern;
            key = KEY_ADD_ATTENTION;
        } else {
            action = R.string.action_cancel_concern;
            key = KEY_CANCEL_ATTENTION;
        }

        OkHttpExecutor.getInstance().execRequest(action, params, Utils.getString(R.string.waiting),
                this, false, this, key);

    }

    /**
     * Sends a praise only while the praise state is 0. Otherwise, including when mInformationVo is
     * null, it only shows the "你已点赞" tip.
     */
    private void doPrise() {
        if (mInformationVo != null && mInformationVo.getPraiseState() == 0) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("informationId", mInformationVo.getInformation().getId().toString());

            params.put("praiseUserId", MyApplication.instance().getUserId_2());

            OkHttpExecutor.getInstance().execRequest(URLManager.getAction(R.string.action_praise), params,
                    Utils.getString(R.string.waiting), this, false, this, KEY_PRAISE);
        } else {
            ActivityUtils.showTip("你已点赞", false);
        }
    }

    /**
     * Empty hook that initDetail calls last. Subclasses override it to fill their own widgets.
     */
    public void refreshView(View view) {

    }

    public InformationVo getInformationVo() {
        return mInformationVo;
    }

    public String getInformationId() {
        return informationId;
    }

    /**
     * Rebuilds the grid list with voice files first and then images, and notifies the adapter.
     * bindView then refills the list with images and updates the widgets, and the subclass hook
     * runs last.
     */
    protected void refreshSquareDetailData() {
        if (null != mInformationVo) {
            mAttachFiles.clear();
            if (mInformationVo.getHasVoiceAttach())
                mAttachFiles.addAll(mInformationVo.getVoiceAttachFiles());
            if (mInformationVo.getHasImgAttach())
                mAttachFiles.addAll(mInformationVo.getImgAttachFiles());
            mGridViewAdapter.notifyDataSetChanged();
            bindView();
            refreshSquareDetailData4Self();
        }
    }

    /**
     * Empty hook run at the end of refreshSquareDetailData, for subclass-specific widgets.
     */
    protected void refreshSquareDetailData4Self() {
    }

    ;

    /**
     * Replaces the model and its id with the event's data, then redraws. Events without an info
     * object are ignored.
     */
    public void onEventMainThread(EventRefreshSquareDetailData event) {

        if (event != null && event.mInformationVo != null) {
            mInformationVo = event.mInformationVo;
            informationId = mInformationVo.getInformation().getId() + "";
            refreshSquareDetailData();
        }
    }

    /**
     * Changes only the text, not mInformationVo, so a later bindView shows the model's own comment
     * count again.
     */
    public void onEventMainThread(EventRefreshCommentNum event) {

        if (event != null && tv_comment != null) {
            tv_comment.setText("  " + event.num);
        }
    }

    /**
     * Like the comment handler, it updates only the displayed praise count and leaves the model
     * untouched.
     */
    public void onEventMainThread(EventRefreshPriseNum event) {

        if (event != null && tv_praise != null) {
            tv_praise.setText("  " + event.num);
        }
    }
}
