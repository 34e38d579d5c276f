package com.aldelin.linkage.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelin.linkage.R;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.ActionButton;

/**
 * Builds its own copy of the action bar frame and places the subclass layout, from
 * getContentViewId, inside it.
 */
public abstract class ActionBarFragment extends BaseFragment {
    protected ActionBarHost mActionBarHost;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_action_bar, container, false);
        mActionBarHost = (ActionBarHost) view.findViewById(R.id.action_bar_host);
        inflater.inflate(getContentViewId(), mActionBarHost.getContentView());
        return view;
    }

    /**
     * These helpers silently do nothing, or return null, before onCreateView has run.
     */
    public void setTitle(int titleId) {
        if (mActionBarHost != null) {
            mActionBarHost.setTitle(titleId);
        }
    }

    public void setTitle(CharSequence title) {
        if (mActionBarHost != null) {
            mActionBarHost.setTitle(title);
        }
    }

    public ActionButton addRightButton(ActionBarHost.ButtonStyle style) {
        return mActionBarHost != null ? mActionBarHost.addRightButton(style) : null;
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        if (mActionBarHost != null) {
            mActionBarHost.setLeftButtonListener(listener);
        }
    }

    public ActionBarHost getActionBarHost() {
        return mActionBarHost;
    }

    protected abstract int getContentViewId();
}
