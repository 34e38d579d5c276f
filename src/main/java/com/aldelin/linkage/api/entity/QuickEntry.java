/*
 * Serializable shortcut item pairing an image id with a name.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

public class QuickEntry implements Serializable{

	private static final long serialVersionUID = 1L;
	public int imageId;
	public String name;
	
}
