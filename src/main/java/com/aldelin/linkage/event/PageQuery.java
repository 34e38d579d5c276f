/*
 * Holds a keyword and int page index and page size, all left at their defaults until assigned.
 */
package com.aldelin.linkage.event;

public class PageQuery {

    public String keyword;
    public int pageIndex;
    public int pageSize;
}
