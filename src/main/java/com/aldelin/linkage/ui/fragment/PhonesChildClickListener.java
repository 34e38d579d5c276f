/*
 * Handles a tap on a phone row in PhonesFragment's expandable list. It stores the tapped phone on
 * the fragment, builds the operation dialog on the first tap only, and then shows it with that
 * phone's number. The fragment's mOnClickListener receives the taps on the call and cancel items,
 * and it reads the stored phone and the shared dialog.
 */
package com.aldelin.linkage.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.mobilelibrary.widget.OperationDialog;

/**
 * A tapped phone of PhonesFragment: remembers it and offers the call in the comment-operation
 * sheet (its reply item becomes the call action, the delete item is hidden), as TelActivity does.
 */
class PhonesChildClickListener implements ExpandableListView.OnChildClickListener {

    private final PhonesFragment mFragment;

    PhonesChildClickListener(PhonesFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        mFragment.mPhone = mFragment.mPhoneGroup.get(groupPosition).companyPhones.get(childPosition);
        // The dialog and mCallPhone are created together and kept on the fragment, so mCallPhone
        // is set whenever operationDialog is. Later taps reuse both.
        if (mFragment.operationDialog == null) {
            View view = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.dialog_my_comment_operation, null);
            mFragment.mCallPhone = (TextView) view.findViewById(R.id.reply_comment);
            view.findViewById(R.id.reply_comment).setOnClickListener(mFragment.mOnClickListener);
            view.findViewById(R.id.delete_comment).setVisibility(View.GONE);
            view.findViewById(R.id.report).setVisibility(View.GONE);
            view.findViewById(R.id.cancel).setOnClickListener(mFragment.mOnClickListener);
            mFragment.operationDialog = new OperationDialog(mFragment.getActivity(), view);
        }
        // The number is set again on every tap, because the same dialog is reused for different
        // phones.
        mFragment.mCallPhone.setText(mFragment.mPhone.telePhone);
        mFragment.operationDialog.show();
        // Returning true marks the child click as handled.
        return true;
    }
}
