/*
 * Gateway response whose module is a PageEntity of TopicVo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.PageEntity;
import com.aldelin.linkage.api.entity.TopicVo;

public class TopicPageResponse extends BaseGatewayResponse<PageEntity<TopicVo>> {
}
