/*
 * Shows a user's public profile: head image, certified mark, name, follow button, clue, topic and
 * fan counts, and a medal grid. The user id arrives as a long extra and is kept as a string for
 * every request. onCreate wires the views and calls loadUser, whose answer is stored in publicUser
 * and drawn by showUser. The follow button goes through changeAttention, which on success calls
 * loadUser again, so counts and button state are taken from the server. Clicks do nothing until
 * the first answer has set publicUser.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.MedalGridAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.PublicUser;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.PublicUserResponse;
import com.aldelin.linkage.dialog.MedalDialog;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.RemoteCircleImageView;
import com.aldelin.mobilelibrary.error.RequestError;

/**
 * 用户主页：资料、关注、线索、话题、粉丝、勋章。
 */
public class UserHomePageActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * start() writes this key as a long and onCreate reads it with getLongExtra, so both sides
     * must keep that type.
     */
    public static final String EXTRA_USER_ID = "user_id";

    private String userId;
    /** The user as last read from the server; null until the first answer. */
    private PublicUser publicUser;
    private RemoteCircleImageView imgHead;
    private ImageView vIcon;
    private TextView tvName;
    private TextView tvAttention;
    private TextView tvClueNum;
    private TextView tvTopicNum;
    private TextView tvFansNum;
    private MedalGridAdapter medalAdapter;

    /**
     * The id travels as a long; the page turns it into a string only after reading it.
     */
    public static void start(Activity activity, long userId) {
        Intent intent = new Intent(activity, UserHomePageActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_page);
        setTitle(R.string.user_home_page);
        // A missing extra gives 0, which becomes the string "0", and the page still asks the
        // server for that id.
        userId = String.valueOf(getIntent().getLongExtra(EXTRA_USER_ID, 0));
        imgHead = (RemoteCircleImageView) findViewById(R.id.img_head);
        vIcon = (ImageView) findViewById(R.id.v_icon);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAttention = (TextView) findViewById(R.id.tv_attention);
        tvClueNum = (TextView) findViewById(R.id.tv_clue_num);
        tvTopicNum = (TextView) findViewById(R.id.tv_topic_num);
        tvFansNum = (TextView) findViewById(R.id.tv_fans_num);
        GridView gvMedal = (GridView) findViewById(R.id.gv_medal);
        medalAdapter = new MedalGridAdapter(this);
        gvMedal.setAdapter(medalAdapter);
        gvMedal.setOnItemClickListener(this);
        // All four click targets go to onClick below, which tells them apart by view id.
        tvAttention.setOnClickListener(this);
        findViewById(R.id.ll_clue).setOnClickListener(this);
        findViewById(R.id.ll_topic).setOnClickListener(this);
        findViewById(R.id.ll_fans).setOnClickListener(this);
        loadUser();
    }

    /**
     * Reads the user as the viewer sees him (the follow state is the viewer's, none when logged out).
     */
    private void loadUser() {
        ApiClient.getPublicUserById(this, userId, user.isLogin() ? user.getId() : null,
                new GatewayCallback<PublicUserResponse>() {
                    @Override
                    public void onSuccess(PublicUserResponse response) {
                        super.onSuccess(response);
                        // The answer can come after the activity has started closing; returning
                        // here keeps its views from being filled then.
                        if (isFinishing()) {
                            return;
                        }
                        if (response.isSuccess()) {
                            publicUser = response.response.getModule();
                            showUser();
                        } else {
                            toastIfResumed(response.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        handleError(error);
                    }
                });
    }

    private void showUser() {
        // Only a null header URL falls back to the bundled default head; any other value, empty
        // included, is passed to setImageUri.
        if (publicUser.headerUrl != null) {
            imgHead.setImageUri(publicUser.headerUrl);
        } else {
            imgHead.setImageResource(R.drawable.icon_default_user_head);
        }
        // Any positive certifiedType shows the mark; 0 or below hides it and frees its space (GONE
        // rather than INVISIBLE).
        vIcon.setVisibility(publicUser.certifiedType > 0 ? View.VISIBLE : View.GONE);
        tvName.setText(publicUser.nickName);
        // attentionState 1 means the viewer already follows, so the button offers to cancel; every
        // other value offers to follow.
        tvAttention.setText(publicUser.attentionState == 1 ? R.string.cancel_concern : R.string.concern);
        tvClueNum.setText(String.valueOf(publicUser.informationNum));
        tvTopicNum.setText(String.valueOf(publicUser.casualTalkNum));
        tvFansNum.setText(String.valueOf(publicUser.userFansNum));
        medalAdapter.setData(publicUser.userMedals);
    }

    @Override
    public void onClick(View v) {
        // Before the first successful load there is no nickname or follow state to use, so every
        // click is dropped.
        if (publicUser == null) {
            return;
        }
        if (v.getId() == R.id.tv_attention) {
            // The toggle runs only when checkLogin returns true.
            if (user.checkLogin(this)) {
                changeAttention();
            }
        } else if (v.getId() == R.id.ll_clue) {
            UserClueActivity.launchClue(this, userId, publicUser.nickName);
        } else if (v.getId() == R.id.ll_topic) {
            UserTopicActivity.launchTopic(this, userId, publicUser.nickName);
        } else if (v.getId() == R.id.ll_fans) {
            FansListActivity.launch(this, userId);
        }
    }

    /**
     * Follows the user, or stops following him when the viewer already does; the page is read again
     * afterwards, so the fan count and the button come from the server.
     */
    private void changeAttention() {
        GatewayCallback<BooleanResponse> callback = new GatewayCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                super.onSuccess(response);
                if (isFinishing()) {
                    return;
                }
                // Both the call and its boolean module must be true; a false module counts as
                // failure and shows the response's error message.
                if (response.isSuccess() && response.response.getModule()) {
                    loadUser();
                } else {
                    toastIfResumed(response.getErrorMessage());
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                handleError(error);
            }
        };
        // The choice reads the follow state from the last load: 1 removes the viewer from this
        // user's fans, any other value adds him.
        if (publicUser.attentionState == 1) {
            ApiClient.deleteFans(this, userId, user.getId(), callback);
        } else {
            ApiClient.addFans(this, userId, user.getId(), callback);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked medal is taken from the adapter by grid position; the dialog also gets the
        // id of the user whose page this is.
        new MedalDialog(this, medalAdapter.getItem(position), userId).showDialog();
    }
}
