/*
 * Holds two ints: value starts at 0, and maxValue starts at Integer.MIN_VALUE, the smallest int,
 * until it is assigned.
 */
package com.aldelin.linkage.event;

public class LevelRange {
    public int value;
    public int maxValue = Integer.MIN_VALUE;

}
