/*
 * A holder for a single long deadline, which is 0 until it is assigned.
 */
package com.aldelin.linkage.event;

public class DeadlineRecord {
    public long deadline;
}
