/*
 * Shows a read-only list of grades that the caller passes under the "mlist" intent extra, drawn by
 * GradeAdapter with one row layout per grade.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.GradeAdapter;
import com.aldelin.linkage.api.entity.Grade;
import com.aldelin.linkage.ui.base.ActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 等级介绍 等级介绍
 * 
 */
public class LevelIntroduceActivity extends ActionBarActivity {

	private ListView mLevelInstroduce;
	private GradeAdapter adapter;
	private List<Grade> mlist = new ArrayList<Grade>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_introduce);
		setTitle(R.string.grade_introduce);
		mLevelInstroduce = (ListView) findViewById(R.id.lv_level_instroduce);
		// Must run before the adapter is built, because it replaces mlist and the adapter takes
		// whatever list the field then holds.
		initModel();
		adapter = new GradeAdapter(this, mlist,
				R.layout.activity_level_introduce_item);
		adapter.setGrades(mlist);
		mLevelInstroduce.setAdapter(adapter);
	}

	@SuppressWarnings("unchecked")
	private void initModel() {
		// Replaces the empty list set at the field; with no "mlist" extra, getSerializableExtra
		// returns null and so does mlist.
		mlist = (List<Grade>) getIntent().getSerializableExtra("mlist");

	}
}
