/*
 * A frame layout that inflates a pull-to-refresh frame, an empty view and a LazyLoadListView from
 * one layout, and exposes each through a getter. setAdapter and setOnItemClickListener go straight
 * to the inner list. Refresh and empty-state handling are left to callers working with the
 * returned views.
 */
package com.aldelin.mobilelibrary.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.aldelin.mobilelibrary.R;
import com.aldelin.mobilelibrary.widget.EmptyView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 处理空项、刷新、惰性加载的列表
 */
public class PtrLazyListView extends FrameLayout {

    private PtrClassicFrameLayout ptrFrameLayout;
    private EmptyView emptyView;
    private LazyLoadListView lazyLoadListView;

    public PtrLazyListView(Context context) {
        super(context);
        // Every constructor inflates the children immediately, so the getters work right after
        // construction.
        initViews();
    }

    public PtrLazyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrLazyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 调用列表控件的适配器
     * @param adapter
     */
    public void setAdapter(PtrLazyLoadAdapter adapter) {
        // Uses the LazyLoadListView overload, so this adapter drives lazy loading.
        getLazyLoadListView().setAdapter(adapter);

    }

    private void initViews() {
        // Inflating with this as root attaches the children to the frame; findViewById returns
        // null for any id that is missing from the layout.
        inflate(getContext(), R.layout.ptr_lazy_list_view, this);
        emptyView = (EmptyView) this.findViewById(R.id.empty_view);
        lazyLoadListView = (LazyLoadListView) this.findViewById(R.id.list_view);
        ptrFrameLayout = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);
    }

    /// 获取空视图
    public EmptyView getEmptyView() {
        return emptyView;
    }

    public LazyLoadListView getLazyLoadListView() {
        return lazyLoadListView;
    }

    /**
     * Returned as the base PtrFrameLayout type.
     */
    public PtrFrameLayout getPtrPtrFrameLayout() {
        return ptrFrameLayout;
    }

    /**
     * 设置列表项点击监听
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        lazyLoadListView.setOnItemClickListener(listener);
    }
}
