package com.aldelin.linkage.api.response;

/**
 * Gateway response whose payload is a list of ActiveScoreEntity; the same payload as
 * ActiveEntityListResponse.
 */
public class ActiveListResponse extends ActiveEntityListResponse {
}
