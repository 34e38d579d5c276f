/*
 * A holder for a single long lastUpdate value, which is 0 until it is assigned.
 */
package com.aldelin.linkage.event;

public class UpdateTime {
    public long lastUpdate;

}
