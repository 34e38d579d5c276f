/*
 * Opens a screen that hosts an InforMationFragment, taking a title, sourceKinds, id and listType
 * from the launching intent. start and getIntent build that intent; onCreate reads it before
 * choosing the title and adding the fragment. The parsed values are kept in public fields, and top
 * bar clicks are passed on to the fragment.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.aldelin.linkage.R;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.ui.fragment.InforMationFragment;
import com.aldelin.mobilelibrary.util.StringUtils;

public class NewInformationActivity extends ActionBarActivity {
	private String mTitle;

	/**
	 * Defaults to 1 when the intent has no such extra.
	 */
	public long sourceKinds;
	/**
	 * Defaults to 0 when the intent has no such extra.
	 */
	public long id;
	public int listType = LIST_TYPE_MAIN;

	public static void start(Activity context, String title, long sourceKinds,
			long id, int listType) {
		Intent intent = getIntent(context, title, sourceKinds, id, listType);
		context.startActivity(intent);
	}

	public static Intent getIntent(Context context, String title,
			long sourceKinds, long id, int listType) {
		Intent intent = new Intent(context, NewInformationActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("sourceKinds", sourceKinds);
		intent.putExtra("id", id);
		intent.putExtra("listType", listType);
		return intent;
	}

	public static final int LIST_TYPE_MAIN = 1;

	private InforMationFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processIntent(getIntent());
		// Only a title equal to the news_information string keeps that title; any other value, or
		// none, gives the main body title.
		if (!StringUtils.isEmpty(mTitle) && mTitle.equals(getString(R.string.news_information))) {
			setTitle(R.string.news_information);
		} else {
			setTitle(R.string.news_main_body);
		}
		setContentView(R.layout.activity_my_publish);
		setupFragment();
	}

	/**
	 * Replaces whatever is in fragment_container, so after recreation the field points to the
	 * newly added fragment.
	 */
	private void setupFragment() {
		fragment=new InforMationFragment();
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
	}

	/**
	 * Must run before the title check in onCreate, which reads mTitle.
	 */
	private void processIntent(Intent intent) {
		mTitle = intent.getStringExtra("title");
		sourceKinds = intent.getLongExtra("sourceKinds", 1);
		id = intent.getLongExtra("id", 0);
		listType = intent.getIntExtra("listType", LIST_TYPE_MAIN);
	}

	@Override
	public void onTopBarClickListener() {
		// fragment is set in onCreate, so this depends on onCreate having run.
		fragment.onTopBarClickListener();
	}
}
