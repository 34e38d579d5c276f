/*
 * Immutable message that pairs a tab tag string with an Android Bundle of arguments; both are
 * fixed in the constructor and afterwards only read through the getters.
 */
package com.aldelin.linkage.eventbus;

import android.os.Bundle;

/**
 * 主界面切换Fragment
 */
public class EventChangeMainTab {

    private final String tabTag;
    private final Bundle arguments;

    public EventChangeMainTab(String tabTag, Bundle arguments) {
        this.tabTag = tabTag;
        this.arguments = arguments;
    }

    public String getTabTag() {
        return tabTag;
    }

    public Bundle getArguments() {
        return arguments;
    }

}
