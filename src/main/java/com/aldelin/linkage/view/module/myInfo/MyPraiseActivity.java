/*
 * Hosts a SquareFragment built with the argument 4 in the content_frame of an empty layout, under
 * the my_agree title. The my-info list opens SquareActivity for that entry instead of this screen.
 */
package com.aldelin.linkage.view.module.myInfo;

import android.os.Bundle;

import com.aldelin.linkage.R;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.linkage.view.module.squareandserice.SquareFragment;

public class MyPraiseActivity extends UmBaseFragmentActivity {
	private SquareFragment squareFragment;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_empty);
		setTitle(getString(R.string.my_agree));
		onBack();
		squareFragment = new SquareFragment(4);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame,
						squareFragment).commit();
	}

}
