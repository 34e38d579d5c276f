/*
 * Mutable carrier for one theme id, which stays 0 until the sender assigns it.
 */
package com.aldelin.linkage.eventbus;

/**
 * 当添加线索后
 *
 */

public class EventClueAdded {

    public long themeId;
}
