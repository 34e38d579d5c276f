/*
 * A holder for a single long lastRead value, which is 0 until it is assigned.
 */
package com.aldelin.linkage.event;

public class ReadRecord {
    public long lastRead;
}
