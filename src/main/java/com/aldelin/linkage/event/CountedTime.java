/*
 * A mutable pair of a long timestamp and an int count, both set by the constructor.
 */
package com.aldelin.linkage.event;

/**
 * 包含次数和时间
 */
public class CountedTime {

    public long timestamp;
    public int count;

    public CountedTime(long timestamp, int count) {
        this.timestamp = timestamp;
        this.count = count;
    }
}
