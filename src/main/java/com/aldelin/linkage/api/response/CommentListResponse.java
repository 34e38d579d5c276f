/*
 * BaseGatewayResponse with its type argument fixed to a Comment page.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.Comment;
import com.aldelin.linkage.api.entity.PageEntity;

public class CommentListResponse extends BaseGatewayResponse<PageEntity<Comment>> {
}
