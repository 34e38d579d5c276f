/*
 * BaseGatewayResponse with its type argument fixed to NoticeVo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.NoticeVo;

public class NoticeVoResponse extends BaseGatewayResponse<NoticeVo> {
}
