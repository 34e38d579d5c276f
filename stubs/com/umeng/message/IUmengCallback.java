/* Stand-in for Umeng Push's IUmengCallback (not served by any registry). */
package com.umeng.message;

public interface IUmengCallback {

	void onSuccess();

	void onFailure(String s, String s1);
}
