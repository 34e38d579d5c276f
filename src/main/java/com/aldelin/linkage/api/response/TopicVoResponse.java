/*
 * BaseGatewayResponse with its type argument fixed to TopicVo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.TopicVo;

public class TopicVoResponse extends BaseGatewayResponse<TopicVo> {
}
