/*
 * Fixes the gateway response envelope's module type to NoticeVo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.NoticeVo;

public class NoticeResponse extends BaseGatewayResponse<NoticeVo> {
}
