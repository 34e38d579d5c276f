/*
 * Registers a phone number in two requests and then logs in with a derived password. First the
 * user asks for a verification code; the number is sent encrypted, and a confirmed send starts a
 * 60-second TimeCount that locks the request link. Then the number and code are submitted to the
 * action held in btn_action, which subclasses can swap through setButtonAction. All replies arrive
 * in onResultAccept, where tags[0] picks the step. A successful registration stores a temporary
 * user id, fires a login request and opens the success dialog, and doLogin stores the login reply.
 */
package com.aldelin.linkage.view.module.register;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.User;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.model.AliasModel;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.linkage.view.dialog.CornerDialogActivity;
import com.aldelin.linkage.view.dialog.RegistSuccessDialogActivity;
import com.aldelin.linkage.view.module.myInfo.ChangePassword;
import com.aldelin.linkage.view.widget.util.DialogUtil;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.view.dialog.BaseDialogWindow;
import com.umeng.message.PushAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends UmBaseFragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, HttpExecutor.Callback {
    /**
     * Shared with subclasses. It holds the temporary id after registration and the full user data
     * after login.
     */
    protected UserPreferences userPreferences;

    /**
     * Request tags passed to OkHttpExecutor and returned in onResultAccept's tags array, so the
     * three kinds of reply can be told apart.
     */
    public static final int TAG_GET_AUTHCODE = 0;
    public static final int TAG_REGISTE = 1;
    public static final int TAG_LOGIN = 2;

    /**
     * Second argument given to Utils.encrypt when the number is sent to request a verification
     * code.
     */
    private static final String TQ_CLUE = "tqmobile";
    protected Button registe_btn;
    private TextView registe_note;
    private CheckBox registe_readnote;
    private TextView registe_getauthcode;
    protected EditText registe_authcode;
    protected EditText registe_number;
    /**
     * String resource id of the action the register button posts to. onCreate sets it to
     * action_register.
     */
    private int btn_action;

    private TimeCount time;

    protected BaseDialogWindow pwdDialog;
    private AlertDialog dialog;
    private TextView dialog_btn_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registe_layout);
        setTitle("注册");
        onBack();
        btn_action = R.string.action_register;
        userPreferences = new UserPreferences(this);

        registe_btn = (Button) findViewById(R.id.registe_btn);
        registe_note = (TextView) findViewById(R.id.registe_note);
        registe_readnote = (CheckBox) findViewById(R.id.registe_readnote);
        registe_authcode = (EditText) findViewById(R.id.registe_authcode);
        registe_number = (EditText) findViewById(R.id.registe_number);
        registe_getauthcode = (TextView) findViewById(R.id.registe_getauthcode);

        registe_note.setText(Html
                .fromHtml("<p><font color=\"#999999\">我已经阅读并同意</font><font color=\"#00abe3\">相关协议</font></p>"));

        registe_btn.setOnClickListener(this);
        registe_note.setOnClickListener(this);
        registe_getauthcode.setOnClickListener(this);

        registe_readnote.setOnCheckedChangeListener(this);

        // 60000 ms in total with 1000 ms ticks gives about sixty one-second updates of the code
        // link before onFinish restores it.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both dialogs are started with request code 0, so only the result code tells them apart.
        // RESULT_OK ticks the agreement box, and 2002 opens the password change screen and closes
        // this one.
        if (resultCode == RESULT_OK) {
            if (registe_readnote != null)
                registe_readnote.setChecked(true);
        } else if (resultCode == 2002) {
            Intent i = new Intent(this, ChangePassword.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A fresh parameter map is built for each click, so values from an earlier request are
        // never resent.
        Map<String, String> params = new HashMap<String, String>();
        switch (id) {
            case R.id.dialog_password_close:
                if (pwdDialog.isShowing()) {
                    pwdDialog.dismiss();
                    finish();
                }
                break;
            case R.id.dialog_change_password:
                Intent i = new Intent(this, ChangePassword.class);
                startActivity(i);
                finish();
                break;
            case R.id.registe_node_close:
                dialog.dismiss();
                registe_readnote.setChecked(true);
                break;
            case R.id.registe_getauthcode:
                String number = registe_number.getText().toString();
                // Unlike the register path, this number is not trimmed, so surrounding spaces
                // reach Utils.isPhoneNum.
                if (number == null || number.length() <= 0) {
                    ActivityUtils.showTip("手机号码不能为空", false);
                    return;
                }
                if (!Utils.isPhoneNum(number)) {
                    ActivityUtils.showTip("请填写正确的手机号", false);
                    return;
                }

                String mNum = null;
                try {
                    // If encryption throws, mNum stays null, a tip is shown and no request is
                    // sent.
                    mNum = Utils.encrypt(number, TQ_CLUE);
                } catch (Exception e) {
                    e.printStackTrace();
                    ActivityUtils.showTip("信息加密出错", false);
                }
                if (mNum != null) {
                    DialogUtil.showProgressDialog(this, true);
                    params.put("mobile", mNum);
                    OkHttpExecutor.getInstance()
                            .execRequest(URLManager.getAction(R.string.action_register_authcode), params,
                                    Utils.getString(R.string.waiting), this,
                                    false, this, new int[]{TAG_GET_AUTHCODE});
                }
                break;
            case R.id.registe_note:
                View view = getLayoutInflater().inflate(R.layout.registe_node_layout, null);
                // The agreement layout is shown inside a CornerDialogActivity. onActivityResult
                // ticks the box when it returns RESULT_OK.
                startActivityForResult(CornerDialogActivity.getCornerDialogIntent(this, view), 0);
                break;
            case R.id.registe_btn:
                String phoneNumber = registe_number.getText().toString().trim();
                String autoCode = registe_authcode.getText().toString().trim();
                if (phoneNumber == null || phoneNumber.length() <= 0) {
                    ActivityUtils.showTip("请输入手机号码", false);
                    return;
                }
                if (autoCode == null || autoCode.length() <= 0) {
                    ActivityUtils.showTip("请输入验证码", false);
                    return;
                }
                // The agreement must be ticked before anything is sent.
                if (!registe_readnote.isChecked()) {
                    ActivityUtils.showTip("请阅读相关协议", false);
                    return;
                }
                DialogUtil.showProgressDialog(this, true);
                // Unlike the code request, the mobile is sent unencrypted here, together with the
                // typed code, to whatever action btn_action currently names.
                params.put("mobile", phoneNumber);
                params.put("validateCode", autoCode);
                OkHttpExecutor.getInstance()
                        .execRequest(URLManager.getAction(btn_action), params, Utils.getString(R.string.waiting),
                                this, false, this, new int[]{TAG_REGISTE});
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the register button enabled only while the agreement box is ticked.
        registe_btn.setEnabled(isChecked);
    }

    @Override
    public void onResultAccept(String response, int... tags) {
        DialogUtil.showProgressDialog(this, false);
        try {
            JSONObject json = new JSONObject(response);
            // tags[0] is the tag given when the request was made. An empty array would throw, and
            // the catch would only log it.
            switch (tags[0]) {
                case TAG_GET_AUTHCODE:
                    if (json.getBoolean("success")) {
                        // Even a successful reply needs module to be true before the countdown
                        // starts. Otherwise a retry tip is shown and the link stays clickable.
                        if (json.getBoolean("module")) {
                            ActivityUtils.showTip("发送验证码成功，请耐心等待", false);
                            time.start();
                        } else
                            ActivityUtils.showTip("发送验证码失败，请重试", false);
                    } else {
                        ActivityUtils.showTip(json.getString("errDesc"), false);
                    }
                    break;
                case TAG_REGISTE:
                    if (json.getBoolean("success")) {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy_MM_dd HH:mm:ss").create();
                        User user = gson.fromJson(json.getString("module"), User.class);
                        // Stored as a temporary id until doLogin writes the real id and clears
                        // this one.
                        userPreferences.setUserTempId("" + user.getId());
                        String number = registe_number.getText().toString().trim();
                        // The initial password is the last six characters of the 11-digit number:
                        // for 12345678901, substring(5, 11) gives 678901. A shorter number throws
                        // here, the catch logs it, and the success dialog is never opened.
                        login(number, number.substring(5, 11));
                        // Opened right after the login request is sent, without waiting for its
                        // reply.
                        ShowChangePasswordDialog();
                    } else {
                        ActivityUtils.showTip("注册失败：" + json.getString("errDesc"), false);
                    }
                    break;
                case TAG_LOGIN:
                    doLogin(response);
                    break;
                default:
                    break;

            }
        } catch (Exception e) {
            // Every failure, including JSON parse errors, is only logged; the progress dialog was
            // already hidden above.
            Debug.Log(e);
        }
    }

    @Override
    public void onErrorResponseAccept(String response, int... tags) {
        DialogUtil.showProgressDialog(this, false);
        if (response != null) {
            ActivityUtils.showTip(response, false);
        }
    }

    /**
     * Uses request code 0, so its result is handled in onActivityResult alongside the agreement
     * dialog.
     */
    protected void ShowChangePasswordDialog() {
        startActivityForResult(RegistSuccessDialogActivity.getCornerDialogIntent(this, null), 0);
    }

    /**
     * Lets a subclass point the register button at a different action.
     */
    protected void setButtonAction(int action) {
        btn_action = action;
    }

    /**
     * Countdown that locks the verification code link between requests. It starts only after the
     * server confirms the code was sent.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            registe_getauthcode.setText("重新获取验证码");
            registe_getauthcode.setClickable(true);
            registe_getauthcode.setBackgroundResource(R.drawable.bg_text_style);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            registe_getauthcode.setClickable(false);
            // Shows whole seconds left, rounded down: 42500 ms displays as 42.
            registe_getauthcode.setText(millisUntilFinished / 1000 + "秒" + "重新获取");
            registe_getauthcode.setBackgroundResource(R.drawable.bg_text_false_style);
        }
    }

    private void login(String user, String pwd) {
        DialogUtil.showProgressDialog(this, true);
        // Same query-string login as the login screen uses, but tagged TAG_LOGIN so that the reply
        // is routed to doLogin.
        String action = URLManager.getRealUrl(URLManager.getAction(R.string.action_login)) + "?" + "mobile=" + URLEncoder.encode(user)
                + "&password=" + Utils.md5Encrypt(pwd) + "&tqmobile=true" + "&mobileType=android";
        OkHttpExecutor.getInstance()
                .execRequest(action, null, Utils.getString(R.string.waiting), this, true, this,
                        new int[]{TAG_LOGIN});
    }

    /**
     * Saves the logged-in user the same way the login screen does, but starts no other screen.
     */
    private void doLogin(String response) {
        DialogUtil.showProgressDialog(this, false);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("success")) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy_MM_dd HH:mm:ss").create();
                User user = gson.fromJson(json.getString("module"), User.class);
                userPreferences.setUserMobile(user.getMobile());
                userPreferences.setUserId(user.getId().toString());
                userPreferences.setUserAddress(user.getAddress());
                userPreferences.setUserHeaderUrl(user.getHeaderUrl());
                userPreferences.setUserGender(user.getGender());
                userPreferences.setUserNickName(user.getNickName());
                userPreferences.setUserPassword(user.getPassword());
                userPreferences.setUserTempId(null);
                userPreferences.setPushSwitch(user.getMessageSwit());
                ActivityUtils.showTip("登录成功！", false);

                new AliasModel(this, PushAgent.getInstance(this)).addAlias();
            } else {
                ActivityUtils.showTip("登录失败！" + json.get("errDesc"), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
