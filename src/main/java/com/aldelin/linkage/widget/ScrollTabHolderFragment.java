/*
 * Base fragment that is itself a ScrollTabHolder and also keeps another holder, set through
 * setScrollTabHolder, in a protected field for subclasses.
 */
package com.aldelin.linkage.widget;

import android.support.v4.app.Fragment;

public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

  protected ScrollTabHolder mScrollTabHolder;

  public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
    mScrollTabHolder = scrollTabHolder;
  }
}
