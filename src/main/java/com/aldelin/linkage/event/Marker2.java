package com.aldelin.linkage.event;

/**
 * Carries no data; posted when the selected area (department) has changed.
 */
public class Marker2 {
}
