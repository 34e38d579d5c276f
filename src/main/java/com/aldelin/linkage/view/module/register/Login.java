/*
 * Runs a phone-number login screen. It checks the typed account and password, sends them in the
 * query string of a URL through OkHttpExecutor, and receives the reply through this activity's
 * HttpExecutor.Callback methods. A successful reply is parsed into a User, whose fields are copied
 * into UserPreferences. The push alias is then registered, and the user goes either home or to a
 * pending square detail recorded in ValuesPreferences. onResume closes the screen whenever
 * UserPreferences already holds a user id.
 */
package com.aldelin.linkage.view.module.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.User;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.common.preferences.ValuesPreferences;
import com.aldelin.linkage.model.AliasModel;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.linkage.view.module.home.HomeActivity;
import com.aldelin.linkage.view.module.squareandserice.SquareDetailNewActivity3;
import com.aldelin.linkage.view.widget.util.DialogUtil;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.StringUtils;
import com.aldelin.mobile.library.util.Utils;
import com.umeng.message.PushAgent;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Login extends UmBaseFragmentActivity implements View.OnClickListener, HttpExecutor.Callback {
    private EditText account, password;
    private TextView registe;
    private Button login_btn;
    /**
     * Time in milliseconds of the last accepted click. It starts at 0, so the first click always
     * passes the one-second guard in onClick.
     */
    private long lastClick;

    private UserPreferences userPreferences;
    private ValuesPreferences valuesPreferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        setTitle("登录");
        onBack();

        userPreferences = new UserPreferences(this);
        valuesPreferences = new ValuesPreferences(this);

        account = (EditText) findViewById(R.id.login_account);
        password = (EditText) findViewById(R.id.login_password);
        registe = (TextView) findViewById(R.id.registe);
        login_btn = (Button) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        registe.setOnClickListener(this);

        TextView mLoginResetPassword = (TextView) findViewById(R.id.login_reset_password);
        mLoginResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this,ResetPasswordActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rejects any click within 1000 ms of the last accepted one. lastClick changes only on
        // accepted clicks, so rapid taps keep failing until a full second has passed since the
        // last accepted click.
        if (System.currentTimeMillis() - lastClick <= 1000) {
            ActivityUtils.showTip(R.string.e_quickclick, false);
        } else {
            lastClick = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.login_btn:
                    String et1 = account.getText().toString().trim();
                    String et2 = password.getText().toString().trim();
                    if (TextUtils.isEmpty(et1)) {
                        ActivityUtils.showTip("请输入账号", false);
                        return;
                    }
                    // The account must be exactly 11 characters after trimming. No digit check is
                    // made, so any 11-character text is sent.
                    if (et1.length() != 11) {
                        ActivityUtils.showTip("请输入正确的账号", false);
                        return;
                    }

                    if (TextUtils.isEmpty(et2)) {
                        ActivityUtils.showTip("请输入密码", false);
                        return;
                    }
                    // The password must be at least 6 characters after trimming, and the trimmed
                    // text is what gets hashed and sent.
                    if (et2.length() < 6) {
                        ActivityUtils.showTip("密码至少6位", false);
                        return;
                    }
                    login(et1, et2);
                    break;
                case R.id.registe:
                    Intent i = new Intent(this, RegisterActivity.class);
                    startActivity(i);
                    break;
                default:
                    break;
            }
        }
    }

    private void login(String user, String pwd) {
        DialogUtil.showProgressDialog(this, true);
        // Credentials travel in the query string. The mobile is URL-encoded with the platform
        // default charset overload, and the password is replaced by the result of
        // Utils.md5Encrypt. Tag 1 is handed back in the callbacks, but onResultAccept here never
        // reads tags.
        String action = URLManager.getRealUrl(URLManager.getAction(R.string.action_login)) + "?" + "mobile=" + URLEncoder.encode(user)
                + "&password=" + Utils.md5Encrypt(pwd) + "&tqmobile=true" + "&mobileType=android";
        OkHttpExecutor.getInstance()
                .execRequest(action, null, Utils.getString(R.string.waiting), this, true, this,
                        new int[]{1});
    }

    @Override
    public void onResume() {
        // Any non-empty stored user id finishes the activity. This includes returning here after
        // onResultAccept opened the detail screen without finishing.
        if (!StringUtils.isEmpty(userPreferences.getUserId())) {
            finish();
        }
        super.onResume();
    }

    @Override
    public void onResultAccept(String response, int... tags) {
        DialogUtil.showProgressDialog(this, false);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("success")) {
                // Dates in the module JSON are parsed with the yyyy_MM_dd HH:mm:ss pattern. A
                // mismatch makes Gson throw, which lands in the catch below and sends the user
                // home before any field is saved.
                Gson gson = new GsonBuilder().setDateFormat("yyyy_MM_dd HH:mm:ss").create();
                User user = gson.fromJson(json.getString("module"), User.class);
                userPreferences.setUserMobile(user.getMobile());
                userPreferences.setUserId(user.getId().toString());
                userPreferences.setUserAddress(user.getAddress());
                userPreferences.setUserHeaderUrl(user.getHeaderUrl());
                userPreferences.setUserGender(user.getGender());
                userPreferences.setUserNickName(user.getNickName());
                userPreferences.setUserPassword(user.getPassword());
                // The temporary id left by registration is cleared once a full login has stored
                // the real id.
                userPreferences.setUserTempId(null);
                userPreferences.setPushSwitch(user.getMessageSwit());
                ActivityUtils.showTip("登录成功！", false);
                new AliasModel(this, PushAgent.getInstance(this)).addAlias();

                // A stored message id means a detail screen is waiting for this login; an empty
                // one goes straight home.
                if (TextUtils.isEmpty(valuesPreferences.getMessageID())) {
                    backHome();
                } else {
                    // Long.valueOf throws on a non-numeric id, and the catch then sends the user
                    // home instead.
                    long id = Long.valueOf(valuesPreferences.getMessageID());
                    Intent intent = new Intent(this, SquareDetailNewActivity3.class);
                    intent.putExtra("information_id", id);
                    intent.putExtra("action", "square");
                    intent.putExtra("clicktype", valuesPreferences.getMessageType());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // The pending id and type are reset only after the detail screen has been
                    // started, so the redirect happens once.
                    valuesPreferences.setMessageID("");
                    valuesPreferences.setMessageType(1);
                }
            } else {
                // json.get throws when errDesc is absent, so a failure reply without it reaches
                // the catch and goes home rather than showing a tip.
                ActivityUtils.showTip("登录失败！" + json.get("errDesc"), false);
            }
        } catch (Exception e) {
            // Any parse or data error, such as a null id, finishes this screen through backHome.
            backHome();
            e.printStackTrace();
        }
    }

    /**
     * Returns RESULT_OK with registed set to false to the caller, then closes this screen.
     */
    private void backHome(){
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("registed", false);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onErrorResponseAccept(String response, int... tags) {
        DialogUtil.showProgressDialog(this, false);
        // A null error body only hides the progress dialog.
        if (response != null) {
            ActivityUtils.showTip(response, false);
        }
    }
}
