/*
 * Gateway response type whose payload is a single Comment entity.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.Comment;

public class CommentResponse extends BaseGatewayResponse<Comment> {
}
