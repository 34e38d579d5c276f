/*
 * Base fragment that fans HTTP responses out to registered listeners and offers helpers for a
 * title bar found inside a given root view. Code that issues a request gets requestCallback
 * through getHandlerCallback. The callback passes each trimmed response, with its tags, to every
 * listener added through setOnMessageAcceptListener, in the order they were added. Requests tagged
 * with the fragment are cancelled in onDestroy. The title helpers look their views up in the view
 * passed on each call and cache them in fields.
 */
package com.aldelin.mobile.library.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.mobile.library.R;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpClientManager;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.util.ActivityUtils;

import java.util.ArrayList;

public class BaseFragment extends Fragment implements IFragmentBase {
    private TextView mTitleView;
    public Button mRightBtn;
    public ImageView mTitleLeft, mRightIma;
    private String thisClassName = "";
    /**
     * Responses that arrive before any listener is registered are dropped, because the list is
     * still null.
     */
    protected HttpExecutor.Callback requestCallback = new HttpExecutor.Callback() {
        public void onResultAccept(String response, int... tag) {
            if (response != null) {
                if (mListenerList != null) {
                    for (HttpExecutor.OnMessageAcceptListener listener : mListenerList) {
                        listener.onResponseAccept(response.trim(), tag);
                    }
                }
            } else {
                // A null response is not forwarded: the user sees a tip, and a
                // NullPointerException is logged rather than thrown.
                ActivityUtils.showTip(R.string.server_response_illegal, false);
                final NullPointerException npe = new NullPointerException("The HttpRequest returns null value, please do some checks");
                Debug.Log(npe);
            }
        }

        public void onErrorResponseAccept(String response, int... tag) {
            // Error responses follow the same fan-out, trimmed and passed with their tags to each
            // listener.
            if (mListenerList != null) {
                for (HttpExecutor.OnMessageAcceptListener listener : mListenerList) {
                    listener.onErrorResponseAccept(response.trim(), tag);
                }
            }
        }
    };
    /**
     * Created on the first registration; a listener added twice is called twice for each response.
     */
    private ArrayList<HttpExecutor.OnMessageAcceptListener> mListenerList;
    private static ArrayList<String> mRecoder = new ArrayList<String>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        thisClassName = getClass().getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancels pending requests tagged with this fragment; anything thrown while cancelling
            // is ignored, so destruction carries on.
            OkHttpClientManager.cancelTag(this);
        } catch (Throwable t) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setOnMessageAcceptListener(HttpExecutor.OnMessageAcceptListener onMessageAcceptListener) {
        if (mListenerList == null) {
            mListenerList = new ArrayList<HttpExecutor.OnMessageAcceptListener>();
        }
        mListenerList.add(onMessageAcceptListener);
    }

    @Override
    public HttpExecutor.Callback getHandlerCallback() {
        return requestCallback;
    }

    @Override
    public void initialization() {

    }

    private void initTitle(View view) {
        if (view != null) {
            mTitleView = (TextView) view.findViewById(R.id.titleName);
        }
    }

    private void initRightBtn(View v) {
        if (v != null) {
            mRightBtn = (Button) v.findViewById(R.id.right_btn);
        }
    }

    private void initRightIma(View v) {
        if (v != null) {
            mRightIma = (ImageView) v.findViewById(R.id.right_ima);
        }
    }

    /**
     * Looks the title up in v on every call, sets it and makes it visible; a null v leaves
     * everything unchanged.
     */
    public void setTitle(String title, View v) {
        if (v != null) {
            initTitle(v);
            mTitleView.setText(title);
            setTitleVisibility(v, View.VISIBLE);
        }

    }

    /**
     * Same pattern for the right button: its text, visibility and click listener are set together.
     */
    public void setRightBtn(String title, View v, View.OnClickListener onClickListener) {
        if (v != null) {
            initRightBtn(v);
            mRightBtn.setText(title);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setOnClickListener(onClickListener);
        }

    }


    public void setTitleVisibility(View v, int visibility) {
        if (v != null) {
            initTitle(v);
            mTitleView.setVisibility(visibility);
        }
    }

    /**
     * The default back action finishes the hosting activity, not only this fragment.
     */
    public View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().finish();
        }
    };

    public void onBack(View v) {
        onBack(v, mBackClickListener);
    }

    /**
     * v must contain a left_back view, because the view it finds is used directly.
     */
    public void onBack(View v, View.OnClickListener onclick) {
        if (v != null) {
            mTitleLeft = (ImageView) v.findViewById(R.id.left_back);
            mTitleLeft.setOnClickListener(onclick);
            mTitleLeft.setVisibility(View.VISIBLE);
        }
    }


    /**
     * set title right image
     */
    public void setRightIma(View v, int id, View.OnClickListener onclick) {

        // v must be non-null and contain right_ima; id is applied as a background resource.
        initRightIma(v);
        mRightIma.setBackgroundResource(id);
        mRightIma.setVisibility(View.VISIBLE);
        mRightIma.setOnClickListener(onclick);

    }

}
