/*
 * Base list adapter that pages data into a LazyLoadListView and drives an optional EmptyView. When
 * the list asks for more, doLazyLoad works out the next page from the number of items held and
 * calls the pager listener's onLazy. The subclass hands results back through fillLazyData or
 * onLazyDataError, and fillData appends them, decides from the batch size whether more pages exist
 * and updates the footer. Items given to fillLocalData are flagged as local, so the first remote
 * batch replaces them and paging restarts at page one.
 */
package com.aldelin.mobilelibrary.widget.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldelin.mobilelibrary.R;
import com.aldelin.mobilelibrary.widget.EmptyView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("ALL")
public abstract class LazyloadListAdapter<T> extends BaseAdapter implements LazyLoadListView.OnLazyLoadListener {
    public static final int START_PAGE = 1;

    // 是否正在加载
    protected boolean isLoadOver = false;
    // 是否可以懒加载
    protected boolean lazyEnable = true;

    // 是否分页结束
    protected boolean isComplete = false;
    // 是否为本地数据
    protected boolean isLocalData = false;

    protected Context context;
    protected LayoutInflater inflater;
    protected LazyLoadListView listView;
    protected EmptyView emptyView;

    protected List<T> dataSource = new ArrayList<T>();

    /**
     * Expected batch size: a batch smaller than this ends paging (see hasMorePage), and
     * getNextPage divides the item count by it.
     */
    protected int pageSize = 10;
    // 是否有下一页
    protected boolean morePage = true;

    protected OnLazyLoadPagerListener onLazyLoadPagerListener;

    /**
     * Registers itself both as the list's lazy-load listener and as its adapter; inflater stays
     * null when context is null.
     */
    public LazyloadListAdapter(Context context, LazyLoadListView lazyListView) {
        this.context = context;
        this.listView = lazyListView;
        if (this.context != null) {
            this.inflater = LayoutInflater.from(context);
        }
        listView.setOnLazyLoadListener(this);
        listView.setAdapter(this);
    }

    /**
     * Unlike the two-argument constructor, this one does not call setAdapter on the list view. A
     * tap on the empty view's refresh control retries through doLazyLoad.
     */
    public LazyloadListAdapter(Context context, LazyLoadListView lazyListView, EmptyView emptyView) {
        this.context = context;
        this.emptyView = emptyView;
        this.listView = lazyListView;
        if (this.context != null) {
            this.inflater = LayoutInflater.from(context);
        }
        if (this.emptyView != null) {
            listView.setEmptyView(this.emptyView);
            this.emptyView.setOnRefreshClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doLazyLoad();
                }
            });
        }
        listView.setOnLazyLoadListener(this);
    }

    public void setOnLazyPagerListener(OnLazyLoadPagerListener listener) {
        this.onLazyLoadPagerListener = listener;
    }

    public void setPageSize(int value) {
        this.pageSize = value;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    @Override
    public int getCount() {
        return dataSource != null ? dataSource.size() : 0;
    }

    public List<T> getList() {
        return dataSource;
    }

    @Override
    public T getItem(int position) {
        return dataSource != null && dataSource.size() > position ? dataSource.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setList(List<T> list) {
        dataSource.clear();
        if (list != null) {
            dataSource.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> list) {
        if (list != null) {
            dataSource.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void add(int index, T obj) {
        dataSource.add(index, obj);
        notifyDataSetChanged();
    }

    public void add(T obj) {
        dataSource.add(obj);
        notifyDataSetChanged();
    }

    /**
     * There is no bounds check here: ArrayList.get throws IndexOutOfBoundsException for a position
     * outside the list, while getItem returns null past the end.
     */
    public Object getItemAtPosition(int position) {
        return dataSource.get(position);
    }

    public void clear() {
        dataSource.clear();
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void doLazyLoad() {
        if (onLazyLoadPagerListener != null) {
            // Marks a request as in flight; fillLazyData and onLazyDataError clear the flag again.
            isLoadOver = true;
            if (emptyView != null) {
                emptyView.setLoadingStatus();
            }
            // Keeps getNextPage from dividing by zero.
            if (pageSize <= 0) {
                pageSize = 10;
            }
            int page = getNextPage();
            onLazyLoadPagerListener.onLazy(page, pageSize);
        } else {
            lazyEnable = false;
            listView.setCanLazyLoadUI(false);
        }
    }

    /**
     * Page numbers start at 1. For remote data the page is 1 plus the whole pages already held: 25
     * items with pageSize 10 give 1 + 2 = 3. Local data always yields page 1, so the first remote
     * batch replaces it.
     */
    protected int getNextPage() {
        int page = START_PAGE;
        if (!isLocalData) {
            page += (dataSource.size() / pageSize);
        }
        return page;
    }

    /**
     * onLocal runs after reset and before the first request, so a listener can show cached items
     * with fillLocalData. Those items are then marked local, and the request still asks for page
     * 1.
     */
    public void resetAndLoad() {
        reset();
        if (onLazyLoadPagerListener != null) {
            onLazyLoadPagerListener.onLocal();
        }
        doLazyLoad();
    }

    public void reset() {
        // 重置状态
        lazyEnable = true;
        listView.reset();
        isComplete = false;
        isLoadOver = false;
        morePage = false;
        // 清空数据源
        dataSource.clear();
        // 刷新View
        notifyDataSetChanged();
    }

    /**
     * A null or empty list is ignored and leaves the local flag unset.
     */
    public void fillLocalData(List<T> list) {
        if (list != null && list.size() > 0) {
            isLocalData = true;
            fillData(list);
        }
    }

    public void fillLazyData(List<T> list) {
        isLoadOver = false;
        if (isLocalData) {// 上拉的时候，如果是本地数据，则清理掉
            isLocalData = false;
            dataSource.clear();
        }
        fillData(list);

        // Only an empty total shows the no-data state, not an empty batch; a short batch on a
        // filled list just ends paging inside fillData.
        if (getCount() == 0) {
            setEmptyStatus(R.string.lazy_refresh_no_data);
            listView.hideFooter();
        }
    }

    /**
     * The footer is first set to a success result in every case. The batch is then appended, and
     * when hasMorePage says no, the complete footer is shown and further lazy loads are disabled.
     */
    protected void fillData(List<T> list) {
        listView.setLoadResultUI(true);
        if (list != null && list.size() > 0) {
            dataSource.addAll(list);
        }

        morePage = hasMorePage(list);
        if (!morePage) {
            listView.setLoadResultCompleteUI();
            listView.setCanLazyLoadUI(false);
            lazyEnable = false;
            isComplete = true;
        }
        notifyDataSetChanged();
    }

    /**
     * An error with nothing loaded puts the empty view into its reload state, whose refresh tap
     * calls doLazyLoad again. With items already shown, only the footer reports the failure.
     */
    public void onLazyDataError() {
        isLoadOver = false;
        if (getCount() == 0) {// 首次加载
            setReloadStatus();
            listView.hideFooter();
        } else {
            listView.setLoadResultUI(false);
        }
    }

    protected int getEmptyHintText() {
        return R.string.lazy_refresh_no_more_data;
    }

    /**
     * True only for a full batch: with pageSize 10, a batch of 10 items means more may follow,
     * while 7 items or a null list end paging. An exactly full last page therefore costs one more
     * request, which returns fewer items.
     */
    protected boolean hasMorePage(List<T> list) {
        return list != null && list.size() >= pageSize;
    }

    public void setLoadingStatus() {
        if (emptyView != null) {
            emptyView.setLoadingStatus();
        }
    }

    public void setLoadingStatus(String text) {
        if (emptyView != null) {
            emptyView.setLoadingStatus(text);
        }
    }

    public void setLoadingStatus(int resId) {
        if (emptyView != null) {
            emptyView.setLoadingStatus(resId);
        }
    }

    protected void setEmptyStatus(int textRestId, int textResDra) {
        if (emptyView != null) {
            emptyView.setEmptyStatus(textRestId, textResDra);
        }
    }

    public void setEmptyStatus(int resId) {
        if (emptyView != null) {
            emptyView.setEmptyStatus(resId);
        }
    }

    protected void setReloadStatus() {
        if (emptyView != null) {
            emptyView.setReloadState();
        }
    }

    public View inflatView(int resId) {
        return inflater.inflate(resId, null);
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Callback the adapter uses to request data: onLazy receives the page and size to fetch, and
     * onLocal is an optional hook that resetAndLoad calls.
     */
    public static abstract class OnLazyLoadPagerListener {
        public abstract void onLazy(int page, int pageSize);

        public void onLocal() {
        }
    }

}
