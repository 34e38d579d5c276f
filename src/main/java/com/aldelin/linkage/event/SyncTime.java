/*
 * A holder for a single long lastSync value, which is 0 until it is assigned.
 */
package com.aldelin.linkage.event;

public class SyncTime {
    public long lastSync;

}
