/*
 * Gateway response whose module is a PageEntity of NoticeVo.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.NoticeVo;
import com.aldelin.linkage.api.entity.PageEntity;

public class NoticePageResponse extends BaseGatewayResponse<PageEntity<NoticeVo>> {
}
