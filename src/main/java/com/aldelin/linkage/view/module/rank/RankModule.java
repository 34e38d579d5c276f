/*
 * Describes the ranking entry by its name string and home icon, and has it open RankListActivity2
 * through the LoginFilterModel base.
 */
package com.aldelin.linkage.view.module.rank;

import android.content.Context;

import com.aldelin.linkage.R;
import com.aldelin.linkage.view.module.LoginFilterModel;

public class RankModule extends LoginFilterModel {
	public RankModule(Context context) {
		super(context);
		setModuleNameRes(R.string.module_rank);
		setModuleImgRes(R.drawable.home_icon_rank);
		setTargetClass(RankListActivity2.class);
	}

}
