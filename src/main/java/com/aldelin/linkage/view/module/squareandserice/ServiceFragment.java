/*
 * Shows a placeholder page: a full-size RelativeLayout built in code with one centred wrap-content
 * TextView, using no layout resource and no data.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ServiceFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout layout = new RelativeLayout(getActivity());
		layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams reLayoutParams=new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The parent fills its container, so CENTER_IN_PARENT centres the text both ways on the
		// page.
		reLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		
		TextView tv = new TextView(getActivity());
		tv.setText("此处正在施工...");
		layout.addView(tv,reLayoutParams);
		return layout;
	}
}
