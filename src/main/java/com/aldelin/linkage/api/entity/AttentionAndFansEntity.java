/*
 * One user entry with an id, a nickname, a header image URL and a certification type.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

public class AttentionAndFansEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String nickName;
    public String headerUrl;
    public int certifiedType;
}
