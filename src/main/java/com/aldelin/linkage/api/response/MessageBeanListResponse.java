/*
 * BaseGatewayResponse with its type argument fixed to a MessageBean page.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.MessageBean;
import com.aldelin.linkage.api.entity.PageEntity;

public class MessageBeanListResponse extends BaseGatewayResponse<PageEntity<MessageBean>> {
}
