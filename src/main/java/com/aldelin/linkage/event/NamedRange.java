/*
 * An event message that carries a named int range, made of start, end and name, all left at their
 * defaults until assigned.
 */
package com.aldelin.linkage.event;

import com.aldelin.mobilelibrary.event.EventMessage;

/**
 * 带有名字的范围
 */
public class NamedRange implements EventMessage {
    public int start;
    public int end;
    public String name;
}
