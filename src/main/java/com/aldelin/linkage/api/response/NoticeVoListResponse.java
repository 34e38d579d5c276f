/*
 * BaseGatewayResponse with its type argument fixed to a NoticeVo page.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.NoticeVo;
import com.aldelin.linkage.api.entity.PageEntity;

public class NoticeVoListResponse extends BaseGatewayResponse<PageEntity<NoticeVo>> {
}
