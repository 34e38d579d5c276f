package com.aldelin.linkage.api.response;

/**
 * Gateway response whose payload is a list of ActiveScoreEntity; the same payload as
 * ActiveListResponse.
 */
public class ActiveListResponse2 extends ActiveListResponse {
}
