/*
 * BaseGatewayResponse with its type argument fixed to a TopicVo page.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.PageEntity;
import com.aldelin.linkage.api.entity.TopicVo;

public class TopicVoListResponse extends BaseGatewayResponse<PageEntity<TopicVo>> {
}
