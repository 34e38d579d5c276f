package com.aldelin.linkage.view.module.myInfo;

import android.os.Bundle;

import com.aldelin.linkage.R;
import com.aldelin.linkage.ui.base.ActionBarActivity;

public class DisclaimersActivity extends ActionBarActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All the disclaimer text comes from the layout, and nothing is loaded at runtime.
		setContentView(R.layout.ac_disclaimers);
		setTitle("免责声明");
		// the bar's left button finishes the screen (ActionBarActivity); the older base did it in onBack()
	}
}
