/*
 * Cached settings store that adds nothing to Prefs; the prefix goes straight to it.
 */
package com.aldelin.linkage.sp;

import com.aldelin.linkage.prefs.Prefs;

/**
 * 缓存信息，同 {@link Prefs}
 */
public class SP extends Prefs {

    public SP(String prefix) {
        super(prefix);
    }
}
