package com.aldelin.linkage.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.util.ToastUtils;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.widget.EmptyView;
import com.aldelin.mobilelibrary.widget.LoadingDialog;

/**
 * Builds its own copy of the action bar frame and places the subclass layout, from
 * getContentViewId, inside it. The top bar starts hidden; a fragment that shows its own title
 * turns it on in initParams.
 */
public abstract class BaseFragment extends Fragment implements ActionBarHost.OnTopBarClickListener {
    protected ActionBarHost mActionBarHost;
    /**
     * The inflated frame. It is kept across view re-creation, so a fragment that comes back (for
     * example on a tab switch) shows its loaded content again.
     */
    protected View rootView;
    protected Activity mContext;
    protected User user;
    protected EmptyView mEmptyView;
    protected EmptyView mErrorView;
    protected LoadingDialog waitingDialog;
    private boolean mInitialized;

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is taken here, so it is null before attachment; onCreate builds the empty and
        // error views from it.
        mContext = getActivity();
        user = App.getInstance().getCurrentUser();
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEmptyView = new EmptyView(mContext);
        mErrorView = new EmptyView(mContext);
        // mErrorView differs from mEmptyView only by being set to its reload state.
        mErrorView.setReloadState();
        // Registered like BaseActivity, so the @Subscribe methods of the tabs and lists receive
        // their events; a fragment that declares none has nothing to register.
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // no @Subscribe method in this fragment
        }
    }

    @Override public void onDestroy() {
        // Pairs with the register in onCreate, so events stop when the fragment is destroyed, not
        // when only its view is.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On the first call the frame is inflated and its title bar hidden. On later calls the
        // kept frame is first detached from its old parent, because a view can have only one
        // parent and adding it while still attached throws.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_action_bar, container, false);
            mActionBarHost = (ActionBarHost) rootView.findViewById(R.id.action_bar_host);
            mActionBarHost.setTitleBarVisibility(false);
            inflater.inflate(getContentViewId(), mActionBarHost.getContentView());
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Bound on every view creation because onDestroyView unbinds; with a kept rootView the
        // same views are bound again.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * initParams runs here, when rootView and the bound views exist. It runs once per fragment,
     * since a re-created view is the kept rootView with its state.
     */
    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mInitialized) {
            mInitialized = true;
            initParams();
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    public void initParams() {
    }

    protected void initListener() {
    }

    protected void showWaiting() {
        if (waitingDialog == null) {
            waitingDialog = new LoadingDialog(mContext);
            // Back can dismiss the dialog; a touch outside it cannot.
            waitingDialog.setCancelable(true);
            waitingDialog.setCanceledOnTouchOutside(false);
        }
        // Never shown once the activity is gone or closing, and never shown twice while already
        // showing.
        if (!isFinishing() && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }

    protected void hideWaiting() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Ends the waiting state and shows the failure's message, if it has one.
     */
    protected void handleError(Exception e) {
        hideWaiting();
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            toastIfResumed(e.getMessage());
        }
    }

    /**
     * True once the fragment has lost its activity or the activity is closing.
     */
    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    protected void toastIfResumed(String txt) {
        // Toasts only while the fragment is resumed, so a late callback on a background tab stays
        // silent.
        if (isResumed()) {
            ToastUtils.show(mContext, txt);
        }
    }

    @Override public void onTopBarClickListener() {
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
