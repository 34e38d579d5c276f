/*
 * Gateway response whose module is a PageEntity of Comment items.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.Comment;
import com.aldelin.linkage.api.entity.PageEntity;

public class CommentPageResponse extends BaseGatewayResponse<PageEntity<Comment>> {
}
