/*
 * Gateway response whose module is a PageEntity of MessageBean items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.MessageBean;
import com.aldelin.linkage.api.entity.PageEntity;

public class MessagePageResponse extends BaseGatewayResponse<PageEntity<MessageBean>> {
}
