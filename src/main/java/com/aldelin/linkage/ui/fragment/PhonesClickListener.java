package com.aldelin.linkage.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.aldelin.linkage.R;

/**
 * Call and cancel of PhonesFragment's sheet. The fragment asks for no call permission, so the
 * number is handed to the dialer rather than called directly.
 */
class PhonesClickListener implements View.OnClickListener {

    private final PhonesFragment mFragment;

    PhonesClickListener(PhonesFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reply_comment:
                mFragment.operationDialog.dismiss();
                // mPhone is null after cancel, so the dismiss still runs but nothing is dialled.
                if (mFragment.mPhone != null) {
                    // ACTION_DIAL only fills in the dialer. The user still presses call there.
                    mFragment.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mFragment.mPhone.telePhone)));
                }
                break;
            case R.id.cancel:
                // Cancel forgets the phone, so only a new tap selects a number again.
                mFragment.mPhone = null;
                mFragment.operationDialog.dismiss();
                break;
        }
    }
}
