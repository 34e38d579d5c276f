package com.aldelin.linkage.view.module.myInfo;

import android.os.Bundle;

import com.aldelin.linkage.R;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;

public class DisclaimersActivity extends UmBaseFragmentActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_disclaimers);
		setTitle("免责声明");
		onBack();
	}
}
