/*
 * Pairs an organisation name with its organisation string, both set by the constructor and kept as
 * public fields.
 */
package com.aldelin.linkage.api.entity;

public class AreaExtend {

    public String orgName;
    public String orgStr;//"orgStr":组织Str(组织级别|组织id，组织id)

    public AreaExtend(String orgName, String orgStr) {
        super();
        this.orgName = orgName;
        this.orgStr = orgStr;
    }

}
