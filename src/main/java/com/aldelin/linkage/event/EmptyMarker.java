package com.aldelin.linkage.event;

/**
 * Carries no data and acts only as a type signal.
 */
public class EmptyMarker {
}
