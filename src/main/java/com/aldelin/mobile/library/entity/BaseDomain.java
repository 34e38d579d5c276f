package com.aldelin.mobile.library.entity;

import java.io.Serializable;

/**
 * Base of the older entities (common.entity OperationLog, Praise): makes them Serializable.
 */
public class BaseDomain implements Serializable {
	/**
	 * A fixed id keeps serialized entities readable across builds while their fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
}
