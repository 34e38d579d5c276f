package com.aldelin.linkage.event;

/**
 * Carries no data; receivers re-check whether the user is still logged in.
 */
public class LoginStateEvent {
}
