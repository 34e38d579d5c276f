/*
 * BaseGatewayResponse with its type argument fixed to ClueMobileUpdate.
 */
package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.ClueMobileUpdate;

public class ClueMobileUpdateResponse extends BaseGatewayResponse<ClueMobileUpdate> {
}
