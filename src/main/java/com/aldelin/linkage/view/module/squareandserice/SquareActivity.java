/*
 * Shows a pull-to-refresh list of information items, with the server request chosen by the
 * intent's "action" extra and the square list used when that extra is missing or unknown. onCreate
 * builds the action table, resolves the current action, registers for dispatched events and builds
 * the model and the list; the first onResume then starts the initial load behind a wait dialog.
 * The model's callback either replaces the adapter's list or shows the model's error message.
 * Event handlers patch cached items in place when a comment count, praise or attention changes
 * elsewhere. Voice playback is stopped before every load, and the voice manager receives each
 * lifecycle call.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.SquareListAdapter;
import com.aldelin.linkage.common.entity.InformationVo;
import com.aldelin.linkage.eventbus.EventRefreshAttention;
import com.aldelin.linkage.eventbus.EventRefreshCommentNum;
import com.aldelin.linkage.eventbus.EventRefreshData;
import com.aldelin.linkage.eventbus.EventRefreshPriseNum;
import com.aldelin.linkage.model.SquareListWrap;
import com.aldelin.linkage.model.SquareModel;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.linkage.voice.VoiceManager;
import com.aldelin.mobile.library.basic.BdLoadDataCallBack;
import com.aldelin.mobile.library.event.EventDispatchManager;
import com.aldelin.mobile.library.event.EventWaitDialog;
import com.aldelin.mobile.library.util.StringUtils;
import com.aldelin.mobile.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SquareActivity extends UmBaseFragmentActivity implements VoiceManager.IVoiceActivity {
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Intent extra key; its value is looked up in actionMap, and an empty or unknown value falls
     * back to defaultAction.
     */
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_ACTION_SQUARE = "square";
    public static final String PARAM_ACTION_MyAttention = "myAttention";
    public static final String PARAM_ACTION_MyPraise = "myPraise";
    public static final String PARAM_ACTION_CheckProgress = "checkProgress";
    private SquareListAdapter adapter;
    /**
     * Passed to SquareListAdapter; it takes the raw extra even when that key is not in actionMap
     * and currAction has fallen back to the default.
     */
    private String currentMode = PARAM_ACTION_SQUARE;

    public static final String PARAM_CLICK_TYPE = "clicktype";

    /**
     * Public codes for other screens; SquareAndServiceActivity passes KEY_SQUARE_INFO to
     * SquareFragment.
     */
    public static final int KEY_PRAISE = 0;
    public static final int KEY_ADD_ATTENTION = 1;
    public static final int KEY_CANCEL_ATTENTION = 2;
    public static final int KEY_MY_ATTENTION = 3;
    public static final int KEY_MY_PRAISE = 4;
    public static final int KEY_SQUARE_INFO = 5;
    public static final int KEY_REQUEST_ADD_COMMENT = 6;

    /**
     * Pairs the toolbar title with a string resource id that is handed to SquareModel.loadData as
     * the request action; isMyPost also compares against this id.
     */
    static class Action {
        String title;
        int action;

        public Action(String title, int action) {
            this.title = title;
            this.action = action;
        }
    }

    public Action defaultAction;
    public Action currAction;

    public HashMap<String, Action> actionMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.square_layout);
        // initAction must run before getCurrAction, which reads actionMap, and both must run
        // before setTitle, which reads currAction.title.
        initAction();
        getCurrAction();
        mVoiceManager = getVoiceManager();
        mVoiceManager.onCreate(this);
        // Registration lets the onEventMainThread handlers below receive events; onDestroy undoes
        // it.
        EventDispatchManager.instance().register(this);
        setTitle(currAction.title);
        onBack();
        // The model must exist before the first load, which onResume starts.
        initModel();
        initView();
    }

    private void initAction() {
        // The null checks make initAction safe to call again without rebuilding the table.
        if (defaultAction == null) {
            defaultAction = new Action(getResources().getString(R.string.module_info_square),
                    R.string.action_get_clue_list);
        }
        if (actionMap == null) {
            actionMap = new HashMap<String, Action>();
            actionMap.put(PARAM_ACTION_SQUARE, new Action(getResources().getString(
                    R.string.module_info_square), R.string.action_get_clue_list));
            actionMap.put(PARAM_ACTION_MyAttention, new Action(getResources().getString(
                    R.string.my_attention), R.string.action_my_attention));
            actionMap.put(PARAM_ACTION_MyPraise, new Action(getResources().getString(
                    R.string.my_agree), R.string.action_my_praise));
            actionMap.put(PARAM_ACTION_CheckProgress, new Action(getResources().getString(
                    R.string.module_check_progress), R.string.action_get_progress_list));
        }

    }

    private void getCurrAction() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            String action = mIntent.getStringExtra(PARAM_ACTION);
            if (!StringUtils.isEmpty(action)) {
                currentMode = action;
                // Returns null for a key not in the map, and that null is replaced by
                // defaultAction just below.
                currAction = actionMap.get(action);
            }
        }
        if (currAction == null) {
            currAction = defaultAction;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVoiceManager = getVoiceManager();
        mVoiceManager.onStart(this);
    }

    /**
     * 初始化页面
     */
    private void initView() {
        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.squarelist);
        // 初始化空View
        View emView = LayoutInflater.from(this).inflate(R.layout.item_empty, null);
        mPullRefreshListView.setEmptyView(emView);
        // 初始化加载View
        View loadingView = LayoutInflater.from(this).inflate(R.layout.loading_data_view, null);
        mPullRefreshListView.setLoadingView(loadingView);
        // pulltorefresh属性设置
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new SquareListAdapter(this, this, currentMode);
        mPullRefreshListView.setAdapter(adapter);
        // Installed after the adapter is set; image loading continues during slow scrolls and
        // pauses only during flings (pauseOnScroll false, pauseOnFling true).
        applyScrollListener();
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                String label = "上次刷新：" + StringUtils.SimpleDateFormat(new Date());
                // 如果是下拉刷新
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down reloads through refresh(true); pull-up asks for more through
                // loadMore(2).
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    refresh(true);
                }
                // 如果是上拉刷新
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    loadMore(2);
                }
                // The spinner closes after a fixed 1000 ms whether or not the request has
                // finished; the list updates later, when mBdLoadDataCallBack runs.
                mPullRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    SquareModel mModel;

    /**
     * 初始化model
     */
    private void initModel() {
        mModel = new SquareModel(this);
        mModel.setLoadDataCallBack(mBdLoadDataCallBack);
    }

    /**
     * 搜索参数
     */
    protected HashMap<String, String> mSearchParams = new HashMap<String, String>();

    /**
     * 数据加载回调
     */
    BdLoadDataCallBack<SquareListWrap> mBdLoadDataCallBack = new BdLoadDataCallBack<SquareListWrap>() {
        @Override
        public void callback(SquareListWrap result) {
            // Closes the wait dialog only if posEventWait opened it; a non-null result replaces
            // the adapter's whole list, and a null result is treated as a failure.
            dismissDialog();
            mPullRefreshListView.showLoadingView(false);
            if (result != null) {
                adapter.setList((ArrayList) result.getList());
                adapter.notifyDataSetChanged();
            } else {
                handleLoadDataFailed();
            }
        }
    };

    /**
     * ListView滚动监听设置
     */
    private void applyScrollListener() {
        boolean pauseOnScroll = false;
        boolean pauseOnFling = true;
        if (mPullRefreshListView != null) {
            mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                    .getInstance(), pauseOnScroll, pauseOnFling));
        }
    }

    /**
     * 搜索
     * 
     * @param params 查询参数
     */
    public void search(HashMap<String, String> params) {
        // Clearing first means a null argument resets the search to no filters rather than keeping
        // the old ones.
        mSearchParams.clear();
        if (params != null) {
            mSearchParams.putAll(params);
        }
        posEventWait();
        mModel.loadData(1, currAction.action, mSearchParams);
    }

    /**
     * 刷新
     * 
     * @param bShowWaiting 是否显示加载
     */
    public void refresh(boolean bShowWaiting) {
        // With false nothing is loaded; this method never opens the wait dialog itself, so callers
        // such as the EventRefreshData handler post it first.
        if (bShowWaiting) {
            stopVoice();
            mModel.loadData(1, currAction.action, mSearchParams);
        }
    }

    /**
     * 加载下一页
     */
    private void loadMore(int loadType) {
        // While the model is busy, a second request is refused: a toast is shown and the spinner
        // closes at once.
        if (!mModel.isIdle()) {
            Toast.makeText(this, "正在加载数据", Toast.LENGTH_SHORT).show();
            mPullRefreshListView.onRefreshComplete();
        } else {
            stopVoice();
            mModel.loadData(loadType, currAction.action, mSearchParams);
        }
    }

    /**
     * Activity暂停时调用
     */
    @Override
    protected void onPause() {
        super.onPause();
        mVoiceManager = getVoiceManager();
        mVoiceManager.onPause(this);
    }

    /**
     * Lets only the first onResume start a load, so returning to the screen keeps the current
     * list.
     */
    boolean bFirst = true;

    @Override
    public void onResume() {
        super.onResume();
        mVoiceManager = getVoiceManager();
        mVoiceManager.onResume(this);
        if (bFirst) {
            // loadData passes null as the search parameters, not mSearchParams.
            loadData();
            bFirst = false;
        }
    }

    /**
     * OnSaveInstanceState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mVoiceManager = getVoiceManager();
        if (mVoiceManager != null) {
            mVoiceManager.onSaveInstanceState(this);
        }
    }

    /**
     * onStop
     */
    @Override
    protected void onStop() {
        super.onStop();
        mVoiceManager = getVoiceManager();
        if (mVoiceManager != null) {
            mVoiceManager.onStop(this);
        }
    }

    /**
     * 停止语音
     */
    private void stopVoice() {
        // Called before each load so audio playing for an item does not keep running while the
        // list is replaced.
        mVoiceManager = getVoiceManager();
        mVoiceManager.stopPlay();
    }

    /**
     * Activity结束时调用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatchManager.instance().unregister(this);
        mVoiceManager = getVoiceManager();
        mVoiceManager.onDestory(this);
    }

    private void dismissDialog() {
        // The flag makes the close event go out once for each posEventWait and never for loads
        // that opened no dialog, such as pull-to-refresh.
        if (bShowDialog) {
            bShowDialog = false;
            EventWaitDialog event = new EventWaitDialog();
            event.what = 0;
            EventDispatchManager.instance().postEvent(event);
        }
    }

    private void handleLoadDataFailed() {
        if (mModel != null) {
            int errorCode = mModel.getErrorCode();
            String msg = mModel.getErrorString();
            // No toast is shown when the error code is 0 or the message is empty.
            if (errorCode == 0 || "".equals(msg)) {
            } else {
                ToastUtil.toast(this, msg, Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * Set by posEventWait and cleared by dismissDialog.
     */
    boolean bShowDialog = false;

    /**
     * 加载后台数据
     */
    private void loadData() {
        stopVoice();
        posEventWait();
        mModel.loadData(1, currAction.action, null);
    }

    private void posEventWait() {
        String msg = "正在加载数据...";
        bShowDialog = true;
        EventWaitDialog event = new EventWaitDialog();
        event.what = 1;
        event.msg = msg;
        EventDispatchManager.instance().postEvent(event);
    }

    /**
     * Optionally shows the wait dialog, then reloads with the current search parameters.
     */
    public void onEventMainThread(EventRefreshData event) {
        if (event != null) {
            if (event.bShowWaiting) {
                posEventWait();
            }
            refresh(true);
        }
    }

    /**
     * Finds the cached item by informId in the model and overwrites its comment count, widened to
     * long; the adapter is notified even if no item matched.
     */
    public void onEventMainThread(EventRefreshCommentNum event) {
        if (event != null && event.informId != null) {
            InformationVo mInformationVo = mModel.findInformationVo(event.informId);
            if (mInformationVo != null) {
                mInformationVo.getInformation().setCommentNum(event.num * 1L);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(EventRefreshPriseNum event) {
        if (event != null && event.informId != null) {
            InformationVo mInformationVo = mModel.findInformationVo(event.informId);
            if (mInformationVo != null) {
                mInformationVo.getInformation().setPraiseNum(event.num * 1L);
                // Besides the new count, the item's praise state is set to 1.
                mInformationVo.setPraiseState(1L);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the event's attention state onto the matching cached item before the list is redrawn.
     */
    public void onEventMainThread(EventRefreshAttention event) {
        if (event != null && event.informId != null) {
            InformationVo mInformationVo = mModel.findInformationVo(event.informId);
            if (mInformationVo != null) {
                mInformationVo.setConcernState(event.state);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True only when the current action is the progress-list request.
     */
    public boolean isMyPost() {
        return currAction != null && R.string.action_get_progress_list == currAction.action;
    }

    /**
     * 语音
     */
    VoiceManager mVoiceManager;

    @Override
    public VoiceManager getVoiceManager() {
        // Lazily takes the shared VoiceManager instance; the lifecycle methods call this again
        // each time rather than trusting the field.
        if (mVoiceManager == null) {
            mVoiceManager = VoiceManager.instance();
        }
        return mVoiceManager;
    }

    @Override
    public VoiceManager.IPlayView getRealView(VoiceManager.VoiceModel voiceModel) {
        return null;
    }
}
