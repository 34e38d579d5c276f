/*
 * Pairs an InformationVo with a String label. Both fields are final and set only by the
 * constructor, which does not check either one for null.
 */
package com.aldelin.linkage.event;

import com.aldelin.linkage.api.entity.InformationVo;

public class InfoTag {
    public final InformationVo info;
    public final String label;

    public InfoTag(InformationVo info, String label) {
        this.info = info;
        this.label = label;
    }
}
