/*
 * Handles a pushed message from the push SDK. It parses the JSON body into a UMessage, logs its
 * fields, records a click, then reads a custom version from the message extras. Messages with a
 * version above 4 are recorded as dismissed and go no further. All others are forwarded with their
 * body, id and task_id to the default message handler service in this package. Any exception, such
 * as from a malformed body, is logged and swallowed.
 */
package com.aldelin.linkage.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aldelin.linkage.api.entity.UMessageCustom;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {
    private static final String logTag = MyPushIntentService.class.getName();

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            //可以通过body取得消息体
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));
            UmLog.d(logTag, "message=" + message);    //消息体
            UmLog.d(logTag, "custom=" + msg.custom);    //自定义消息的内容
            UmLog.d(logTag, "title=" + msg.title);    //通知标题
            UmLog.d(logTag, "text=" + msg.text);    //通知内容
            Log.e("------------" + logTag, msg.custom + msg.text);
            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
            UMessageCustom custom = new UMessageCustom(msg.extra);
            // For example, messageVer 5 is only tracked as dismissed, while messageVer 4 is passed
            // on to the default handler.
            if ( custom != null && custom.messageVer>4){
                UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
            }else {
                // 交给默认的消息处理服务
                Intent i = new Intent();
                i.setPackage(context.getPackageName());
                i.setAction("com.umeng.message.message.handler.action");
                i.putExtra("body", message);
                i.putExtra("id", intent.getStringExtra("id"));
                i.putExtra("task_id", intent.getStringExtra("task_id"));
                context.startService(i);
            }
        } catch (Exception e) {
            UmLog.e(logTag, e.getMessage());
        }
    }
}
