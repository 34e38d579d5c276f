package com.aldelin.linkage.event;

/**
 * Carries no data and acts only as a type signal. Posted on session expiry; as a
 * LoginStateEvent it reaches the subscribers that re-check the login state.
 */
public class EmptyMarker extends LoginStateEvent {
}
