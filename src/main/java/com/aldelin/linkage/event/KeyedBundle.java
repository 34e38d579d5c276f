/*
 * Pairs a String key with an Android Bundle of extras. Both fields are final and can be read only
 * through getters. getExtras returns the same Bundle that was passed in, so any change made to it
 * is seen by every holder of this object.
 */
package com.aldelin.linkage.event;

import android.os.Bundle;

/**
 * 带key的包裹
 */
public class KeyedBundle {
    private final String key;
    private final Bundle extras;

    public KeyedBundle(String key, Bundle extras) {
        this.key = key;
        this.extras = extras;
    }

    public String getKey() {
        return key;
    }

    public Bundle getExtras() {
        return extras;
    }
}
