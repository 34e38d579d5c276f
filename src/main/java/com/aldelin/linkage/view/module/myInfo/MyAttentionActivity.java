/*
 * Hosts a SquareFragment built with argument 3 in an otherwise empty layout. The fragment replaces
 * whatever is in content_frame, and the activity only sets the title and back handling.
 */
package com.aldelin.linkage.view.module.myInfo;

import android.os.Bundle;

import com.aldelin.linkage.R;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.linkage.view.module.squareandserice.SquareFragment;

public class MyAttentionActivity extends UmBaseFragmentActivity {

	private SquareFragment squareFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_empty);
		setTitle(getString(R.string.my_attention));
		onBack();
		squareFragment = new SquareFragment(3);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, squareFragment).commit();
	}

}
