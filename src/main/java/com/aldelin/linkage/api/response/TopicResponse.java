/*
 * Fixes the gateway response envelope's module type to TopicVo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.TopicVo;

public class TopicResponse extends BaseGatewayResponse<TopicVo> {
}
