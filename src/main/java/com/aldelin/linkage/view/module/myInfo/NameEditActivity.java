/*
 * Lets the user edit a nickname, pre-filled from the stored one, and returns it to the caller. The
 * save button checks the text, hides the keyboard, sets a result with the name under key_edit_name
 * and finishes. An invalid name keeps the screen open, refocuses the field and shows a toast.
 */
package com.aldelin.linkage.view.module.myInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.aldelin.linkage.MyApplication;
import com.aldelin.linkage.R;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.mobile.library.util.StringUtils;
import com.aldelin.mobile.library.util.ToastUtil;
import com.aldelin.mobile.library.util.Utils;

/**
 * 编辑昵称页面
 */
public class NameEditActivity extends UmBaseFragmentActivity {

    private EditText name;
    /**
     * A name passes only when it is non-empty and shorter than MAXLEN, so it can have at most 10
     * characters and an 11-character name is rejected.
     */
    private final static int MAXLEN = 11;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        setTitle("昵称");
        onBack();
        setRightBtn("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validName()) {
                    name.requestFocus();
                    ToastUtil.toastNoRepeat(NameEditActivity.this, "昵称长度不能超过:" + MAXLEN);
                    return;
                }
                Utils.hideSoftInputFromWindow(name);
                Intent intent = new Intent();
                intent.putExtra("key_edit_name", name.getText().toString());
                // The result code is 1000, not RESULT_OK, so the caller has to test for that
                // value.
                setResult(1000, intent);
                finish();
            }
        });
        name = (EditText) findViewById(R.id.name);
        if(name != null){
            // Pre-fill is skipped when there are no preferences or the stored nickname is empty,
            // which leaves the field blank.
            if(MyApplication.instance().getUserPreferences() != null) {
                String nickName = MyApplication.instance().getUserPreferences().getUserNickName();
                if (!StringUtils.isEmpty(nickName)) {
                    name.setText(nickName);
                }
            }
            name.requestFocus();
        }
    }

    private boolean validName() {
        String sName = name.getText().toString();

        return !StringUtils.isEmpty(sName) && sName.length() < MAXLEN;
    }


}
