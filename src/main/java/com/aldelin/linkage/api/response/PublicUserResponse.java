/*
 * Fixes the gateway response envelope's module type to PublicUser.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.PublicUser;

public class PublicUserResponse extends BaseGatewayResponse<PublicUser> {
}
