/*
 * A holder for a single long size value, which is 0 until it is assigned.
 */
package com.aldelin.linkage.event;

public class SizeRecord {
    public long size;
}
