/*
 * Declares the generated ButterKnife binder for ThemeLabelFragment: bind fills its indicator_line
 * field from the layout's indicator_line view, and unbind clears that reference again.
 */
package com.aldelin.linkage.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.aldelin.linkage.R;

public class ThemeLabelFragment$$ViewBinder<T extends ThemeLabelFragment>
    implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.indicator_line = (View) finder.findRequiredView(source, R.id.indicator_line, "field 'indicator_line'");
    }

    @Override
    public void unbind(T target) {
        target.indicator_line = null;
    }
}
