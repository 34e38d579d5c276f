/*
 * Abstract support Fragment that only adds ScrollableHelper.ScrollableViewProvider, leaving the
 * provider's methods to subclasses.
 */
package com.aldelin.linkage.ui.fragment;

import android.support.v4.app.Fragment;

import com.aldelin.linkage.widget.ScrollableHelper;

public abstract class ScrollableFragment extends Fragment
        implements ScrollableHelper.ScrollableViewProvider {
}
