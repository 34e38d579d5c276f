/*
 * Holds one InformationVo reference, set once in the constructor and exposed as a public final
 * field.
 */
package com.aldelin.linkage.eventbus;

import com.aldelin.linkage.api.entity.InformationVo;

/**
 * 当线索点赞、收藏、删除
 *
 */
public class EventClueChanged {

    public final InformationVo infoVo;

    public EventClueChanged(InformationVo informationVo) {
        this.infoVo = informationVo;
    }

}
