package com.aldelin.linkage.ui.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.event.ModeHolder;
import com.aldelin.linkage.widget.ScrollTabHolderFragment;
import com.aldelin.mobilelibrary.event.EventManager;

/**
 * Base for list tabs that sit under a shared collapsing header. Each list gets a blank placeholder
 * header whose top padding equals the header height, and it reports scroll positions to
 * mScrollTabHolder so the host can move the header. Instances come from newInstance, which stores
 * the pager position in the arguments. onCreate reads that position and registers with
 * EventManager, and onDestroy unregisters. A ModeHolder event with a positive mode rebuilds the
 * placeholder at that height, then sets the adapter and the scroll listener. adjustScroll restores
 * the last recorded first row and its offset.
 */
public abstract class SquareScrollBaseFragment extends ScrollTabHolderFragment implements View.OnClickListener {
    public static final String ARG_POSITION = "position";
    public View placeHolderView;
    protected String clueId;

    /**
     * Create fragment.
     * @param position  所在页面位置
     * @return Fragment
     */
    public static Fragment newInstance(int position, Class<?> clazz) {
        // Returns null when reflection fails, for example when there is no public no-argument
        // constructor, because the exception is only printed.
        Fragment f = null;
        try {
            f = (Fragment) clazz.getConstructor().newInstance();
            Bundle b = new Bundle();
            b.putInt(ARG_POSITION, position);
            f.setArguments(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    private int mPosition; //当前Fragment的位置
    private ListView mListView; //滑动列表
    /**
     * firstVisibleIndex and top are written by ScrollListener and read by adjustScroll to restore
     * the position.
     */
    int firstVisibleIndex = 0, top = 0 , headerTranslationY = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.getInstance().register(this);
        // Requires arguments, as set by newInstance; a missing position reads as 0, and clue_id is
        // null when absent.
        mPosition = getArguments().getInt(ARG_POSITION);
        clueId = getArguments().getString("clue_id");
    }

    /**
     * 获取当前页面所在位置
     * @return int
     */
    public int getCurrPosition() {
        return mPosition;
    }


    /**
     * 设置空布局
     * @param theHeaderViewHeight 空布局高度
     */
    public void resetPlaceHolderViewTop(int theHeaderViewHeight) {
        mListView=getListView();
        // Without a list yet nothing happens; a later ModeHolder event tries again.
        if (mListView==null)return;
        if(placeHolderView==null)
        {
            placeHolderView = LayoutInflater.from(getActivity()).inflate(R.layout.view_header_placeholder, mListView,false);
        }
        // The old placeholder is removed before it is added again, so repeated events don't stack
        // header views.
        if (placeHolderView.getParent()!=null)
        {
            mListView.removeHeaderView(placeHolderView);
        }
        placeHolderView.setBackgroundColor(Color.WHITE);
        // The padding alone gives the placeholder its height; a ModeHolder mode of 300 yields 300
        // px of blank space above the rows.
        placeHolderView.setPadding(0,theHeaderViewHeight,0,0);
        try {
            // The adapter is set only after this because older platforms' ListView rejects
            // addHeaderView once an adapter is set. A failure here is logged, and setup continues.
            mListView.addHeaderView(placeHolderView);
        }catch (Throwable ex)
        {
            ex.printStackTrace();
            Log.d("resetPlaceHolderViewTop",getClass().getName()+":e="+ex.getLocalizedMessage());
        }
        setAdapter();
        setListViewScroll();
    }

    /**
     * 设置滑动监听
     */
    private void setListViewScroll() {
        if (mListView!=null)
        {
            mListView.setOnScrollListener(new ScrollListener()); //定义监听
            // Below API 11, touches also report a scroll with zero counts. Returning false leaves
            // the touch to the list.
            if (Integer.valueOf(Build.VERSION.SDK_INT) < 11) {
                mListView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // 调用回调接口
                        if (mScrollTabHolder != null)
                            mScrollTabHolder.onScroll(mListView, 0, 0, 0, mPosition);
                        return false;
                    }

                });
            }
        }
    }
    protected abstract  void setAdapter();
    /**
     * 获取listview
     * @return ListView
     */
    protected abstract ListView getListView();

    /**
     * 滑动监听
     */
    public class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            firstVisibleIndex = firstVisibleItem;
            View firstVisibleView = view.getChildAt(0);
            // The first child's offset from the list top, used with firstVisibleIndex to restore
            // the exact position; 0 when the list has no children.
            top = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();
            // 调用回调接口
            if (mScrollTabHolder != null) {
                mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount, mPosition);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventManager.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void adjustScroll(int scrollHeight, boolean needCheckAdapterIsEmpty) {
        if (mListView!=null)
        {
            // With an empty adapter there is nothing to position, so the holder resets its own
            // scroll instead.
            if (needCheckAdapterIsEmpty) {
                ListAdapter adapter = mListView.getAdapter();
                if (adapter != null && adapter.isEmpty()) {
                    if (mScrollTabHolder!=null)
                    {
                        mScrollTabHolder.resumScroll();
                    }
                    return;
                }
            }
            // A zero scroll height while the list is already past the placeholder row keeps the
            // current position.
            if(scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1){
                return;
            }
            // Example: a saved index of 3 and top of -40 puts row 3 with 40 px of it above the
            // list top.
            mListView.setSelectionFromTop(firstVisibleIndex,top);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagerPosition) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void resumScroll() {
        if (mListView!=null)
        {
            // Position 1 is the first row after the placeholder header, so the list returns to its
            // top with the header shown in full.
            mListView.setSelectionFromTop(1, 0);
        }
    }

    public  void resumMyScroll()
    {
        // Resets this list first, then asks the holder to reset its header.
        resumScroll();
        if (mScrollTabHolder!=null)
        {
            mScrollTabHolder.resumScroll();
        }
    }

    public void onClick(View v) {

    }

    public void onEventMainThread(ModeHolder modeHolder) {
        // Only a positive height rebuilds the placeholder; zero, negative and null events are
        // ignored.
        if (modeHolder != null && modeHolder.mode > 0) {
            //布局回调刷新HeaderView高度
            resetPlaceHolderViewTop(modeHolder.mode);
        }
    }

    @Override
    public void onScroll4Keyboard(int offset,int total,boolean keyboard) {
    }
}
