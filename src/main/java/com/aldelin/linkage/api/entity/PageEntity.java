package com.aldelin.linkage.api.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged list: the rows of the page, the page number, the number of pages and the
 * number of records.
 */
public class PageEntity<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The rows are serialized with the page, so T must be Serializable whenever rows holds
     * elements.
     */
    public List<T> rows;
    //当前页
    public int page;
    //总页数
    public int total;
    //总记录数
    public int records;
}
