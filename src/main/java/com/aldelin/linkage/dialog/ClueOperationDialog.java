/*
 * Shows an action sheet of operations (delete, share, follow or unfollow) for whichever of an
 * InformationVo or a TopicVo the constructor received; the other stays null, and every operation
 * branches on infoVo != null. show() inflates the sheet, picks which rows appear from the current
 * user and the item's concern state, and routes row taps to onClick(View). Delete first asks for
 * confirmation in an AldelinAlertDialog, whose confirm button calls onClick(DialogInterface, int)
 * to send the request. Results of the server calls reach the caller through OperationListener.
 */
package com.aldelin.linkage.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.API;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.entity.TopicVo;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.ui.activity.ShareActivity;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.mobilelibrary.api.HError;
import com.aldelin.mobilelibrary.api.ResponseListener;
import com.aldelin.mobilelibrary.widget.ActionSheetDialog;
import com.aldelin.mobilelibrary.widget.ActionSheetHelper;

public class ClueOperationDialog implements View.OnClickListener , DialogInterface.OnClickListener {
	
	Activity activity;
	InformationVo infoVo;
	TopicVo topicVo;
	OperationListener listener;
	ActionSheetDialog operationDialog;
	/**
	 * Stays -1 until show() copies it from the item. A value of 0 means not followed; any other
	 * value shows the cancel text, and a tap then goes to deleteConcern().
	 */
	private int concernState = -1;
	
	public ClueOperationDialog(Activity activity, InformationVo infoVo , OperationListener listener) {
		this.listener = listener;
		this.activity = activity;
		this.infoVo = infoVo;
	}
	
	public ClueOperationDialog(Activity activity, TopicVo topicVo , OperationListener listener) {
		this.listener = listener;
		this.activity = activity;
		this.topicVo = topicVo;
	}

	public void show() {
		View operationView = activity.getLayoutInflater().inflate(R.layout.dialog_square_item_operation, null);
		operationDialog = ActionSheetHelper.createActionDialog(activity, operationView);
		operationDialog.show();
		long publishUserId;
		// Exactly one of infoVo or topicVo is set by the constructors, so a null infoVo means the
		// topic path.
		if(infoVo != null){
			publishUserId = infoVo.information.publishUserId;
			concernState = infoVo.concernState;
		}else{
			publishUserId = topicVo.casualTalk.publishUserId;
			concernState = topicVo.concernState;
		}
		// The delete row is wired only when the current user's id, parsed as a long, equals the
		// publisher id. Otherwise the row and its divider line are hidden, so onClick never sees
		// R.id.delete.
		if(user.getId() != null && publishUserId == Long.parseLong(user.getId())){
			operationView.findViewById(R.id.delete).setOnClickListener(this);
		}else{
			operationView.findViewById(R.id.delete).setVisibility(View.GONE);
			operationView.findViewById(R.id.delete_line).setVisibility(View.GONE);
		}
		TextView concernText = (TextView) operationView.findViewById(R.id.concern);
		if(concernState == 0){
			concernText.setText(R.string.concern);
		}else{
			concernText.setText(R.string.cancel_concern);
		}
		operationView.findViewById(R.id.cancel).setOnClickListener(this);
		operationView.findViewById(R.id.share).setOnClickListener(this);
		operationView.findViewById(R.id.concern).setOnClickListener(this);
	}
	
	private void addConcern(){
		// Following needs a logged-in user with an id; otherwise only a login toast is shown. On
		// success the listener receives true, meaning a follow.
		if(user.isLogin() && user.getId() != null){
			if(infoVo != null){
				API.addClueConcern(activity, infoVo.information.id, user.getId(),
						new ResponseListener<BooleanResponse>() {
							@Override
							public void onSuccess(BooleanResponse response) {
								if (listener!= null) {
									listener.onConcernSuccess(true);
								}
							}
							@Override
							public void onError(HError error) {
								ToastUtil.toast(activity, "关注失败");
							}
						});
			}else{
				API.addTopicConcern(activity, topicVo.casualTalk.id, user.getId(),
						new ResponseListener<BooleanResponse>() {
							@Override
							public void onSuccess(BooleanResponse response) {
								if (listener!= null) {
									listener.onConcernSuccess(true);
								}
							}
							@Override
							public void onError(HError error) {
								ToastUtil.toast(activity, "关注失败");
							}
						});
			}
		}else{
			ToastUtil.toast(activity, "请先登录");
		}
	}
	
	/**
	 * Success reports false to the listener, meaning the follow was removed.
	 */
	private void deleteConcern(){
		if(infoVo != null){
			API.deleteClueConcern(activity, infoVo.information.id, user.getId(),
					new ResponseListener<BooleanResponse>() {
						@Override
						public void onSuccess(BooleanResponse response) {
							if (listener!= null) {
								listener.onConcernSuccess(false);
							}
						}
					});
		}else{
			API.deleteTopicConcern(activity, topicVo.casualTalk.id, user.getId(),
					new ResponseListener<BooleanResponse>() {
						@Override
						public void onSuccess(BooleanResponse response) {
							if (listener!= null) {
								listener.onConcernSuccess(false);
							}
						}
					});
		}
	}
	
	private void share(){
		if(infoVo != null){
			ShareActivity.start(activity, infoVo.shareUrl, null, infoVo.information.contentText, 
					String.valueOf(infoVo.information.id), "clue");
		}else{
			ShareActivity.start(activity, topicVo.shareUrl, null, topicVo.casualTalk.contentText, 
					String.valueOf(topicVo.casualTalk.id), "topic");
		}
	}
	/**
	 * Field initializers run before the constructor body, so this holds the user current when the
	 * instance was built, not when show() runs.
	 */
	private User user = App.getApplication().getCurrentUser();
	@Override
	public void onClick(View v) {
		// The sheet is dismissed before acting, so the confirmation dialog or share screen opens
		// without the sheet behind it.
		if(operationDialog != null && operationDialog.isShowing()){
			operationDialog.dismiss();
		}
		if(v.getId() == R.id.delete){
			showDeleteDialog();
		}else if(v.getId() == R.id.share){
			share();
		}else if(v.getId() == R.id.concern){
			// Uses the state read in show(), so the tap follows when it was 0 and unfollows
			// otherwise.
			if(concernState == 0){
				addConcern();
			}else{
				deleteConcern();
			}
		}
	}
	
	private void showDeleteDialog(){
		AldelinAlertDialog.Builder builder = new AldelinAlertDialog.Builder(activity);
		builder.setMessage(R.string.delete_information);
		// The positive button, labelled cancel, has no listener, so the builder's handler only
		// dismisses. The negative button, labelled ok, calls back into this object, so the delete
		// runs only on confirmation.
		builder.setPositiveButton(R.string.cancel, null);
		builder.setNegativeButton(R.string.ok, this);
		builder.setCancelable(true);
		builder.setCanceledOnTouchOutside(true);
		builder.create().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(infoVo != null){
			API.deleteClue(activity, infoVo.information.id, new ResponseListener<BooleanResponse>() {
				@Override
				public void onSuccess(BooleanResponse response) {
					if (listener!= null) {
						listener.onDeleteSuccess();
					}
				}
			});
		}else{
			API.deleteTopic(activity, topicVo.casualTalk.id, new ResponseListener<BooleanResponse>() {
				@Override
				public void onSuccess(BooleanResponse response) {
					if (listener!= null) {
						listener.onDeleteSuccess();
					}
				}
			});
		}
	}
	
	/**
	 * Callbacks fire only after a successful server response; failures are not reported through
	 * this interface.
	 */
	public interface OperationListener{
		/**
		 * 删除操作成功
		 */
		public void onDeleteSuccess();
		/**
		 * 关注成功
		 * @param bool 是否是关注
		 * <p>若bool为true，则表明是关注操作，反之则为取消关注</p>
		 */
		public void onConcernSuccess(boolean bool);
	}

}
