package com.aldelin.linkage.api.response;

import com.aldelin.linkage.api.entity.ActivePromptEntity;

/**
 * Gateway response carrying one ActivePromptEntity.
 */
public class ActivePromptResponse extends BaseGatewayResponse<ActivePromptEntity> {
}
