/*
 * Lets the user type a frequently used address and hands it back to the calling screen. The
 * right-hand save button hides the keyboard, puts the text in the result intent under
 * "key_edit_address" with result code 1001, and closes the screen.
 */
package com.aldelin.linkage.view.module.myInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.aldelin.linkage.R;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.mobile.library.util.Utils;

public class AddressEditActivity extends UmBaseFragmentActivity {
	private EditText address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		setTitle("常用地址");
		onBack();
		setRightBtn("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftInputFromWindow(address);
				Intent intent=new Intent();
				intent.putExtra("key_edit_address", address.getText().toString());
				setResult(1001, intent);
				finish();
			}
		});
		// The save listener reads this field only when clicked, which happens after this
		// assignment.
		address=(EditText) findViewById(R.id.name);
		address.setHint(R.string.address_hint);
	}
}
