/*
 * Binds the view with id android.R.id.tabhost into MainActivity's mTabHost field, failing if the
 * layout lacks it, and clears that field again on unbind.
 */
package com.aldelin.linkage.ui.activity;

import android.support.v4.app.FragmentTabHost;
import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends com.aldelin.linkage.ui.activity.MainActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, android.R.id.tabhost, "field 'mTabHost'");
        target.mTabHost = finder.castView(view, android.R.id.tabhost, "field 'mTabHost'");
    }

    @Override
    public void unbind(T target) {
        target.mTabHost = null;
    }
}
