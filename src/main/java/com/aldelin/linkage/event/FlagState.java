/*
 * A holder for a single enabled flag, which starts out false.
 */
package com.aldelin.linkage.event;

public class FlagState {
    public boolean enabled = false;
}
