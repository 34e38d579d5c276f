/*
 * Shows the user's profile header and a fixed menu of entries, and sends each tap to another
 * screen. onCreate wires the list, its adapter and the buttons, then bindData fills the header
 * from UserPreferences. onResume runs bindData again, so the header follows login state when other
 * screens return. The adapter pulls its rows from initDataSource and stores the loaded list in
 * myInfoBeans, which the item click listener indexes by row id. Entries with ids 0 to 3 and the
 * header row send a logged-out user to Login first, and logging out clears only the stored user id
 * before resetting the header.
 */
package com.aldelin.linkage.view.module.myInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.MyInfoBean;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.linkage.view.module.register.Login;
import com.aldelin.linkage.view.module.squareandserice.SquareActivity;
import com.aldelin.mobile.library.entity.GridPage;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadAdapter;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadListViewCanInScrollView;

import java.util.List;

/**
 * 我的信息
 */
public class MyInfoActivity extends UmBaseFragmentActivity {

    private AutoLoadListViewCanInScrollView<MyInfoBean> mListView;

    private AutoLoadAdapter<MyInfoBean> mAdapter;
    /**
     * Holds the rows last passed to the adapter's onExecuteCompletely; the item click listener
     * looks up the target screen here.
     */
    private List<MyInfoBean> myInfoBeans;

    private UserPreferences userPreferences;

    private TextView tv_name;
    private TextView phone;

    private NetworkImageView imv_head;
    private LinearLayout btn_exit_layout;
    private Button btn_exit;
    private RelativeLayout line_user;

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id is used as the index into myInfoBeans, so it must match the entry's place
            // in the list built by initDataSource.
            int pos = (int) id;
            // the first four entries require a logged-in user
            if ((pos == 0 || pos == 1 || pos == 2 || pos == 3) && userPreferences.getUserId() == null) {
                ActivityUtils.showTip("请先登录", false);
                startActivity(new Intent(MyInfoActivity.this, Login.class));
            } else {
                Intent intent = new Intent();
                // The attention and praise entries are not opened directly: they are swapped for
                // SquareActivity with an action extra of myAttention or myPraise.
                Class<?> mClass = myInfoBeans.get(pos).getmClass();
                if (mClass == MyAttentionActivity.class) {
                    mClass = SquareActivity.class;
                    intent.putExtra("action", "myAttention");
                } else if (mClass == MyPraiseActivity.class) {
                    mClass = SquareActivity.class;
                    intent.putExtra("action", "myPraise");
                }
                intent.setClass(MyInfoActivity.this, mClass);
                // Id 3 is the change-password entry in initDataSource, and only that entry gets
                // the is_from_myInfo flag.
                if(pos == 3){
                    intent.putExtra("is_from_myInfo", true);
                }
                startActivity(intent);
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_info_layout);
        setTitle(getTitleResourceID());
        onBack();
        // The right title-bar icon opens settings only when a user id is stored; otherwise it
        // shows a tip and opens Login.
        onRightIma(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(userPreferences.getUserId() != null) {
                    startActivity(new Intent(MyInfoActivity.this, SettingActivity.class));
                } else {
                    ActivityUtils.showTip("您暂未登录，请先登录", false);
                    startActivity(new Intent(MyInfoActivity.this, Login.class));
                }
            }
        }, R.drawable.myinfo_icon_set);

        // The list view must be found before initAdapter runs, because the adapter is built around
        // mListView.
        mListView = (AutoLoadListViewCanInScrollView<MyInfoBean>) findViewById(R.id.listView);
        mAdapter = initAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);

        // userPreferences is created after the click listener is attached, which works because the
        // listener reads it only on a tap, after onCreate has finished.
        userPreferences = new UserPreferences(this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        phone = (TextView) findViewById(R.id.phone);
        line_user = (RelativeLayout) findViewById(R.id.line_user);
        btn_exit_layout = (LinearLayout) findViewById(R.id.btn_exit_layout);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyInfoActivity.this.Exit();
            }

        });

        // bindData also runs in onResume, so on first start the header is bound twice.
        bindData();
    }

    /**
     * 绑定页面数据
     */
    private void bindData() {
        // Login state is judged only by a non-null user id. The nickname, mobile and logout button
        // are shown only in that case.
        if (userPreferences.getUserId() != null) {
            tv_name.setText(userPreferences.getUserNickName());
            phone.setVisibility(View.VISIBLE);
            phone.setText(userPreferences.getUserMobile());
            btn_exit_layout.setVisibility(View.VISIBLE);
        } else {
            phone.setVisibility(View.GONE);
            tv_name.setText("未登录");
            btn_exit_layout.setVisibility(View.GONE);
        }

        imv_head = (NetworkImageView) findViewById(R.id.imv_head);
        imv_head.setDefaultImageResId(R.drawable.module_my_info);
        imv_head.setErrorImageResId(R.drawable.module_my_info);


        // With no user id or no header URL, the view gets a null URL and falls back to the default
        // image set just above.
        if (userPreferences.getUserId() != null && userPreferences.getUserHeaderUrl() != null) {
            imv_head.setImageUrl(URLManager.getRealUrl(userPreferences.getUserHeaderUrl()), RequestManager.getImageLoader());
        } else {
            imv_head.setImageUrl(null, RequestManager.getImageLoader());
        }

        // The listener is replaced on every bindData call, and each tap checks the login state at
        // that moment.
        line_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userPreferences.getUserId() != null) {
                    Intent intent = new Intent()
                            .setClass(MyInfoActivity.this, PersonalInfoActivity.class);
                    // Request code 0 is matched in onActivityResult to refresh the avatar and
                    // nickname.
                    MyInfoActivity.this.startActivityForResult(intent, 0);
                } else {
                    ActivityUtils.showTip("您暂未登录，请先登录", false);
                    startActivity(new Intent(MyInfoActivity.this, Login.class));
                }
            }
        });
    }

    /**
     * 注销
     */
    private void Exit() {
        // Only the user id is cleared and the other stored fields stay. Every login check in this
        // activity reads the id, so the user counts as logged out.
        userPreferences.setUserId(null);
        btn_exit_layout.setVisibility(View.GONE);
        tv_name.setText("未登录");
        phone.setVisibility(View.GONE);
        imv_head.setImageUrl(null, RequestManager.getImageLoader());
        ActivityUtils.showTip("登出成功", true);
    }


    /**
     * The adapter hands row views to bulidListItemView and each page request to initDataSource.
     */
    private AutoLoadAdapter<MyInfoBean> initAdapter() {
        AutoLoadAdapter<MyInfoBean> mAdapter = new AutoLoadAdapter<MyInfoBean>(mListView) {
            @Override
            public View buildView(List<MyInfoBean> dataSource, int position, View convertView,
                                  ViewGroup parent) {
                return bulidListItemView(dataSource, position, convertView, parent);
            }

            @Override
            public GridPage<MyInfoBean> getNextPage(int page) {
                return initDataSource(page);
            }

            @Override
            public void onExecuteCompletely(List<MyInfoBean> dataSet) {
                // The rows are kept before they go to the base class, so the click listener can
                // map a tapped id to its entry.
                myInfoBeans = dataSet;
                super.onExecuteCompletely(dataSet);
            }

        };
        return mAdapter;
    }

    private View bulidListItemView(List<MyInfoBean> dataSource, int position, View convertView,
                                   ViewGroup parent) {
        MyInfoBean data = dataSource.get(position);
        ViewHolder holder;
        // A recycled row is reused through its ViewHolder tag, and only a new row inflates the
        // layout and looks up its views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this).inflate(R.layout.my_info_item_layout, null);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.icon = (ImageView) convertView.findViewById(R.id.imv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(data.getIcon());
        holder.content.setText(Utils.getString(data.getContentId()));
        return convertView;
    }

    class ViewHolder {
        public TextView content;
        public ImageView icon;
    }

    /**
     * The page number is not used. Every call builds the same seven entries in a fixed order, or
     * eight when Debug.debug is set, and the click listener's id checks depend on that order.
     */
    private GridPage<MyInfoBean> initDataSource(int page) {

        GridPage<MyInfoBean> data = new GridPage<MyInfoBean>();

        data.add(new MyInfoBean(R.drawable.myinfo_icon_mywatchlist, R.string.my_attention,
                MyAttentionActivity.class));
        data.add(new MyInfoBean(R.drawable.myinfo_icon_mypointlike, R.string.my_agree,
                MyPraiseActivity.class));
        data.add(new MyInfoBean(R.drawable.myinfo_icon_mycomments, R.string.my_comment,
                MyCommentActivity.class));
        data.add(new MyInfoBean(R.drawable.myinfo_icon_changepassword, R.string.change_password,
                ChangePassword.class));
        data.add(new MyInfoBean(R.drawable.myinfo_icon_aboutus, R.string.about_us,
                AboutUsActivity.class));
        data.add(new MyInfoBean(R.drawable.myinfo_icon_disclaimer, R.string.disclaimer,
                DisclaimersActivity.class));
        data.add(new MyInfoBean(R.drawable.myinfo_icon_integralrule, R.string.score_rule,
                ScoreRuleActivity.class));
        // The server-setting entry is added only in debug builds, as the last row, so it does not
        // shift the ids of the other entries.
        if(Debug.debug){
            data.add(new MyInfoBean(R.drawable.my_agree, R.string.set_server_title,
                    ServerInfo.class));
        }
        return data;
    }

    public String getTitleResourceID() {
        return getString(R.string.module_my_info);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0, from the header row, is handled. On RESULT_OK the avatar is
        // reloaded when a header URL is stored, and the nickname is always refreshed.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    if (userPreferences.getUserHeaderUrl() != null) {
                        imv_head.setImageUrl(URLManager.getRealUrl(userPreferences.getUserHeaderUrl()), RequestManager.getImageLoader());

                    }
                    tv_name.setText(userPreferences.getUserNickName());
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding here picks up a login or logout done in screens opened from this one, such as
        // Login.
        bindData();
    }

}
