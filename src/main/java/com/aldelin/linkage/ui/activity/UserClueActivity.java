/*
 * Shows a clue list for one user in a fragment: the signed-in user's own list, or another user's.
 * launchClue builds the intent with the user id and nickname. onCreate and onNewIntent both
 * rebuild the fragment from the intent, replacing any earlier one, and the fragment also receives
 * the action bar's top-bar clicks.
 */
package com.aldelin.linkage.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.ui.fragment.ClueListFragment;

public class UserClueActivity extends ActionBarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_publish);
    setupFragment(getIntent());
  }
  
  /**
   * Does nothing when no user is logged in.
   */
  public static void launchClue(Context context) {
    User user = App.getApplication().getCurrentUser();
    if(user.isLogin()) {
      launchClue(context, user.getId(), user.getNickName());
    }
  }
  
  /**
   * The extra keys must match the ones read in setupFragment.
   */
  public static void launchClue(Context context, String userId, String nickName) {
    Intent intent = new Intent(context, UserClueActivity.class);
    intent.putExtra("user_id", userId);
    intent.putExtra("user_nick", nickName);
    context.startActivity(intent);
  }
  
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setupFragment(intent);
  }
  
  private void setupFragment(Intent intent) {
		String userId = intent.getStringExtra("user_id");
		intent.getStringExtra("user_nick");
		ClueListFragment f = new ClueListFragment();
		// Own-list mode applies only when logged in and the id matches, and it also requires a
		// session; any other id shows that user's list.
		if(user.isLogin() && userId.equals(user.getId())) {
			setTitle(R.string.my_clue);
			f.setMineListType();
			needSession();
		} else {
			setTitle(R.string.user_clue);
			f.setUserType(userId);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, f);
		ft.commit();
		// The new fragment takes over top-bar clicks from any previous one.
		mActionBarHost.setOnTopBarClickListener(f);
	}

}
