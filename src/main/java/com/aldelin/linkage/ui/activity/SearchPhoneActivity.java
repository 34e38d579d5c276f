/*
 * Search screen for phone entries that hides the shared title bar and uses its own title row with
 * back and search controls. A PhonesSearchFragment in the phoneList container is either restored
 * or added once. The search button passes the trimmed, non-empty text to it through setData, and
 * tapping the title row forwards to the fragment's top-bar handler.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldelin.linkage.R;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.ui.fragment.PhonesSearchFragment;

public class SearchPhoneActivity extends ActionBarActivity {

    private LinearLayout tit_layout;
    private EditText searchText;
    private ImageView left_back;
    private Button searchBtn;
    private PhonesSearchFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_phone);
        // The layout draws its own title row, so the base title bar is hidden.
        mActionBarHost.setTitleBarVisibility(false);
        tit_layout = ((LinearLayout) findViewById(R.id.tit_layout));

        searchText = (EditText) findViewById(R.id.seach_edit);
        left_back = (ImageView) findViewById(R.id.left_back);
        searchBtn = (Button) findViewById(R.id.right_btn);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager may already hold a fragment in phoneList, and
        // reusing it avoids adding a second one.
        fragment = (PhonesSearchFragment) fm.findFragmentById(R.id.phoneList);
        if (fragment == null) {
            fragment = new PhonesSearchFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // The fragment is added only when none was restored into phoneList, so this field
            // always points at the fragment that is shown.
            fragmentTransaction.add(R.id.phoneList, fragment);
            fragmentTransaction.commit();
        }
        tit_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onTopBarClickListener();
            }
        });
        left_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so it is ignored.
                String dataStr = searchText.getText().toString().trim();
                if (!TextUtils.isEmpty(dataStr)) {
                    setData(dataStr);
                }

            }
        });
    }

    /**
     * Relies on fragment being set in onCreate, so it can only be called after that.
     */
    public void setData(String data) {
        fragment.setCompanyName(data);
    }
}
