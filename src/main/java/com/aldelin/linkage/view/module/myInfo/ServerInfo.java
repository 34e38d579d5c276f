/*
 * Shows the current remote host, the port and whether this is a debug build in three rows, and
 * lets the user change host and port through a dialog. onCreate creates a HostPortPreference and
 * sets the title's right button to show the dialog. initView then fills the rows and builds that
 * dialog. Its confirm handler checks the input with validateIp before writing both values to the
 * preference and to the rows. In debug builds, taps on the debug row are counted by
 * showDialogBy5Click, which opens the same dialog after enough quick taps.
 */
package com.aldelin.linkage.view.module.myInfo;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.aldelin.linkage.R;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.preference.HostPortPreference;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.GlobalHttpSetting;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.view.dialog.BaseDialog;
import com.aldelin.mobile.library.view.dialog.BaseDialogWindow;
import com.aldelin.mobile.library.view.widget.itembox.ButtonItemBox;
import com.aldelin.mobile.library.view.widget.itembox.EditItemBox;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 查看服务器信息
 */
public class ServerInfo extends UmBaseFragmentActivity {
	private ButtonItemBox server_ip;
	private ButtonItemBox server_port;
	private ButtonItemBox server_debug;
	/**
	 * Set to true once the tap counter reaches four, so that the next tap opens the dialog instead
	 * of counting.
	 */
	private boolean isShowDialog;//是否显示对话框
	private BaseDialogWindow mDialogWindow;
	private HostPortPreference hostPortPreference;
	private View dialogView;
	private EditItemBox ipView;
	private EditItemBox portView;
	/**
	 * Tap counter for showDialogBy5Click; it is reset to zero by the timer task or when the dialog
	 * opens.
	 */
	private int i = 0;
	/**
	 * Holds the pending reset timer so that each new tap can cancel it and start a fresh
	 * one-second window.
	 */
	Timer tExit = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_serverinfo);
		setTitle("服务器设置");
		onBack();
		hostPortPreference = new HostPortPreference(this);
		setRightBtn("修改", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mDialogWindow stays null until initView has built it; if initView threw, this
				// button does nothing.
				if (mDialogWindow != null)
					mDialogWindow.show();
			}
		});
		// initView declares NameNotFoundException, which is only printed here; the screen still
		// opens.
		try {
			initView();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initView() throws PackageManager.NameNotFoundException {
		server_ip = (ButtonItemBox) findViewById(R.id.set_server_ip);
		server_ip.setContent(GlobalHttpSetting.getRemoteHost());
		server_ip.setEnabled(false);
		server_port = (ButtonItemBox) findViewById(R.id.set_server_port);
		server_port.setContent(GlobalHttpSetting.getRemoteHostPort());
		server_port.setEnabled(false);
		server_debug = (ButtonItemBox) findViewById(R.id.set_server_debug);
		server_debug.setContent(Debug.debug?"调试版本":"正式版本");
		server_debug.setEnabled(false);

		// The tap listener is attached only when Debug.debug is true.
		if (Debug.debug) {
			server_debug.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialogBy5Click();
				}
			});
		}
		
		// The dialog content is inflated once with no parent; ipView and portView are read each
		// time confirm is pressed.
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_setting_serverinfo, null);
		ipView = (EditItemBox) dialogView.findViewById(R.id.set_server_ip_dialog);
		portView = (EditItemBox) dialogView.findViewById(R.id.set_server_port_dialog);
		mDialogWindow = new BaseDialog.Builder(this)
				.setDialogContentView(dialogView)
				.setTitle("修改地址")
				.addPositiveButton(Utils.getString(R.string.confirm),
						new BaseDialog.Builder.OnDialogButtonClickListener() {

							@Override
							public boolean onDialogButtonClick(View view) {
								// isClose stays true for either invalid case and becomes false
								// only after a save, and that value is what this handler returns.
								boolean isClose = true;
								String ip = ipView.getText().toString().trim();
								String port =portView.getText().toString().trim();
								if (!validateIp(ip)) {
									ActivityUtils.showTip("请输入正确的ip", false);
								} else if (!Utils.validateString(port)) {
									ActivityUtils.showTip("请输入端口", false);
								} else {
									isClose = false;
									// Both values are written to the preference, and the visible
									// rows are updated at once so the screen matches without
									// reloading.
									hostPortPreference.setHost(ip);
									hostPortPreference.setPort(port);
									ActivityUtils.showTip("修改成功",false);
									server_ip.setContent(ip);
									server_port.setContent(port);
								}
								return isClose;
							}
						})
				.addNegativeButton(Utils.getString(R.string.cancel), null)
				.create();
	}
	/**
	 * 一秒内连续点击4次后，再次点击弹出对话框
	 */
	private void showDialogBy5Click() {
		// Taps 1 to 3 each schedule a reset one second later; tap 4 sets the flag without a reset,
		// so the flag waits for the next tap. Example: taps at 0, 0.5, 0.9 and 1.3 s are each
		// within a second of the previous tap, so the counter reaches 4 even though they span more
		// than a second.
		if (!isShowDialog) {
			i++;
			if (tExit != null) {
				// Timer.cancel drops the reset still scheduled from the previous tap.
				tExit.cancel();  //将原任务从队列中移除
			}
			tExit = new Timer();
			ActivityUtils.showTip(i+"", false);
			if (i >=4) {
				isShowDialog = true;
			}else{
				TimerTask task = new TimerTask() {
					public void run() {
						// Runs on the Timer's own background thread, not on the UI thread.
						isShowDialog = false;
						i = 0;
					}
				};
				tExit.schedule(task, 1000);//一秒内点击次数
			}
		} else {
			mDialogWindow.show();
			isShowDialog = false;
			i = 0;
		}
	}
	
	/**
	 * 检查ip是否为四段0-255的数字
	 */
	public boolean validateIp(String ip) { 
		String[] arr = ip.split("\\.");
		if (arr.length == 4) { 
			for (int i = 0; i < arr.length; i++) {
				String s = arr[i];
				int hort;
				try {
					// An empty part, as in "1..2.3", makes parseInt throw, so the method returns
					// false.
					hort = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					return false;
				}
				// The empty branch means any value inside 0..255 passes, and anything else returns
				// false.
				if(hort <= 255 && hort >= 0){
				}else{
					return  false;
				}
			}
			return true; 
		}
		else return false;
	}
}
