/* Stand-in for Umeng Push's UmengMessageService (not served by any registry): an IntentService that
 * hands each intent it is started with to onMessage. No push channel starts it. */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengMessageService extends IntentService {

	public UmengMessageService() {
		super("UmengMessageService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	public abstract void onMessage(Context context, Intent intent);
}
