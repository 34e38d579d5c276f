/*
 * Logging helpers controlled by flags that are read once from string resources when the class
 * loads. debug and Demo_OffLine are true only when the resource text is exactly "true". print and
 * d write output only in debug mode, while tag and Log always write and include the calling class,
 * line and method.
 */
package com.aldelin.mobile.library.log;

import android.util.Log;

import com.aldelin.mobile.library.R;
import com.aldelin.mobile.library.util.Utils;

public class Debug {
	
	public final static boolean debug = Utils.getString(R.string.debug).equals("true")?true:false;
	
	//离线演示模式开关
	public final static boolean Demo_OffLine = Utils.getString(R.string.demo_offline).equals("true")?true:false;
	
	public static void print(Object info) {
		if (debug)
			if (info == null) System.out.println("Input string is null");
			else System.out.println(info.toString());
	}
	
	public static void d(String tag, String info) {
		if (debug)
			if (info == null) System.out.println("Input string is null");
			else Log.e(tag, info);
	}
	
	public static void tag(String info) {
		
		// Index 1 of a fresh exception's stack trace is the frame of the method that called this
		// one.
		StackTraceElement e = new Exception().getStackTrace()[1];
		info = "Exception Found!:" + e.getClassName() + "---------->OnLine:" + e.getLineNumber() + " " + e.getMethodName() + ":"+ info;
		System.out.println(info);
		Log.e("ERROR",info);
		
	}

	public static void Log(Exception e) {
		
		if (e == null) {
			System.out.println("Caught expection but is null");
		} else {
			StackTraceElement s = new Exception().getStackTrace()[1];
			String info = "Exception Found!:" + s.getClassName() + "---------->OnLine:" + s.getLineNumber()  + " " + s.getMethodName() + ":" + e.getLocalizedMessage();
			e.printStackTrace();
			System.out.println(info);
			Log.e("ERROR",info);
		}
		
	}
}
